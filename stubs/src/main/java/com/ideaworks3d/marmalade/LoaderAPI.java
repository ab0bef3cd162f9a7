// Stand-in for the C++ engine's Java API (the engine itself is not rebuilt).
package com.ideaworks3d.marmalade;

import android.util.Log;
import android.view.View;

public class LoaderAPI {
    public static LoaderActivity getActivity() {
        return LoaderActivity.m_Activity;
    }

    public static void trace(String message) {
        Log.i("LoaderAPI", message);
    }

    /** The engine's setting of that name: the system property when set, else dflt. */
    public static int s3eConfigGet(String name, int dflt) {
        return Integer.getInteger(name, dflt);
    }

    public static void pushKeyListener(View.OnKeyListener listener) {
        getActivity().pushKeyListener(listener);
    }

    public static void popKeyListener() {
        getActivity().popKeyListener();
    }

    /** The calling engine thread waits while the UI thread goes on. */
    public static void s3eDeviceYield(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
