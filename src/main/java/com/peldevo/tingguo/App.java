/*
 * Acts as the application object: it publishes itself through a static instance, starts the web
 * client with the lb endpoint, and starts the sound player when the process is created. App-wide
 * values live in the private "tingguo" preferences file. Endpoint URLs are built from a base URL
 * that can be overridden by a system property. Channel, version name and device id are worked out
 * on first request and cached. saveCurrentTime and isNewDay share preference keys so callers can
 * act once per calendar day. The getters that use prefs work only after onCreate has run, because
 * prefs is null until then.
 */
package com.peldevo.tingguo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.peldevo.tingguo.httpclient.WebClient;

import java.util.UUID;

public class App extends Application {
	
	public static App instance;
	private static final String TAG = App.class.getSimpleName();
	public static String appName = "tinggo";
    public static String baseUrl = System.getProperty("tinggo.baseUrl", "http://203.0.113.10/android/");
    public static String baseUrlBackup = System.getProperty("tinggo.baseUrl", "http://203.0.113.10/android/");
    
    /**
     * These strings are built once, when the class loads, so setting baseUrl or baseUrlBackup
     * later does not change them.
     */
    public static String lbUrl = baseUrl + "lb.php";
    public static String customUrl = baseUrl + "custom.php";
    public static String paramUrl = baseUrlBackup + "param.php";  
    public static String adConfigSlot2Url = baseUrlBackup + "ad_conf.php?slot_id=2";
    public static String paramSplashUrl = baseUrlBackup + "param.php?splad=3";
    public static String adConfigSlot1Url = baseUrlBackup + "ad_conf.php?slot_id=1";
    public static String adDetailUrl = baseUrlBackup + "ad.php?ad_id=";

    private SharedPreferences prefs;
    private String deviceId;
    private String versionName;
    private String channel;

    
    private String regDate;
    

	@Override
	public void onCreate() {
		// Set before WebClient.init and super.onCreate so that code run during startup can already
		// reach App.instance.
		instance = this;
		WebClient.init(this, null, null, null, lbUrl);
		super.onCreate();
		
		prefs = getSharedPreferences("tingguo", Context.MODE_PRIVATE);

        regDate = prefs.getString("regdate", "");
        // Only the first launch, or a launch after the preferences were cleared, stores a time, so
        // regdate keeps the first-run moment. It is formatted in Shanghai time with its offset,
        // not in the device zone.
        if(TextUtils.isEmpty(regDate)){
            Time t=new Time("Asia/Shanghai");
            t.setToNow();
            String forRf3339 = t.format3339(false);
            // commit writes synchronously, so the value is on disk before startup continues.
            prefs.edit().putString("regdate", forRf3339).commit();
            regDate = forRf3339;
        }
        
        SoundPlayer.init(instance);
		
	}

    public String getRegDate() {
        return regDate;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

    /**
     * A found value is cached. A failed lookup returns "Unknow" without caching it, and a missing
     * metadata entry leaves channel null, so both cases are looked up again on the next call.
     */
    public String getChannel() {
        if(channel!=null) 
            return channel;
        try {
            final PackageInfo info = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            if (info == null || info.applicationInfo.metaData == null) {
                channel = "Unknow";
            }else{
            	channel = (String) info.applicationInfo.metaData
                		.get("UMENG_CHANNEL");
            }
        } catch (Exception e) {
        	Log.e(TAG, "Exception", e);
            return "Unknow";
        }
        return channel;
    }

    @Override
    public void onTerminate() {        
    	// The database singleton is closed before instance is cleared, while the application is
    	// still reachable.
    	TingDatabase.getInstance().close();

    	instance = null;
    	
        super.onTerminate();

    }

    public void saveCurrentTime(String key) {
        // Uses the device's default time zone, unlike regDate.
        Time t=new Time();
        t.setToNow();
        String timeStamp = t.format3339(false);
        
        prefs.edit().putString(key, timeStamp).commit();
    }
    
    /**
     * Returns true when no stamp is stored. Otherwise it compares local midnight today with the
     * stored stamp. A stamp at 09:00 today is not before midnight, so the result is false. A stamp
     * at 23:00 yesterday is before it, so the result is true.
     */
    public boolean isNewDay(String key) {
        String timeStamp = prefs.getString(key, "");
        if(!TextUtils.isEmpty(timeStamp)) {
        	Time todayZero = new Time();
        	todayZero.setToNow();
        	todayZero.hour = 0;
        	todayZero.minute = 0;
        	todayZero.second = 0;

        	Time dateZero = new Time();
        	dateZero.parse3339(timeStamp);
        	
        	if(!todayZero.after(dateZero)) {
        		return false;
        	}
        }
        return true;
    }
    
    /**
     * Synchronized so that concurrent first calls cannot each derive and store a different id. The
     * id is taken from memory first, then from prefs, and is derived only when neither has one.
     */
    public synchronized String  getDeviceUuid() {
        if (deviceId != null)
            return deviceId;
     
        deviceId = prefs.getString("deviceid", "");
        
        if (TextUtils.isEmpty(deviceId)) {
            
            TelephonyManager tm = (TelephonyManager) getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
                                 
            // A missing value stays null, so all three missing give a random id; appended below,
            // a null one still reads "null".
            String tmDevice = tm.getDeviceId(); 
            String tmSerial = tm.getSimSerialNumber();      
                                                                         
            String androidId = Settings.Secure.getString(getContentResolver(), 
                                Settings.Secure.ANDROID_ID);              
                                                     
            if(TextUtils.isEmpty(tmDevice) &&
            		TextUtils.isEmpty(tmSerial) &&
            		TextUtils.isEmpty(androidId)) {
            	
            	// When no hardware or system identifier is available, the id is random but is
            	// still saved below, so it stays stable afterwards.
            	deviceId =  UUID.randomUUID().toString();
            }else{
	            
	            StringBuffer sb = new StringBuffer();
	            sb.append(tmDevice);
	            sb.append(tmSerial);
	            sb.append(androidId);
	            
	            // Each char is cut to its low 8 bits. The name-based UUID therefore depends only
	            // on those bytes, and the same identifiers always give the same id.
	            char [] chs = new char[sb.length()];
	            sb.getChars(0, sb.length(), chs, 0);
	            byte[] bs = new byte[chs.length]; 
	
	            int i = 0;
	            for(char c : chs) {
	            	bs[i++] =(byte)c;
	            }

				deviceId =  UUID.nameUUIDFromBytes(bs).toString();
			}
			
			prefs.edit().putString("deviceid", deviceId).commit();
        }
        return deviceId;
    }

    public String getVersionName() {
    	// Returns the cached value, including a cached "0.0.0".
    	if(versionName != null)
    		return versionName;
    	
        // Ugly, just to get the version name:
        versionName = "0.0.0";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // An empty or failed lookup reports "0.0.0", and keeps it for later calls.
            if(TextUtils.isEmpty(versionName))
            	versionName = "0.0.0";
            return versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            return "0.0.0";
        }
    }

    /**
     * Logs at debug level only.
     */
    public static void log(String module, String str) {
    	Log.d(module, str);
    }
}
