/*
 * Scans the packages installed on the device for any whose package name contains a search string,
 * taken either alone or from an array of strings. A match is reported as the int 1 and no match as
 * 0.
 */
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;

class CheatApp
{
	// 치팅 앱 설치 여부 체크
	//@ param str 포함된 패키지명을 가진 앱이 설치되어 있는지 여부를 조사
	public int CheckCheatApplication(String strSource)
	{
		boolean boolIsInstall = false;
		PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : list)
		{
			// A null search string is skipped on every pass, so null input scans every package and
			// returns 0. An empty installed list also yields 0.
			if(null == strSource)
				continue;
			String strTarget = strSource.trim();
			strTarget = strTarget.toLowerCase();
			int nPos = app.packageName.indexOf(strTarget);		// 찾고자 하는 문자열이 포함되었는가?
			if(nPos >= 0)
			{
				// 포함되었다면
				boolIsInstall = true;
				break;
			}
		}
		int int_IsInstall = 0;
		if(true == boolIsInstall)
			int_IsInstall = 1;
		return int_IsInstall;
	}

	// 치팅앱 설치 여부 체크 다중 검색
	//@ param str 포함된 패키지명을 가진 앱이 설치되어 있는지 여부를 조사
    public int CheckCheatApplicationEx(Object[] arrcheatAppList, int nCheckCount)
    {
		boolean boolIsInstall = false;
		String[] strayCheatList;
		// The cast succeeds only when the array passed in was created as a String array.
		strayCheatList = (String[])arrcheatAppList;
		PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : list)
		{	
			if(strayCheatList == null) continue;	//null이면 다음 패키지명 검색으로 스킵
			for(String strSource : strayCheatList)
			{
				//하나씩 체크
				String strTarget = strSource.trim();
				// Each entry is trimmed, then lowercased, so " Foo " becomes "foo" and matches a
				// package named a.foo.b.
				strTarget = strTarget.toLowerCase();
				int nPos = app.packageName.indexOf(strTarget);
				// 포함되었다면
				if(nPos >= 0)
				{
					//검색 중지	
					boolIsInstall = true;                   
                    break;
				}
			}
            if(boolIsInstall == true) 
            	break;
		}
		int int_IsInstall = 0;
		if(true == boolIsInstall)
			int_IsInstall = 1;
		return int_IsInstall;

    }
}
