// Stand-in for the k4l video trimmer's TimeLineView (fork with refreshThumbs and cancelRequests;
// not served): a strip of frames taken across the video, drawn side by side.
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeLineView extends View {
    public boolean cancelRequests = false;
    private final List<Bitmap> thumbs = new ArrayList<>();

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes one frame per thumb width across the video, off the UI thread. */
    public void refreshThumbs(final Uri videoUri) {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> frames = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), videoUri);
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationUs = durationText == null ? 0 : Long.parseLong(durationText) * 1000L;
                    int count = Math.max(1, (int) Math.ceil((double) width / height));
                    for (int i = 0; i < count && !cancelRequests; i++) {
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            frames.add(Bitmap.createScaledBitmap(frame, height, height, true));
                        }
                    }
                } catch (Exception ignored) {
                    // No frames: the strip stays empty.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        thumbs.clear();
                        thumbs.addAll(frames);
                        invalidate();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap thumb : thumbs) {
            canvas.drawBitmap(thumb, x, 0, null);
            x += thumb.getWidth();
        }
    }
}
