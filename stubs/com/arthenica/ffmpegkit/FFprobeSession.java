// Stand-in for com.arthenica.ffmpegkit.FFprobeSession: one run of the machine's ffprobe program,
// with its output and return code.
package com.arthenica.ffmpegkit;

public class FFprobeSession extends FFmpegSession {
    FFprobeSession(String[] arguments) {
        super(arguments);
    }
}
