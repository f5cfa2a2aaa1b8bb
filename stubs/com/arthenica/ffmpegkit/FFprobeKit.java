// Stand-in for com.arthenica.ffmpegkit.FFprobeKit: hands the arguments to the machine's ffprobe
// program (Debian package "ffmpeg") and returns the finished session with its printed output.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFprobeKit {
    public static FFprobeSession executeWithArguments(String[] arguments) {
        FFprobeSession session = new FFprobeSession(arguments);
        List<String> command = new ArrayList<>();
        command.add("ffprobe");
        command.addAll(Arrays.asList(arguments));
        session.run(command);
        return session;
    }
}
