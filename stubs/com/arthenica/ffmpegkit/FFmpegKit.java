// Stand-in for com.arthenica.ffmpegkit.FFmpegKit (its Android native build cannot run on this host):
// hands each command to the machine's ffmpeg program (Debian package "ffmpeg"), one process per
// session, on a worker thread for the async form.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {
    private static final List<FFmpegSession> running = new ArrayList<>();

    public static FFmpegSession executeWithArguments(String[] arguments) {
        return execute(new FFmpegSession(arguments));
    }

    private static FFmpegSession execute(FFmpegSession session) {
        String[] arguments = session.getArguments();
        synchronized (running) {
            running.add(session);
        }
        try {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.add("-nostdin");
            command.addAll(Arrays.asList(arguments));
            session.run(command);
        } finally {
            synchronized (running) {
                running.remove(session);
            }
        }
        return session;
    }

    public static FFmpegSession executeWithArgumentsAsync(final String[] arguments, final FFmpegSessionCompleteCallback callback) {
        final FFmpegSession session = new FFmpegSession(arguments);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(session);
                if (callback != null) {
                    callback.apply(session);
                }
            }
        }, "ffmpeg");
        worker.start();
        return session;
    }

    /** Stops every running session. */
    public static void cancel() {
        synchronized (running) {
            for (FFmpegSession session : running) {
                session.cancel();
            }
        }
    }
}
