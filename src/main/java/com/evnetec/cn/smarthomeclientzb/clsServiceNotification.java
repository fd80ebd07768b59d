/*
 * Runs a background loop that polls a notification endpoint every 30 seconds with ids read from
 * shared preferences. Each non-empty response goes through a Handler on the main thread, where
 * HandleMsg reads a count line and posts one system notification per following line. onCreate also
 * sets a repeating alarm that restarts the service every 15 seconds, and onStartCommand starts the
 * loop only when none is running. The static IsRunning flag and the PollThread reference are
 * shared between the service and the thread, and onDestroy clears both to stop the loop.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class clsServiceNotification extends Service {
	static final String GROUP_KEY_EMAILS = "group_key_emails";
	/**
	 * Shared by all instances and the poll thread: true while a poll loop runs, which keeps
	 * onCreate and onStartCommand from setting up a second one.
	 */
	public static Boolean IsRunning = false;
	/**
	 * The one thread allowed to keep polling; a loop whose thread is no longer this one exits.
	 */
	private static volatile Thread PollThread;
	private Handler handler;
	Service thisis;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	} 
	
	@Override
    public void onCreate() {
 
		// The handler and the alarm are set up only when no poll loop is running.
		if(!IsRunning){
		    handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    HandleMsg(msg);
                }
            };
			thisis = this;
			// the device id sent with each poll
			getSharedPreferences("TrusIdSmartHomeClient", Context.MODE_PRIVATE).edit().putString("V2BuildNumber", android.os.Build.ID).commit();
			Calendar cur_cal = Calendar.getInstance();
			Intent intent2= new Intent(getApplicationContext(), clsServiceNotification.class);
			PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent2, 0);
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// The first alarm fires now and then every 15000 ms; each one sends a start request,
			// and onStartCommand ignores it while the loop runs.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cur_cal.getTimeInMillis(),
			15*1000, pintent); 
		}
    }	
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
 
    	if (!IsRunning)
    		ThreadGetNotification();
    	
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    } 
 
    
    /**
     * Incremented on every notification, so each one gets its own id and does not replace an
     * earlier one.
     */
    int NOTIFICATION_ID = 1;
    int NOTIFICATION_NUMBER = 1;
    
    @Override
    public void onDestroy() {
    	// Clearing the flag and PollThread before the interrupt means that a thread woken from its
    	// sleep fails the loop test and exits.
    	IsRunning = false;
    	Thread old = PollThread;
    	PollThread = null;
    	if (old != null)
    		old.interrupt();
    	thisis = null;
    }
 
    public void ThreadGetNotification(){
		IsRunning = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Stops when IsRunning turns false or when another thread has become PollThread.
				while(IsRunning && PollThread == Thread.currentThread()){
					String ContentResult;
					SharedPreferences pref;
					String CloudId;
					String UserId;
					String DeviceId;
					String LanguageId;
					final String URL = "http://notification.vendor.example/androidGet.php?cloud_id=%s&user_id=%s&device_id=%s&lang=%s";
					try{
						pref = getApplicationContext().getSharedPreferences("TrusIdSmartHomeClient", Context.MODE_PRIVATE);
			            CloudId     = pref.getString("V2CloudId", "");
			            UserId      = pref.getString("V2CurrentUserId", "");
			            DeviceId    = pref.getString("V2BuildNumber", "");
			            LanguageId  = pref.getString("DefaultLanguageId", "en");
			            // No request is sent until both a user id and a cloud id are stored, but
			            // the loop still sleeps and checks again.
			            if(!UserId.equals("") && !CloudId.equals("")){
							HttpClient httpclient = new DefaultHttpClient();
							try {
								HttpResponse httpResponse = null;
								// Each parameter is URL-encoded as UTF-8 before being put into the
								// query string.
								HttpGet httpGet = new HttpGet(String.format(URL, URLEncoder.encode(CloudId, "UTF-8"), URLEncoder.encode(UserId, "UTF-8"), URLEncoder.encode(DeviceId, "UTF-8"), URLEncoder.encode(LanguageId, "UTF-8")));
								httpResponse = httpclient.execute(httpGet);
								InputStream input = httpResponse.getEntity().getContent();
								if(input != null){
									ContentResult = convertInputStreamToString(input);
									// A non-empty body is posted to the handler with a 1 ms delay,
									// so it is parsed on the handler's thread and not on the poll
									// thread.
									if(!ContentResult.equals(""))
										PutHandleMessage(clsGlobal.CreateHandleMsg(1, ContentResult), 1);
								}
							} finally {
								// Each poll creates its own client and shuts down its connections,
								// even when the request throws.
								httpclient.getConnectionManager().shutdown();
							}
						}
					}catch (IllegalStateException e) {
					    e.printStackTrace();
				    } catch (IOException e) {
					    e.printStackTrace();
				    }
					
					// Waits 30000 ms between polls; an interrupt from onDestroy ends the wait
					// early.
					try {
						Thread.sleep(30000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Only the current poll thread may clear the flag, so an old thread does not stop
				// the flag of a newer loop.
				if (PollThread == Thread.currentThread())
					IsRunning = false;
			}
		});
		PollThread = t;
		t.start();
    }
	
	private void HandleMsg(Message msg) {
        switch (msg.what) {
            case 1: {
                // Expects a count on the first line and then one message per line, e.g.
                // "2\nA|B|C|D\nE|F|G|H\n" posts "A B C D" and "E F G H".
                String[] s = msg.obj.toString().split("\n");
                int iTotalMsg = 0;
                try {
                    // A count that does not parse leaves 0, so no notification is posted.
                    iTotalMsg = Integer.valueOf(s[0].trim());
                } catch (Exception ex) {
                }
                // Errors are caught per line, so a missing line or one with fewer than four fields
                // skips only that notification.
                for (int i = 1; i <= iTotalMsg; i++) {
                    try {
                        BuildNotif(s[i]);
                    } catch (Exception ex2) {
                    }
                }
                break;
            }
        }

        // The payload is dropped after handling, and a clsDataTable payload is destroyed first.
        if (msg.obj != null) {
            if (msg.obj instanceof  clsDataTable) {
                ((clsDataTable) msg.obj).Destroy();
            }
        }
        msg.obj = null;		
	}
	void BuildNotif(String OriginalMessage){
		String[] StrSplit = OriginalMessage.split("\\|");
    	Context context = getApplicationContext();
		 Notification notif = new NotificationCompat.Builder(context)
         				.setContentTitle(getString(R.string.app_name))
         				.setContentText(ConstructMessage(OriginalMessage))
         				.setSmallIcon(R.drawable.icon)
                        .setLights(0xFF00FF00, 3000, 1000)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
         				.getNotification();

        // Tapping the notification opens act_main in a new task.
        Intent intent = new Intent(this, act_main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentintent = PendingIntent.getActivity(this, 0, intent, 0);

		
		notif.contentIntent = contentintent;
		

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// NOTIFICATION_ID starts at 1 for each service instance and grows by one per notification.
		mNotificationManager.notify(NOTIFICATION_ID++, notif);
    }
    String ConstructMessage(String OriginalMessage){
    	String[] s = OriginalMessage.split("\\|");
    	// Joins the first four pipe-separated fields with spaces; a line with fewer fields throws,
    	// and HandleMsg catches that.
    	String szReturn = String.format("%s %s %s %s", s[0], s[1], s[2], s[3]);
    	return szReturn;
    }
    /**
     * Adds "\n" after every line, so a non-empty body always ends with a newline and an empty body
     * returns "".
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String szReturn = "";
		try {
			while((line = bufferedReader.readLine()) != null)
				szReturn += line + "\n";
		} finally {
			inputStream.close();
		}
		return szReturn;
	}
	/**
	 * obj[0] must be a map with "what", "UpdateType" and "WinId" entries, which are parsed into
	 * what, arg1 and arg2; obj[1], if present, becomes the payload.
	 */
	private void PutHandleMessage(Object[] obj, long DelayMilis){
		Map<String, Object> Header = (Map<String, Object>)obj[0];
		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(Header.get("what").toString());
		msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
		msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
		if (obj.length > 1)
			msg.obj = obj[1];
		// A delay of 0 sends at once; any other value queues the message for that many
		// milliseconds.
		if (DelayMilis == 0)
			handler.sendMessage(msg);
		else
			handler.sendMessageDelayed(msg, DelayMilis);}
 
}
