// Stand-in for the k4l video trimmer's OnProgressVideoListener (not served): playback progress.
package life.knowledge4.videotrimmer.interfaces;

public interface OnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
