// Stand-in for the Facebook SDK 3.x's session: signs in at once as the stand-in user with the
// permissions asked, and tells its callbacks of each change of state.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private final List<String> mPermissions = new ArrayList<String>();
    private final List<StatusCallback> mCallbacks = new CopyOnWriteArrayList<StatusCallback>();

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        // Opens at once, with no login UI and ignoring activity and allowLoginUI, unlike the SDK,
        // which goes through a login flow and reports the outcome to the callback later.
        Session session = new Session();
        setActiveSession(session);
        session.mCallbacks.add(callback);
        session.mPermissions.addAll(permissions);
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        mPermissions.addAll(request.mPermissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : mCallbacks)
            callback.call(this, state, null);
    }
}
