// Stand-in for the C++ engine's loader thread: only its bridge to Android's UI thread.
package com.ideaworks3d.marmalade;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class LoaderThread {
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    /** Runs the runnable on the UI thread and returns once it has run. */
    public void runOnOSThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<Void>(runnable, null);
        m_Handler.post(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
