package com.zentelio;

import android.content.Context;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.facebook.android.R;
import com.ideaworks3d.marmalade.LoaderAPI;

/**
 * Forwards each request to DFFacebookActivity as an intent; the "ProcessType" extra selects the
 * operation and results return through the native callbacks below.
 */
class DFFacebook {

	// Reports app activation to Facebook
	public void FacebookActivateAppCheck() {
		Context aContext = LoaderAPI.getActivity().getApplicationContext();
		// The app id comes from the applicationId string resource of the Facebook library package.
		AppEventsLogger.activateApp(aContext,aContext.getResources().getString(R.string.applicationId));
	}
	
	// Facebook Login
	public void FacebookLogin(boolean FBNewSessionCheck,boolean FBExtraPermissions) {
		
		// Both booleans are passed through unchanged as extras for the login step.
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		// Extra keys and ProcessType values must match the names the receiving activity reads.
		intent.putExtra("ProcessType", "FacebookLogin");
		intent.putExtra("newSessionCheck", FBNewSessionCheck);
		intent.putExtra("extraPermissions", FBExtraPermissions);
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	// Facebook Logout
	public void FacebookLogout() {
		// Facebook Logout Process Send 
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		intent.putExtra("ProcessType", "FacebookLogout");
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	//Get Facebook friend list
	public void GetFacebookFriendList() {
		// Get the list of Facebook Friends
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		intent.putExtra("ProcessType", "GetFacebookFriendList");
		LoaderAPI.getActivity().startActivity(intent);
	}

	//Get Facebook friends pictures
	public void GetFacebookFriendPicture(String pUID, String savePath) {
		// Get Facebook Friends Profile
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		intent.putExtra("ProcessType", "GetFacebookFriendPicture");
		intent.putExtra("pUID", pUID);
		intent.putExtra("savePath",savePath);
		LoaderAPI.getActivity().startActivity(intent);
	}

	//Requests an invite to Facebook friends 
	public void RequestInviteFriend(String pUID,String pMsg) {
		// Invite friends
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		intent.putExtra("ProcessType", "RequestInviteFriend");
		intent.putExtra("pUID", pUID);
		intent.putExtra("pMsg", pMsg);
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	// Wall posting requests 
	public void RequestPostPicture(String imgPath,String pMsg,String mainLinkSRC,String decription,String caption,String commentLinkText,String commentLinkSRC) {
		// Post
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		intent.putExtra("ProcessType", "RequestPostPicture");
		intent.putExtra("imgPath", imgPath);
		intent.putExtra("pMsg", pMsg);
		intent.putExtra("mainLinkSRC", mainLinkSRC);
		// The key is spelled "decription"; the reading side must use this same spelling.
		intent.putExtra("decription", decription);
		intent.putExtra("caption", caption);
		intent.putExtra("commentLinkText", commentLinkText);
		intent.putExtra("commentLinkSRC", commentLinkSRC);
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	// Facebook Login Status Return
	public static native void FacebookLoginCallback(String result);
	
	// Facebook Logout Status Return
	public static native void FacebookLogoutCallback(int result);
	
	// Send Facebook Friend List Return
	public static native void GetFacebookFriendListCallback(String result);
	
	// Receive Facebook Profile Return Status
	public static native void GetFacebookFriendPictureCallback(String result);
	
	// Invite Friend Return Value
	public static native void FacebookInviteCallback(int result);
	
	// Wall Posting Return Value
	public static native void RequestPostPictureCallback(String result);
}
