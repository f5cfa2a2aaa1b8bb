// Stand-in for com.daasuu.mp4compose.composer.Mp4Composer (Mp4Composer fork tied to the gpueffect
// fork; not served): renders a video through a GlFilter into a new file. GL rendering is a renderer
// and is not rebuilt: the filter is kept, the clip is copied unfiltered on a worker thread, and the
// listener hears the outcome there, as from the real composer.
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.filter.GlFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private GlFilter filter;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    if (listener != null) listener.onFailed(e);
                    return;
                }
                if (listener != null) {
                    listener.onProgress(1.0);
                    listener.onCompleted();
                }
            }
        }).start();
        return this;
    }
}
