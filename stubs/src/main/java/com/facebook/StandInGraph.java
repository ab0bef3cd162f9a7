// Stand-in for the Facebook Graph API (a sign-in service, not rebuilt): answers from the stand-in
// user, friends and pictures that the example or a test hands it, keeps posts, and
// fails every request without an open session.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandInGraph {
    static class Node implements GraphUser {
        private final JSONObject mJson;

        Node(JSONObject json) {
            mJson = json;
        }

        public JSONObject getInnerJSONObject() {
            return mJson;
        }

        public String getId() {
            return mJson.optString("id");
        }

        public String getName() {
            return mJson.optString("name");
        }
    }

    private static JSONObject sUser;
    private static final JSONArray sFriends = new JSONArray();
    private static final Map<String, String> sPictureUrls = new LinkedHashMap<String, String>();
    public static final Map<String, Bundle> posts = new LinkedHashMap<String, Bundle>();
    private static int sLastId;

    /** Sets who signs in and forgets every friend, post and invite. */
    public static synchronized void reset(String userId, String userName) throws JSONException {
        sUser = new JSONObject().put("id", userId).put("name", userName);
        while (sFriends.length() > 0)
            sFriends.remove(0);
        sPictureUrls.clear();
        posts.clear();
        Session.setActiveSession(null);
    }

    public static synchronized void addFriend(String id, String name, String pictureUrl) throws JSONException {
        sFriends.put(new JSONObject().put("id", id).put("name", name));
        sPictureUrls.put(id, pictureUrl);
    }

    /**
     * Serves only GET me, GET me/friends, POST me/feed and GET of a picture path for an id given
     * to addFriend; every other path or method gets an error response, where the Graph API would
     * serve it.
     */
    static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        if (session == null || !session.isOpened())
            return new Response(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        try {
            if (method == HttpMethod.GET && graphPath.equals("me"))
                return new Response(new Node(sUser), null);
            if (method == HttpMethod.GET && graphPath.equals("me/friends"))
                return new Response(new Node(new JSONObject().put("data", sFriends)), null);
            if (method == HttpMethod.POST && graphPath.equals("me/feed")) {
                String id = newRequestId();
                posts.put(id, parameters);
                return new Response(new Node(new JSONObject().put("id", id)), null);
            }
            String owner = graphPath.endsWith("/picture") ? graphPath.substring(0, graphPath.length() - 8) : null;
            if (method == HttpMethod.GET && sPictureUrls.containsKey(owner))
                return new Response(new Node(new JSONObject().put("data", new JSONObject().put("url", sPictureUrls.get(owner)))), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(null, new FacebookRequestError("Unsupported " + method + " request: " + graphPath));
    }

    public static synchronized String newRequestId() {
        return sUser.optString("id") + "_" + (++sLastId);
    }
}
