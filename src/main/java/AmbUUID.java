/*
 * Returns a per-install identifier: on the first call a random UUID is generated and stored in
 * private shared preferences under "cid", and every later call reads back that same string.
 */
import android.content.Context;
import android.content.SharedPreferences;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.UUID;

class AmbUUID
{
    private static final String KVS_NAME_CID = "cid";
    private static final String PREFS_FILE = "amb_uuid.xml";
    
	public String ambGetPlainCID()
	{
        SharedPreferences prefs = LoaderActivity.m_Activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KVS_NAME_CID, null);
        if(uuid==null)
        {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KVS_NAME_CID, uuid).commit();
        }
        return uuid;
	}
}
