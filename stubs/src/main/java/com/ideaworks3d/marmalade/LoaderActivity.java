// Stand-in for the C++ engine's loader activity (the engine itself is not rebuilt): the game's
// activity, holding the engine's OS-thread bridge and the key-listener stack.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    private LoaderThread m_LoaderThread;
    private final Deque<View.OnKeyListener> m_KeyListeners = new ArrayDeque<View.OnKeyListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_LoaderThread = new LoaderThread();
    }

    public LoaderThread LoaderThread() {
        return m_LoaderThread;
    }

    void pushKeyListener(View.OnKeyListener listener) {
        synchronized (m_KeyListeners) {
            m_KeyListeners.push(listener);
        }
    }

    void popKeyListener() {
        synchronized (m_KeyListeners) {
            m_KeyListeners.poll();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View.OnKeyListener top;
        synchronized (m_KeyListeners) {
            top = m_KeyListeners.peek();
        }
        if (top != null && top.onKey(getWindow().getDecorView(), event.getKeyCode(), event))
            return true;
        return super.dispatchKeyEvent(event);
    }
}
