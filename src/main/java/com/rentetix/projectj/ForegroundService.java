package com.rentetix.projectj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.zenlanor.miniguardians.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Puts itself in the foreground with one notification under id 100. ACTION_FOREGROUND starts or
 * updates it, and ACTION_BACKGROUND removes it.
 */
public class ForegroundService extends Service {
	private static final String TAG = "ForegroundService";
	
	
	
    // In order to use the super class' startForeground() and stopForeground() when
    // available, but still be able to compile against older SDKs, we have to use
    // reflection.
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    /**
     * When startForeground exists, setForeground is never looked up and mSetForeground stays null.
     */
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
            boolean.class};
    
    
    private NotificationManager mNM;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * These argument arrays are reused for every reflective call.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];   
    
    /**
     * This id differs from ForegroundServiceSubA's 101 and from AlarmReceiver's 1000..1002, so
     * none of them replaces another.
     */
    private static final int SERVICE_BASE_NUMBER = 100;
    
    /**
     * The action is kept per instance, while title, message and type are static. A fresh instance
     * starts with a null action and does nothing until a start command sets it.
     */
    private  String sActionState;
    private  static String sTitle;
    private  static String sMsg;
    private	 static int nNotificationType;
    
	public final static String ACTION_FOREGROUND = "com.zenlanor.android.apis.FOREGROUND";
	public final static String ACTION_BACKGROUND = "com.zenlanor.android.apis.BACKGROUND";
	/**
	 * Set in onCreate and cleared in onDestroy. AlarmReceiver uses a non-null value to call
	 * handleCommand directly instead of starting the service.
	 */
	private static ForegroundService instance = null;

	public static ForegroundService getInstance()
	{
		return instance;
	}
	
	/**
	 * Errors from the reflective call are logged and swallowed, so a failed foreground change does
	 * not stop the service.
	 */
	private void invokeMethod(Method method, Object[] args)
	{
        try {
            method.invoke(this, args);
        } 
        catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } 
        catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }
	
    private void startForegroundCompat(int id, Notification notification)
    {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null)
        {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }
        
        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        // The old API only changes the service's priority, so the notification is posted
        // separately under the same id.
        mNM.notify(id, notification);
    }
    
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // Passing true also removes the foreground notification.
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }
        
        // Fall back on the old API, cancelling before changing the foreground state.
        mNM.cancel(id);
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);    
    }
    
    @Override
    public void onCreate()
    {
    	Log.d(TAG, "MyReceiver:onCreate()-0");
    	
    	// Published before the reflection lookups, so it is already set even if onCreate throws
    	// below.
    	instance = this;
    	
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
        try {
            mSetForeground = getClass().getMethod("setForeground",
                    mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            // The service cannot run without one of the two APIs.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }
    
    @Override
    public void onDestroy() {
    	instance = null;
        stopForegroundCompat(SERVICE_BASE_NUMBER);
    }
    
    
	/**
	 * onStartCommand is overridden without calling super, so the platform calls this only where
	 * onStartCommand does not exist.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // A sticky restart delivers a null intent, and the previous static values are then kept.
        if (intent != null)
        {    	
            sActionState= intent.getAction();
            // -1 when the extra is absent.
            nNotificationType = intent.getIntExtra("NotificationType", -1);
            sTitle = intent.getStringExtra("Title");
            sMsg = intent.getStringExtra("Message");
            
        }
        
        handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
    
    /**
     * Acts on the stored action and fields, not on the intent argument.
     */
    private void handleCommand(Intent intent) {
        if (ACTION_FOREGROUND.equals(sActionState)) {
            // The PendingIntent to launch our activity if the user selects this notification
        	Intent notificationIntent = new Intent(this, MainActivity.class);
    		notificationIntent.putExtra("NotificationType", nNotificationType);
    		notificationIntent.putExtra("Title", sTitle);
    		notificationIntent.putExtra("Message", sMsg);
    		// NEW_TASK is needed to start an activity from a non-activity context.
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, SERVICE_BASE_NUMBER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the info for the views that show in the notification panel.
            
            Notification.Builder notificationBuilder = new Notification.Builder(this);
			notificationBuilder.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.app_icon)
					.setLargeIcon(BitmapFactory.decodeResource(
							getResources(), R.drawable.app_icon))
					.setTicker(sTitle)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle(sTitle).setContentText(sMsg)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setVibrate(new long[] { 100, 250, 100, 500 });

        	// Calling again with the same id replaces the shown notification.
        	startForegroundCompat(SERVICE_BASE_NUMBER, notificationBuilder.build());
        	
        } else if (ACTION_BACKGROUND.equals(sActionState)) {
        	stopForegroundCompat(SERVICE_BASE_NUMBER);
        }        
    }
    
	/**
	 * Only applies the new text while the last start action was ACTION_FOREGROUND. In any other
	 * state the title and message are dropped.
	 */
	public void handleCommand(int nType, String title, String msg) {
		if (ACTION_FOREGROUND.equals(sActionState)) {
			nNotificationType = nType;
			sTitle = title;
			sMsg = msg;

			Log.d(TAG, "Intent notificationIntent");

			// The PendingIntent to launch our activity if the user selects this
			// notification
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra("NotificationType", nNotificationType);
			notificationIntent.putExtra("Title", sTitle);
			notificationIntent.putExtra("Message", sMsg);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, SERVICE_BASE_NUMBER,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the info for the views that show in the notification panel.

			Notification.Builder notificationBuilder = new Notification.Builder(this);
			notificationBuilder.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.app_icon)
					.setLargeIcon(BitmapFactory.decodeResource(
							getResources(), R.drawable.app_icon))
					.setTicker(sTitle)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle(sTitle).setContentText(sMsg)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setVibrate(new long[] { 100, 250, 100, 500 });

			startForegroundCompat(SERVICE_BASE_NUMBER, notificationBuilder.build());

		} else if (ACTION_BACKGROUND.equals(sActionState)) {
			stopForegroundCompat(SERVICE_BASE_NUMBER);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
