// Stand-in for the Facebook SDK 3.x's web dialog: a requests (invite) dialog completes at once, as
// sent to the recipient given, or fails without an open session.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.StandInGraph;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session mSession;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        mSession = session;
        mParameters = parameters;
        mListener = listener;
    }

    public void show() {
        // Shows no UI and calls the listener at once on the calling thread, where the SDK opens a
        // web dialog and reports when the user sends or cancels.
        Bundle values = new Bundle();
        if (mSession == null || !mSession.isOpened()) {
            mListener.onComplete(values, new FacebookException("Attempted to use a Session that was not open."));
            return;
        }
        values.putString("request", StandInGraph.newRequestId());
        values.putString("to[0]", mParameters.getString("to"));
        mListener.onComplete(values, null);
    }

    public static class RequestsDialogBuilder {
        private final Session mSession;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            mSession = session;
            mParameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mSession, mParameters, mListener);
        }
    }
}
