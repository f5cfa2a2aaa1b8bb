package com.dordaren.reusable.video;

/**
 * The callbacks of the video editor's asynchronous commands. Every callback is delivered on the
 * main thread.
 */
public interface VideoEditorProtocol {

    interface EditCompleteCallback {
        /** The command's result, usually the path of the new file (null when it failed). */
        void onComplete(Object result);

        void onCancel();

        boolean isCancelled();
    }

    interface EditProgressCallback {
        void onStart(String message);

        void onProgress(String message);

        void onFinish(String message);
    }
}
