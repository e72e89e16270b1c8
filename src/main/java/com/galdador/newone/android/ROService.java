package com.galdador.newone.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;

import com.galdador.newoner.android.R;

import java.util.Calendar;

public class ROService extends Service {
	private static final String TAG = ROService.class.getSimpleName();
    
    private NotificationManager mNM;

    // Use a layout id for a unique identifier
    private static int MOOD_NOTIFICATIONS = R.layout.clipboard_list_item;
    private static int requestCode = 0;
    private Calendar curDate;
    
    private Handler objHandler    = new Handler();

    private ConditionVariable mCondition;
    
    
    private Runnable mTask = new Runnable() {
        public void run() {
        }
    };
	
	
	
	
	
    /**
     * Posts a notification that opens Login; notifyID serves as both notification id and request
     * code.
     */
    private void showNotification(int icon, CharSequence text, int notifyID) {
        /*** First notification.Start .****/
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(icon, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, CustomLogin.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings an
        // existing Login forward by finishing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFY_ID", notifyID);
        
        // A distinct request code per notifyID keeps separate PendingIntents; with equal codes and
        // flags 0 the system would return the existing one with its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyID, intent,0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, "Oner Notification", text, contentIntent);
        // Send the notification.

        mNM.notify(notifyID, notification);
        /*** First notification.End ****/
	}
	
	
	
	
	
    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Thread thread = new Thread(null, mTask, "ROService");
		mCondition = new ConditionVariable(false);
		thread.start();
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        mNM.cancel(MOOD_NOTIFICATIONS);        
        // Opening the condition releases any thread waiting on it before the service goes away.
        mCondition.open();
        objHandler.removeCallbacks(mTask);
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }
    
}
