/*
 * Each launch runs a single Facebook SDK operation, chosen by the ProcessType string in onCreate,
 * and reports the result through a static DFFacebook method. Logout answers at once. The other
 * operations start an asynchronous Request, a me request or a WebDialog, and the completion
 * handler reports the result and then calls finish. Every operation except login uses
 * Session.getActiveSession(), so an earlier login in the same process supplies their session; the
 * tests show them answering empty or 0 without one.
 */
package com.zentelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Carries out the one Facebook operation that DFFacebook names in the "ProcessType" extra, calls
 * its native callback once, and finishes.
 */
public class DFFacebookActivity extends Activity {

	private static final String TAG = "DFFacebookActivity";
	/**
	 * Opening a session asks only for READ_PERMISSIONS. PUBLISH_PERMISSIONS are requested
	 * afterwards, in a separate call, and only when the caller sets extraPermissions.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("basic_info", "user_friends");
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String processType = intent.getStringExtra("ProcessType");
		// The comparisons put the constant first, so a missing extra falls through safely; an
		// unknown or missing ProcessType finishes at once and reports nothing.
		if ("FacebookLogin".equals(processType))
			login(intent.getBooleanExtra("newSessionCheck", false), intent.getBooleanExtra("extraPermissions", false));
		else if ("FacebookLogout".equals(processType))
			logout();
		else if ("GetFacebookFriendList".equals(processType))
			getFriendList();
		else if ("GetFacebookFriendPicture".equals(processType))
			getFriendPicture(intent.getStringExtra("pUID"), intent.getStringExtra("savePath"));
		else if ("RequestInviteFriend".equals(processType))
			inviteFriend(intent.getStringExtra("pUID"), intent.getStringExtra("pMsg"));
		else if ("RequestPostPicture".equals(processType))
			postPicture(intent);
		else
			finish();
	}

	private void login(boolean newSessionCheck, final boolean extraPermissions) {
		Session cached = Session.getActiveSession();
		// newSessionCheck forces a fresh login: clearing the token and unsetting the active
		// session makes openActiveSession start over instead of reusing the cached session, and
		// the test sees the earlier Session no longer open.
		if (newSessionCheck && cached != null) {
			cached.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
		// This status callback can run several times for one login. States that match no branch,
		// such as opening, are ignored; each reporting branch removes the callback first, so later
		// changes to the same session report nothing more.
		Session.openActiveSession(this, true, READ_PERMISSIONS, new Session.StatusCallback() {
			public void call(final Session session, SessionState state, Exception exception) {
				// While publish permissions are missing, the callback stays registered. When the
				// granted permissions come back it runs again, containsAll is now true, and the
				// next branch reports the user id.
				if (session.isOpened() && extraPermissions && !session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(DFFacebookActivity.this, PUBLISH_PERMISSIONS));
				} else if (session.isOpened()) {
					session.removeCallback(this);
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						public void onCompleted(GraphUser user, Response response) {
							// An empty id means failure to the caller, and a failed me request
							// that gives a null user is reported the same way.
							DFFacebook.FacebookLoginCallback(user != null ? user.getId() : "");
							finish();
						}
					}).executeAsync();
				} else if (state.isClosed() || exception != null) {
					// A closed session or any error ends the login with an empty id.
					session.removeCallback(this);
					DFFacebook.FacebookLoginCallback("");
					finish();
				}
			}
		});
	}

	private void logout() {
		Session session = Session.getActiveSession();
		// The answer is 1 only when an open session was closed; it is 0 when there is no session
		// or the session is not open.
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			DFFacebook.FacebookLogoutCallback(1);
		} else {
			DFFacebook.FacebookLogoutCallback(0);
		}
		finish();
	}

	private void getFriendList() {
		// Uses whatever session is active; before any login the request fails and the callback
		// reports an empty string, as the tests expect.
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			public void onCompleted(List<GraphUser> users, Response response) {
				String result = "";
				try {
					if (users != null) {
						// result is assigned only after the whole array is built, so a JSON error
						// partway through still reports "" rather than a partial list. One friend
						// with id 2001 gives [{"id":"2001","name":...}].
						JSONArray friends = new JSONArray();
						for (GraphUser user : users)
							friends.put(new JSONObject().put("id", user.getId()).put("name", user.getName()));
						result = friends.toString();
					} else {
						Log.e(TAG, response.getError().getErrorMessage());
					}
				} catch (Exception e) {
					Log.e(TAG, "friend list", e);
				}
				DFFacebook.GetFacebookFriendListCallback(result);
				finish();
			}
		}).executeAsync();
	}

	private void getFriendPicture(final String pUID, final String savePath) {
		Bundle parameters = new Bundle();
		// With redirect false, the picture edge answers with JSON whose data.url holds the image
		// address instead of the image bytes, and savePicture reads that URL.
		parameters.putBoolean("redirect", false);
		parameters.putString("type", "large");
		new Request(Session.getActiveSession(), pUID + "/picture", parameters, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(final Response response) {
				// The picture is fetched off the UI thread, where network access is not allowed.
				new Thread() {
					public void run() {
						// Reports pUID on success and "" on any failure, so the caller can tell
						// whose picture reached savePath.
						DFFacebook.GetFacebookFriendPictureCallback(savePicture(response, savePath) ? pUID : "");
						finish();
					}
				}.start();
			}
		}).executeAsync();
	}

	private boolean savePicture(Response response, String savePath) {
		// A Graph error, such as an unknown id or no session, returns false before any file is
		// opened.
		if (response.getError() != null) {
			Log.e(TAG, response.getError().getErrorMessage());
			return false;
		}
		try {
			// A missing data or url field, a bad URL or an I/O failure all end in the catch below
			// and return false.
			String url = response.getGraphObject().getInnerJSONObject().getJSONObject("data").getString("url");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(savePath);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read signals end of stream.
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "friend picture", e);
			return false;
		}
	}

	private void inviteFriend(String pUID, String pMsg) {
		Bundle parameters = new Bundle();
		parameters.putString("message", pMsg);
		parameters.putString("to", pUID);
		new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), parameters)
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				public void onComplete(Bundle values, FacebookException error) {
					// Success needs both no error and a "request" id in the result; a dialog
					// closed without sending gives no id and reports 0.
					boolean sent = error == null && values.getString("request") != null;
					DFFacebook.FacebookInviteCallback(sent ? 1 : 0);
					finish();
				}
			}).build().show();
	}

	private void postPicture(Intent intent) {
		Bundle parameters = new Bundle();
		parameters.putString("message", intent.getStringExtra("pMsg"));
		parameters.putString("picture", intent.getStringExtra("imgPath"));
		parameters.putString("link", intent.getStringExtra("mainLinkSRC"));
		parameters.putString("description", intent.getStringExtra("decription"));
		parameters.putString("caption", intent.getStringExtra("caption"));
		try {
			// actions is a one-element JSON array of {name, link}; if building it fails, the post
			// still goes out without actions.
			JSONObject action = new JSONObject().put("name", intent.getStringExtra("commentLinkText"))
				.put("link", intent.getStringExtra("commentLinkSRC"));
			parameters.putString("actions", new JSONArray().put(action).toString());
		} catch (Exception e) {
			Log.e(TAG, "post action", e);
		}
		new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST, new Request.Callback() {
			public void onCompleted(Response response) {
				String postId = "";
				// On success the new post's id is reported; optString gives "" when the answer has
				// no id, and any error also reports "".
				if (response.getError() == null)
					postId = response.getGraphObject().getInnerJSONObject().optString("id");
				else
					Log.e(TAG, response.getError().getErrorMessage());
				DFFacebook.RequestPostPictureCallback(postId);
				finish();
			}
		}).executeAsync();
	}
}
