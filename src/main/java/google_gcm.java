/*
 * Bridges the host app to Google Cloud Messaging push registration. When all arguments are
 * present, StartGooglePush hands the backend URL, user sequence and number to
 * GcmBroadcastReceiver, then registers the device. Otherwise it unregisters and turns the
 * notification bar check off. Logging goes through drowLog, which writes only when
 * GcmBroadcastReceiver.VIEWDEBUGLOG is set.
 */
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmerel.gcm_push.GcmBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.IOException;

class google_gcm {
	private final static String TAG = "google_gcm";
	
	// mode: 0 = error, 1 = debug, 2 = info
	private void drowLog(int mode,String str)
	{
		if(GcmBroadcastReceiver.VIEWDEBUGLOG)
		{
			switch (mode) {
			case 0:
				Log.e(TAG, str);
				break;
			case 1:
				Log.d(TAG, str);
				break;
			case 2:
				Log.i(TAG, str);
				break;				
			default:
				break;
			}
		}
			
	};
	
	// MARK:-  member 
	private	String 	m_sRegid = "";
	/**
	 * Created lazily on the first StartGooglePush call, so the unregister branch always has an
	 * instance to call.
	 */
	private GoogleCloudMessaging m_gcm = null;
	
	private String SENDER_ID(Context context) {
		return "YOUR_GCM_SENDER_ID";
	}
	
	private Context GetContext()
	{
		return LoaderAPI.getActivity().getApplicationContext();
	}

	// 외부인터페이스인 startGooglePush()의 응답처리 로직
	public void StartGooglePush(String pushRegUrl, int userSeq, String userMdn)
	{
		Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		if (m_gcm == null) {
			m_gcm = GoogleCloudMessaging.getInstance(GetContext());
		}

		Log.d(TAG, "?????????????????????????");
		
		// A user sequence of 0 counts as valid; only a negative value or a null string takes the
		// unregister path.
		if(pushRegUrl != null && userSeq >= 0 && userMdn != null )
		{			
			sendRegistrationIdToBackend(pushRegUrl, userSeq, userMdn);
						
            // register blocks on the network, so it runs on an AsyncTask worker. The resulting ID
            // is stored in m_sRegid from that worker thread, and the message is logged again when
            // onPostExecute runs on the UI thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    try {

                        m_sRegid = m_gcm.register(SENDER_ID(GetContext()));
                    			
                        msg = "Device registered, registration ID=" + m_sRegid;
                		drowLog(1,msg);
                		GcmBroadcastReceiver.notificationBarOffCheck(true);
                        
                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                    return msg;
                }
            
                @Override
                protected void onPostExecute(String msg) {
                    
                    drowLog(1,msg);
                }
            }.execute(null, null, null);
			
		}
		else	// GCM 리스너 타입을 NONE으로 바꾸기 위해서 해제 처리
		{	
			try {
				m_gcm.unregister();
			} catch (IOException e) {
				drowLog(1,e.getMessage());
			}		
			GcmBroadcastReceiver.notificationBarOffCheck(false);
		}
	}
	private void sendRegistrationIdToBackend(String pushRegUrl, int userSeq, String userMdn) {
		GcmBroadcastReceiver.sendRegistrationIdToBackend(pushRegUrl, userSeq, userMdn);
	}
}
