/*
 * Handles GCM broadcasts: a registration result is posted to a backend on a background thread, and
 * an incoming message is shown as a status bar notification. Static fields set through
 * sendRegistrationIdToBackend hold the URL and user data that the registration thread reads when
 * it runs, so they should be set before a registration broadcast arrives. A static on/off flag
 * gates all handling in onReceive. Manifest meta-data supplies the ids, notification title, main
 * class name and a show-notification switch.
 */
package com.melmerel.gcm_push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	private static final String TAG = "google_gcm_Broadcast";
	/**
	 * Empty until sendRegistrationIdToBackend runs; the registration thread posts to whatever
	 * value is here when it starts.
	 */
	private static String PUSH_REG_URL = "";
	private static int USER_SEQ = 0;
	private static String USER_MDN = "";
	/**
	 * While false, drowLog prints nothing; the System.out and printStackTrace calls ignore this
	 * switch.
	 */
	public static final Boolean VIEWDEBUGLOG = false; // Development(true) / Release(false)
	private static Boolean m_bNotificationOnOff = true;
	
	/**
	 * A debug of false logs at error level and true logs at debug level.
	 */
	private void drowLog(Boolean debug, String psMessage){
		if(VIEWDEBUGLOG){
			if(!debug)
				Log.e(TAG,psMessage);
			else
				Log.d(TAG,psMessage);
		}
	}
	   
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only handle intents while notifications are on
		if (m_bNotificationOnOff == true) {
			System.out.println("onReceive Called!");
			// Both registration results and messages are dropped while the flag is off, so a
			// registration id issued then is never sent; other actions are ignored.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(context, intent);
	        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
	           handleMessage(context, intent);
	        }
		}

	}
	
	// GCM Notification ON/OFF
	public static void notificationBarOffCheck(Boolean bOnOff)
	{
		m_bNotificationOnOff = bOnOff;
	}
	
	// Stores the registration URL and user data sent with the registration id
	public static void sendRegistrationIdToBackend(String pushRegUrl, int userSeq, String userMdn)
	{
		// Only stores the values; the request happens later in SendRegistCodeGCM.
		PUSH_REG_URL = pushRegUrl;
		USER_SEQ = userSeq;
		USER_MDN = userMdn;
	}
	
	// Handles the registration result
   private void handleRegistration(final Context context, Intent intent) {
	   
      drowLog(false,"handleRegistration");
      String registrationId        = intent.getStringExtra("registration_id");
      String error                 = intent.getStringExtra("error");
      String unregistered          = intent.getStringExtra("unregistered");
        
      // The extras are checked in priority order: error, then unregistered, then the id; if none
      // is present nothing happens.
      if (error != null) {
         // "error" contains an error code
         
    	  drowLog(false,error);
      } else if (unregistered != null) {
    	  
         // Application is unsubscribed.
    	 drowLog(false,unregistered);
         
      } else if (registrationId != null) {
         // "registrationId" has the string
         
    	  drowLog(false,registrationId);
         
         // Send the id to the backend
    	  SendRegistCodeGCM(context,registrationId);
         
      }
   }
   
   /**
    * The HTTP post runs on its own thread so onReceive returns at once; success is signalled only
    * by the response body.
    */
   private void SendRegistCodeGCM(final Context context,final String RegID) {
	   
	   Thread thd = new Thread() {
		   public void run() {
			   
			   try
			   {
				   HttpClient webClient = new DefaultHttpClient();
				   String postURL 		= PUSH_REG_URL;
				   drowLog(true , postURL);
				   HttpPost post 		= new HttpPost(postURL);
				   List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
 
				   // AndroidManifest.xml metaData Settings
					PackageManager pm = context.getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle mdBundle =  ai.metaData;
	
					// getInt returns 0 for a missing or non-int key, so such meta-data is sent as
					// "0".
					String GameId  = "" + mdBundle.getInt("c2dm_game_id");		//Game ID
					String tel  = "" + mdBundle.getInt("c2dm_tel");
					String ntCd = "" + mdBundle.getInt("nt_code");
					String gVer = "" + mdBundle.getInt("game_ver");  			//Game version
					String uIdx = String.valueOf(USER_SEQ);		  				//User sequence
					String ddiv = USER_MDN;
	
					// Request data as JSON
					JSONObject enc = new JSONObject();
					enc.put("nt", ntCd);
					enc.put("tel", tel);
					enc.put("gid", GameId);
					enc.put("gver", gVer);
					enc.put("uidx", uIdx);
					enc.put("ddiv", ddiv);
					enc.put("regid", RegID);
	
					// The form carries two fields, enc fixed at "0" and param holding the JSON
					// text, e.g. param={"nt":"0",...,"regid":"<id>"}.
					params.add(new BasicNameValuePair("enc","0"));
					params.add(new BasicNameValuePair("param",enc.toString()));	// json string
 
					UrlEncodedFormEntity uEntity = new UrlEncodedFormEntity(params, "UTF-8");
					drowLog(true ,params.toString());
					post.setEntity(uEntity);
					HttpResponse response = webClient.execute(post);
					HttpEntity resEntity = response.getEntity();
					if(resEntity != null){
						// Only a body exactly equal to "1" counts as success; anything else, even
						// with a trailing newline, is logged as an error code.
						String rsMsg = EntityUtils.toString(resEntity);
						// Registration Complete
						if(rsMsg.equals("1"))
						{
							// Save the registration id on success
							FileOutputStream fos = context.openFileOutput("pushSaveOpt.opt",Context.MODE_PRIVATE);
							// The file holds one byte 1 followed by the id bytes in the default
							// charset, overwriting earlier contents.
							fos.write(1);
							fos.write(RegID.getBytes());
							fos.close();
						}
						// Errors
						else
						{
							drowLog(false,"Error code : " + rsMsg);
						}
					}
					else
					{
						drowLog(false,"resEntity is null");
					}
					
					sleep(100);
				
			   }
			   catch(Exception e){
				   // Any failure ends the thread with only a stack trace; nothing is retried.
				   e.printStackTrace();
			   }
		   }
	   };
	   
	   thd.start();
   }
   
	// Shows the pushed message in the notification bar
   	private void handleMessage(Context context, Intent intent) {
 
   		Class<?> cParent = null;
   		String sPackagName = "";
   		int iResId = -1;
   		String sTitle = "";
   		String sbtext = "";
   		
   		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		Bundle mdBundle;
		try {
			// If the package lookup fails, the message is dropped without a notification.
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			mdBundle =  ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		

		// getBoolean defaults to false, so a notification appears only when c2dm_view_noti is set
		// to true.
		Boolean c2dm_view_noti = mdBundle.getBoolean("c2dm_view_noti");

   		try{
   			
	   		// The msg extra is URL-decoded as ksc5601; a missing extra or decode error jumps to
	   		// the outer catch.
	   		sbtext = URLDecoder.decode(intent.getStringExtra("msg"), "ksc5601");
	   		sPackagName = context.getPackageName();
	   		try
	   		{
		   		sTitle = mdBundle.getString("c2dm_title");		// Notification Bar Title
		   		String sCreate = mdBundle.getString("c2dm_main_class"); // This is the name of your main app Class
		   		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(sPackagName, 0);
		   		// A new class loader over the app's own APK finds the main class without
		   		// initializing it, only to target the tap intent.
		   		PathClassLoader classLoader = new PathClassLoader(appInfo.sourceDir,ClassLoader.getSystemClassLoader());
		   		// c2dm_main_class is relative to the package, e.g. package a.b with value Main
		   		// gives a.b.Main.
		   		String sBundle = sPackagName + "." + sCreate; // This is your main app bundle and Class name
	
		   		cParent =  Class.forName(sBundle, false, classLoader);
		   		
		   		// getIdentifier returns 0, not an exception, when no drawable named icon exists.
		   		iResId = context.getResources().getIdentifier("icon","drawable", context.getPackageName()); // Icon file name
	   		}
	   		catch (Exception e) {
				System.out.println(e);
				// A null title suppresses the notification below when the class lookup fails.
				sTitle = null;
				iResId = -1;
			}
	   			   		
	   		if(sTitle != null && c2dm_view_noti)
	   		{
	   			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		   		Notification noti = new Notification(iResId,sbtext,System.currentTimeMillis());
		   		Context ctx = context.getApplicationContext();
		   		PendingIntent intentN = PendingIntent.getActivity(ctx, 1, new Intent(context,cParent),0);
		   		
		   		noti.setLatestEventInfo(ctx,sTitle,sbtext, intentN);
		   		noti.defaults |= Notification.DEFAULT_VIBRATE; //Vibration flag
				noti.defaults |= Notification.DEFAULT_SOUND;  //default notification sound
		   		noti.flags |= Notification.FLAG_AUTO_CANCEL; //Remove the notification once it is tapped
		   			
			   	// The fixed id 1 makes each new message replace the previous notification instead
			   	// of adding another.
			   	notificationManager.notify(1, noti);
	   		}
	   		
   		} catch (Exception e) {
   			drowLog(false, "handleMessage Error!");
   			System.out.println(e);
   		}
   }
	
}
