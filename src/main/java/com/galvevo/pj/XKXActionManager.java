/*
 * Collects app and device facts for the game side and sets up the payment delegate. The
 * constructor stores the activity in the static mActivity. Every static helper and every device
 * getter reads that field, so an instance must be built before any of them run, including the
 * channel lookup VoiceAgent does during init(). init() creates a Voice, whose own init wires up
 * the message handler used for calls coming from the engine. getDeviceJsonInfo gathers the other
 * getters' results into one JSON string, and several getters fall back to an empty string when the
 * platform gives nothing.
 */
package com.galvevo.pj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galvevo.pj.voice.Voice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class XKXActionManager {
	public static String TAG = "XKXActionManager";
	/**
	 * Static so the static helpers can reach it; each new instance overwrites it, so the activity
	 * of the last manager constructed is the one used.
	 */
	public static  Activity mActivity = null;
	private pjDelegate payment;
	
	public XKXActionManager(Activity activity) {
		 mActivity = activity;
	}
	
	public void init() {
		// Voice.init must come after the constructor has set mActivity, because building its
		// VoiceAgent calls getChannelName, which reads that static field.
		payment = new Voice();
		payment.init(mActivity);
	}

	/*------------------------------------------------------*/
	/*----------------------activity回调--------------------*/
	public void onResume() {
	}

	/**
	 * These hooks and onResume above have empty bodies, so calling them in any order has no
	 * effect.
	 */
	public void onPause() {
	}

	public void onRestart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void onDestroy() {

	}


	/*------------------------------------------------------*/
	/*---------------静态函数方法封装----------------------*/
	public static String getVersionName() {
		// Falls back to an empty string when the package lookup fails or the manifest gives no
		// version name.
		String VersionName = null;
		try {
			PackageInfo pack = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			VersionName = pack.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VersionName = (VersionName == null) ? "" : VersionName;
		return VersionName;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getApplicationContext()

				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = context.getApplicationContext().getPackageName();

		// Only the single most recent task is asked for; its top activity's package is compared
		// with this app's package, and an empty list yields false.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

		if (!tasksInfo.isEmpty()) {
			ComponentName topActivity = tasksInfo.get(0).topActivity;
			Log.d(TAG, "----topActivity.packageName="+topActivity.getPackageName());
			if (topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean getDebugModel() {
		boolean isDebugModel = false;
		try {
			mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return  isDebugModel;
	}
	
	public static String getChannelName() {
		String chName = "";
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString gives null when the key is absent, so the result can be null; the
			// empty default is kept only when the package lookup throws.
			chName =  appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  chName;
	}
	
	public static String getCMBIChannelId() {
		String cmbiChId = "";
		return  cmbiChId;
	}
	
	public static String getBillingAppKey() {
		String appKey = "";
		Properties prop = new Properties();
		
		try {
			// Reads app_key from the assets file common.properties; any failure while opening or
			// parsing keeps the empty default, while a file without that key gives null.
			prop.load(mActivity.getAssets().open("common.properties"));
			appKey = prop.getProperty("app_key");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return  appKey;
	}
	
	/*------------------------------------------------------*/
	/*---------------C#调用函数方法封装----------------------*/
	public String getDeviceJsonInfo() {
		// Fills nine fixed keys, for example ScreenResolution as "1080*1920"; a JSONException
		// stops filling at the failing key, and the object built so far is still returned.
		JSONObject	 jsonInfo = new JSONObject();
		try {
			jsonInfo.put("MacAddress", getDeviceMacAddr());
			jsonInfo.put("IMEI", getDeviceIMEI());
			jsonInfo.put("PackageName", mActivity.getPackageName());
			jsonInfo.put("VersionName", getVersionName());
			jsonInfo.put("SystemSDKVersion",getSystemSDKVersion());
			jsonInfo.put("DeviceName", getDeviceName());
			jsonInfo.put("ScreenResolution", getScreenResolution());
			jsonInfo.put("AvailableMemory", getAvailableMemory());
			jsonInfo.put("TotalMemory", getTotalMemory());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInfo.toString();
	}
	
    public String getDeviceMacAddr() {
    	String macAdd = "";
		try {
		    // The Wi-Fi service is asked first; only when it reports null does the code run cat on
		    // the wlan0 address file.
		    WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		    Log.d(TAG, "----wifiManager=="+ wifiManager);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    Log.d(TAG, "----wifiInfo=="+ wifiInfo);
		    macAdd = wifiInfo.getMacAddress();
		    
		    Log.d(TAG, "----macAdd=="+ macAdd);
		    if (macAdd ==null) { // 确保某些极端情况能获取到MACADD
		    	try {
		    	    String str="";
		    	    Process process = Runtime.getRuntime().exec(new String[] {"cat", "/sys/class/net/wlan0/address"});
		    	    InputStreamReader reader = new InputStreamReader(process.getInputStream());
		    	    LineNumberReader input = new LineNumberReader(reader);
		    	    // Takes the first line read, trimmed, or ends at end of stream; an IOException
		    	    // from exec or reading resets the result to empty.
		    	    while (null != str) {
		    	    	str = input.readLine();
		    	    	if (str != null) {
		    	    		macAdd = str.trim();
		    	    		break;
		    	    	}
		    	    }
		    	    } 
		    	    catch (IOException ex) { 
		    	    	ex.printStackTrace();
		    	    	Log.d(TAG, "----ex----"+ ex.toString());
		    	    	macAdd ="";
		    	    }
		    	
		    	Log.d(TAG, "----macAdd=="+ macAdd);
		    }
		}catch (Exception e) {
		    // Any other failure, such as a null Wi-Fi service, leaves macAdd as it was, and the
		    // return below maps null to empty.
		    e.printStackTrace();
		}

		return (macAdd == null)? "" : macAdd;
    }    
	
	
	/*getDeviceIMEI : ** 神奇的手机 ，有时无法获取 *******/
	public String getDeviceIMEI() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony service gives no device id, the Secure ANDROID_ID setting is used
		// instead, and an empty string if that is null too, so the IMEI key may hold either kind
		// of identifier.
		String IMEI = mTelephonyManager.getDeviceId();
		if (IMEI == null) {
			IMEI = android.provider.Settings.Secure.getString(mActivity.getContentResolver(), 
					android.provider.Settings.Secure.ANDROID_ID);
			IMEI =(IMEI == null )? "" : IMEI;
		}
		return IMEI;
	}

	public String getSystemSDKVersion() {
	   String SDK_VERSION = android.os.Build.VERSION.RELEASE;
	   SDK_VERSION = (SDK_VERSION == null)? "" : SDK_VERSION;	
	   return SDK_VERSION;
	} 
	public String getDeviceName() {
		String DeviceInfo = android.os.Build.BRAND + " " + android.os.Build.MODEL;
		return DeviceInfo;
	} 

	public  String getScreenResolution() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    int W=mDisplayMetrics.widthPixels;
	    int H=mDisplayMetrics.heightPixels;
	    // Pixel width and height joined by an asterisk, e.g. 1080 by 1920 gives "1080*1920".
	    String Resolution = W +"*" +H ;
		return Resolution;
	}
	public  String getAvailableMemory() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE); 
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
        // Fills mi with the system-wide figures; availMem is then formatted into a readable size
        // string.
        am.getMemoryInfo(mi); 
        // 当前系统的可用内存
         return Formatter.formatFileSize(mActivity.getBaseContext(), mi.availMem);// 将获取的内存大小规格化
	}  
	public  String getTotalMemory() {
		String firstLine; 
		String[] fields; 
		// Stays 0 when /proc/meminfo can't be read, so the formatted size of zero is returned.
		long totalMemory = 0; 

		try { 
			BufferedReader meminfoReader = new BufferedReader( 
					new FileReader("/proc/meminfo"), 8192); // 系统内存信息文件
			firstLine = meminfoReader.readLine();// 读取meminfo第一行，系统总内存大小 
			fields = firstLine.split("\\s+"); 
			for (String num : fields) { 
				Log.i(firstLine, num + "\t"); 
			} 
			// The first line looks like "MemTotal:  3862012 kB", so fields[1] is the kilobyte
			// count; multiplying by 1024L makes the product a long, since 3862012 * 1024 =
			// 3954700288 would overflow an int.
			totalMemory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte 
			meminfoReader.close();
		} catch (IOException e) { 
		}

		return Formatter.formatFileSize(mActivity.getBaseContext(),  totalMemory);// Byte转换为KB或者MB，内存大小规格化 
	}

	

	
}
