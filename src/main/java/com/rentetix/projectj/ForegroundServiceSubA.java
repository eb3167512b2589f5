/*
 * Keeps a notification pinned to a running service under id 101. onCreate looks up startForeground
 * and stopForeground through reflection and falls back to setForeground. onStartCommand copies the
 * intent's action and extras into fields, then builds the notification or leaves the foreground
 * state according to that action. The public handleCommand lets a caller that holds the live
 * instance replace the title and message without a new start. It acts only after a start intent
 * has set the foreground action. Title, message and type are static, so they outlive one instance,
 * while the action state belongs to the instance.
 */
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

public class ForegroundServiceSubA extends Service {
	private static final String TAG = "ForegroundServiceSubA";
	
	
	
    // In order to use the super class' startForeground() and stopForeground() when
    // available, but still be able to compile against older SDKs, we have to use
    // reflection.
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    /**
     * Parameter types matched against Service.startForeground(int, Notification).
     */
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
            int.class, Notification.class};
    /**
     * Parameter types matched against Service.stopForeground(boolean).
     */
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
            boolean.class};
    
    
    private NotificationManager mNM;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * The argument arrays are reused and overwritten on every compat call.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];   
    
    /**
     * Serves both as the notification id and as the PendingIntent request code. It differs from
     * ForegroundService's 100, so the two services don't replace each other's notification or
     * PendingIntent.
     */
    private static final int SERVICE_BASE_NUMBER = 101;
    
    /**
     * Set only by onStartCommand when the intent is non-null. Until then, both handleCommand
     * overloads do nothing.
     */
    private  String sActionState;
    private  static String sTitle;
    private  static String sMsg;
    /**
     * Defaults to -1 when the start intent lacks "NotificationType".
     */
    private	 static int nNotificationType;
    
	/**
	 * Compared against sActionState to choose between showing and removing the foreground
	 * notification.
	 */
	public final static String ACTION_FOREGROUND = "com.zenlanor.android.apis.FOREGROUNDSUBA";
	public final static String ACTION_BACKGROUND = "com.zenlanor.android.apis.BACKGROUNDSUBA";
	/**
	 * Set in onCreate and cleared in onDestroy. AlarmReceiver calls handleCommand on it directly
	 * when it is non-null.
	 */
	private static ForegroundServiceSubA instance = null;

	public static ForegroundServiceSubA getInstance()
	{
		return instance;
	}
	
	/**
	 * Only the two reflective exceptions are caught and logged. A failure inside the target method
	 * arrives wrapped as InvocationTargetException.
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
	
    /**
     * Uses startForeground when onCreate resolved it. Otherwise it calls setForeground(true) and
     * posts the notification itself.
     */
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
        // setForeground doesn't display anything, so the notification is posted separately under
        // the same id.
        mNM.notify(id, notification);
    }
    
    /**
     * stopForeground(true) also removes the notification. On the fallback path, the notification
     * is cancelled and then setForeground(false) is called.
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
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
    	
    	instance = this;
    	
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        try {
            // getMethod also finds public methods inherited from Service.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
            // Returning here leaves mSetForeground null, which is fine because the compat methods
            // then take the startForeground branch.
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
        try {
            mSetForeground = getClass().getMethod("setForeground",
                    mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Reached only when neither API exists, and it fails service creation.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }
    
    @Override
    public void onDestroy() {
    	// Cleared first, so AlarmReceiver starts a fresh service instead of calling into one being
    	// torn down.
    	instance = null;
        stopForegroundCompat(SERVICE_BASE_NUMBER);
    }
    
    
	@Override
	public void onStart(Intent intent, int startId) {
        // Legacy callback with the same behavior, driven by fields set earlier.
        handleCommand(intent);
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // With START_STICKY, a restart after the process is killed can deliver a null intent. The
        // fields then keep their values, but a new instance has no action state, so nothing is
        // shown.
        if (intent != null)
        {    	
            sActionState= intent.getAction();
            nNotificationType = intent.getIntExtra("NotificationType", -1);
            sTitle = intent.getStringExtra("Title");
            sMsg = intent.getStringExtra("Message");
            
        }
        
        handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
    
    private void handleCommand(Intent intent) {
        if (ACTION_FOREGROUND.equals(sActionState)) {
            // The PendingIntent to launch our activity if the user selects this notification
        	Intent notificationIntent = new Intent(this, MainActivity.class);
    		notificationIntent.putExtra("NotificationType", nNotificationType);
    		notificationIntent.putExtra("Title", sTitle);
    		notificationIntent.putExtra("Message", sMsg);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent for request
            // code 101, so the notification opens MainActivity with the latest title and message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, SERVICE_BASE_NUMBER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the info for the views that show in the notification panel.
            
            Notification.Builder notificationBuilder = new Notification.Builder(this);
			// The vibration pattern alternates wait and vibrate times in milliseconds: wait 100,
			// vibrate 250, wait 100, vibrate 500.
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
        	// Taken only when the last start intent carried the background action.
        	stopForegroundCompat(SERVICE_BASE_NUMBER);
        }        
    }
    
	/**
	 * Entry point for a caller holding the live instance. The new values overwrite the static
	 * fields first, so a later onStart sees them too. It is a no-op unless this instance was
	 * started with the foreground action.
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

			// Calling startForeground again with the same id replaces the displayed notification's
			// content.
			startForegroundCompat(SERVICE_BASE_NUMBER, notificationBuilder.build());

		} else if (ACTION_BACKGROUND.equals(sActionState)) {
			stopForegroundCompat(SERVICE_BASE_NUMBER);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start intents.
		return null;
	}
}
