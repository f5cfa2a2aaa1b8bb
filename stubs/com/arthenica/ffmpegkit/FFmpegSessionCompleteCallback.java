// Stand-in for com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback: called when a session ends.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
