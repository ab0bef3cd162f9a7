// Stand-in for the Facebook SDK 3.x's graph request: answered at once by StandInGraph, since the
// Graph API can't be had.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphUser user = response.getError() == null ? (GraphUser) response.getGraphObject() : null;
                callback.onCompleted(user, response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getError() == null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++)
                        users.add(new StandInGraph.Node(data.optJSONObject(i)));
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public void executeAsync() {
        // Calls the callback at once on the calling thread and returns nothing, unlike the SDK,
        // whose executeAsync runs the request in the background and returns a RequestAsyncTask.
        mCallback.onCompleted(StandInGraph.answer(mSession, mGraphPath, mParameters, mHttpMethod));
    }
}
