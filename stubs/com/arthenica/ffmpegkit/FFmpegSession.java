// Stand-in for com.arthenica.ffmpegkit.FFmpegSession: one run of the machine's ffmpeg/ffprobe
// program, with its output and return code.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class FFmpegSession {
    private final String[] arguments;
    private volatile Process process;
    private volatile boolean cancelled;
    private String output = "";
    private ReturnCode returnCode;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    void run(List<String> command) {
        try {
            // Starts the machine's ffmpeg or ffprobe as a separate process, unlike FFmpegKit,
            // which runs its bundled native library inside the app; stderr is merged into the
            // output.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (cancelled) {
                process.destroy();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            int code = process.waitFor();
            output = out.toString("UTF-8");
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : code);
        } catch (Exception e) {
            output = String.valueOf(e);
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : 1);
        }
    }

    void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getOutput() {
        return output;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
