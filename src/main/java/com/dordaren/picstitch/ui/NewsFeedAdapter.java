/*
 * Binds news feed rows, each a map of string fields, into inflated newsfeed_item views: title,
 * body, an optional image downloaded on a pool thread, an optional YouTube thumbnail with a play
 * button, and an optional call-to-action link. Every thumbnail view is initialized through one
 * shared ThumbnailListener, which stores the resulting loader for that view. Until that callback
 * arrives, the view's tag carries the video id to load. On a recycled row, getView either retags
 * the view or passes the id straight to the stored loader. The owner calls releaseLoaders when the
 * list goes away, and getPlaceholderId to find the per-video placeholder layout that getView gave
 * a generated id.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordaren.picstitch.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsFeedAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * Cast from the constructor's Context, so the adapter must be created with an Activity; link
     * clicks use it to start WebActivity.
     */
    private Activity _activity;
    /**
     * Filled by ThumbnailListener when initialization succeeds; getView's recycled path looks up a
     * view here to decide whether to retag it or call setVideo directly.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    /**
     * A single listener serves every thumbnail view, so its play button map is shared across all
     * rows.
     */
    private final ThumbnailListener thumbnailListener;
    /**
     * Maps each video URL to the generated view id given to the first placeholder layout bound
     * with it; entries are never removed.
     */
    private final Map<String, Integer> placeHolderMap = new HashMap<String, Integer>();

    public NewsFeedAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this._activity = (Activity)context;
        thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
        thumbnailListener = new ThumbnailListener();
    }

    public NewsFeedAdapter(Context context, int resource, List<HashMap<String, String>> items) {
        super(context, resource, items);
        this._activity = (Activity)context;
        thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
        thumbnailListener = new ThumbnailListener();
    }


    /**
     * After every loader is released the map is empty, so getView's recycled path finds no loader
     * for any view.
     */
    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
            loader.release();
        }
        thumbnailViewToLoaderMap.clear();
    }

    /**
     * Precondition: the URL must already have an entry, made by getView; otherwise unboxing the
     * null from the map throws NullPointerException.
     */
    public int getPlaceholderId(String youTubeURL) {
        return placeHolderMap.get(youTubeURL);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        String youTubeURL = null;

        // Get the data item for this position
        HashMap<String, String> post = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.newsfeed_item, null);

            // A freshly inflated row has no loader yet, so the thumbnail view is tagged with the
            // video id and initialized here; ThumbnailListener reads the tag back once
            // initialization succeeds.
            YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) v.findViewById(R.id.thumbnail);
            View playButton = v.findViewById(R.id.VideoPreviewPlayButton);
            if (post != null) {
                youTubeURL = post.get("YouTubeURL");

                // A missing, empty or literal "null" (in any case) value means no video, so the
                // thumbnail and play button are hidden.
                if (youTubeURL != null && !youTubeURL.isEmpty() && !youTubeURL.equalsIgnoreCase("null")) {
                    youTubeThumbnailView.setVisibility(View.VISIBLE);
                    youTubeThumbnailView.setTag(youTubeURL);
                    youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);
                    playButton.setVisibility(View.VISIBLE);
                    // Play buttons are registered only on this path, keyed by video id, so that
                    // onThumbnailLoaded can find them; recycled rows register nothing.
                    thumbnailListener.setPlayButton(youTubeURL, playButton);
                }
                else {
                    playButton.setVisibility(View.GONE);
                    youTubeThumbnailView.setVisibility(View.GONE);
                }
            }
            else {
                playButton.setVisibility(View.GONE);
                youTubeThumbnailView.setVisibility(View.GONE);
            }

        }
        else {
            YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) v.findViewById(R.id.thumbnail);
            View playButton = v.findViewById(R.id.VideoPreviewPlayButton);

            // Null means this view's initialization has not succeeded yet, or releaseLoaders has
            // emptied the map.
            YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(youTubeThumbnailView);
            if (post != null) {
                youTubeURL = post.get("YouTubeURL");
                if (youTubeURL != null && !youTubeURL.isEmpty() && !youTubeURL.equalsIgnoreCase("null")) {
                    youTubeThumbnailView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    // If initialization has not called back yet, overwriting the tag makes the
                    // pending callback load this row's current video.
                    if (loader == null) {
                        // The thumbnail loader is not initialized, so we will queue it up by using tags
                        boolean neverInitialized = youTubeThumbnailView.getTag() == null;
                        youTubeThumbnailView.setTag(youTubeURL);
                        // A null tag means initialize was never called for this view, as with a
                        // row first inflated without a video; initializing only then keeps it to
                        // one call per view.
                        if (neverInitialized) {
                            youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);
                        }
                    } else {
                        // The thumbnail loader is initialized so we can set it into the loader
                        youTubeThumbnailView.setImageResource(R.drawable.loading_thumbnail);
                        // The result comes back through the listener attached in
                        // onInitializationSuccess, which reveals the play button registered for
                        // this id.
                        loader.setVideo(youTubeURL);
                    }
                }
                else {
                    playButton.setVisibility(View.GONE);
                    youTubeThumbnailView.setVisibility(View.GONE);
                }
            }
        }

        // Set the title and other elements of the view
        if (post != null) {
            TextView title   = (TextView) v.findViewById(R.id.newsfeed_title);
            TextView body    = (TextView) v.findViewById(R.id.newsfeed_body);
            final TextView url     = (TextView) v.findViewById(R.id.newsfeed_url);
            url.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            ImageView imageview = (ImageView) v.findViewById(R.id.newsfeed_image);

            final String ctaUrl = post.get("CallToActionURL");
            final String ctaDesc = post.get("CallToActionDesc");
            final String titleText = post.get("Title");
            final String bodyText = post.get("Body");
            String imageURL = post.get("ImageURL");
            youTubeURL = post.get("YouTubeURL");

            // Each text field falls back to an empty string, so a recycled row never shows the
            // previous post's text.
            if (title != null && titleText != null && !titleText.isEmpty() && !titleText.equalsIgnoreCase("null")) {
                title.setText(titleText);
            } else {
                title.setText("");
            }
            if (body != null && bodyText != null && !bodyText.isEmpty() && !bodyText.equalsIgnoreCase("null")) {
                body.setText(bodyText);
            } else {
                body.setText("");
            }

            if (imageview != null && imageURL != null && !imageURL.isEmpty() && !imageURL.equalsIgnoreCase("null")) {
                imageview.setVisibility(View.VISIBLE);
                try {
                    if (!imageURL.startsWith("http")) {
                        imageURL = "http:" + imageURL;
                    }
                    DownloadImageTask task = new DownloadImageTask(imageview);
                    // Tagging the view with its newest task lets onPostExecute drop the results of
                    // older tasks started for this view before it was recycled.
                    imageview.setTag(task);
                    // The thread pool executor lets downloads for several rows run in parallel
                    // instead of on AsyncTask's serial default.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageURL);

                }
                catch (Exception e1) {
                    Log.e("NewsFeedAdapter", "Error getting image view");
                }
            }
            else {
                // Clearing the tag makes any download still running for this recycled view discard
                // its bitmap.
                imageview.setTag(null);
                imageview.setVisibility(View.GONE);
            }

            if (youTubeURL != null && !youTubeURL.isEmpty() && !youTubeURL.equalsIgnoreCase("null")) {
                // Give the youtube placeholder layout a unique id per video
                if (!placeHolderMap.containsKey(youTubeURL)) {
                    LinearLayout youtubePlaceholder = (LinearLayout) v.findViewById(R.id.youtubePlaceholder);
                    if (youtubePlaceholder != null) {
                        int id = ViewId.getInstance().getUniqueId();
                        youtubePlaceholder.setId(id);
                        placeHolderMap.put(youTubeURL, id);
                    }
                }
            }


            // A null, empty or literal "null" URL, or a null or literal "null" description,
            // hides the link.
            if (ctaUrl == null || ctaUrl.isEmpty() || ctaUrl.equalsIgnoreCase("null") ||
                ctaDesc == null || ctaDesc.equalsIgnoreCase("null")) {
                url.setVisibility(View.GONE);
            }
            else {
                url.setVisibility(View.VISIBLE);
                // URLs starting with "http" open in WebActivity, passed as the "URL" extra;
                // anything else is rendered as an HTML anchor and followed through
                // LinkMovementMethod.
                if (ctaUrl.startsWith("http")) {
                    url.setText(ctaDesc);
                    url.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(_activity, WebActivity.class);
                            i.putExtra("URL", ctaUrl);
                            _activity.startActivity(i);
                        }
                    });
                }
                else {
                    // Removes a WebActivity listener left over from the row's previous binding.
                    url.setOnClickListener(null);
                    String text = "<a href=\"" + ctaUrl + "\">" + ctaDesc+ "</a>";
                    url.setMovementMethod(LinkMovementMethod.getInstance());
                    url.setText(Html.fromHtml(text));
                }   // end else

            }
        }

        return v;

    }

    //  Class to give out unique ids starting at the bottom
    public static class ViewId {
        /**
         * An eager singleton shared by every adapter; the AtomicInteger keeps the ids distinct
         * even across threads.
         */
        private static ViewId INSTANCE = new ViewId();
        private AtomicInteger seq;

        private ViewId() {
            seq = new AtomicInteger(Integer.MAX_VALUE);
        }

        public int getUniqueId() {
            // Counts down from Integer.MAX_VALUE: the first call returns 2147483646 and the next
            // 2147483645.
            return seq.decrementAndGet();
        }

        public static ViewId getInstance() {
            return INSTANCE;
        }
    }

    private final class ThumbnailListener implements
            YouTubeThumbnailLoader.OnThumbnailLoadedListener,
            YouTubeThumbnailView.OnInitializedListener {

        /**
         * Keyed by video id, so two rows showing the same video keep only the most recently
         * registered button.
         */
        private Map<String, View> playButtonMap = new HashMap<>();

        public void setPlayButton(String videoId, View playButton) {
            playButtonMap.put(videoId, playButton);
        }

	/*
	========================================================================
	= OnInitializedListener
	*/
        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {

            // The listener is attached before the first setVideo below so that its load result
            // reaches onThumbnailLoaded.
            loader.setOnThumbnailLoadedListener(this);
            // Storing the loader lets later getView calls for this recycled view call setVideo
            // directly instead of retagging.
            thumbnailViewToLoaderMap.put(view, loader);
            view.setImageResource(R.drawable.loading_thumbnail);
            // The tag holds the latest video id set by getView, which may differ from the one
            // present when initialize was called.
            String videoId = (String) view.getTag();
            if (videoId != null && !videoId.isEmpty()) {
                try {
                    loader.setVideo(videoId);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult initializationResult) {
            view.setImageResource(R.drawable.no_thumbnail);
        }

	/*
	========================================================================
	= OnThumbnailLoadedListener
	*/

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
            // The button is looked up by the video id the loader reports, not by the view.
            View playButton = playButtonMap.get(videoId);
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            view.setImageResource(R.drawable.no_thumbnail);
        }

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // The stream is closed in finally even if decoding throws. On any failure the
                // method returns null, and onPostExecute still applies that null if the tag
                // matches.
                InputStream in = new URL(urldisplay).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result is skipped when the view has since been tagged with a newer task or
            // cleared, so a recycled row never shows another post's image.
            if (bmImage.getTag() == this) {
                bmImage.setImageBitmap(result);
            }
        }
    }

}
