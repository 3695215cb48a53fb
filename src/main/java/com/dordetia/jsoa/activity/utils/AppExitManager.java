/*
 * A process-wide singleton that records open activities and messenger clients so the whole app can
 * be torn down at once. exitApp finishes every recorded activity, clears the list, unbinds each
 * client, switches GPS off, clears its settings and releases the SIP event dispatcher, in that
 * order.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Activity;
import android.content.Context;

import com.dordetia.jsoa.framework.MessengerClientBase;
import com.dordetia.jsoa.gps.GPSMessengerService;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.utils.SipEventDispatcher;

import java.util.LinkedList;
import java.util.List;

public class AppExitManager {

	private static AppExitManager instance;

	private static String tag = "ObjectFactory";

	private List<MessengerClientBase> messengerClients = null; 

	private List<Activity> activities = null;
	
	private Context context = null;
	
	private AppExitManager() {
		activities = new LinkedList<Activity>();
		messengerClients = new LinkedList<MessengerClientBase>();
	}

	/**
	 * Lazily created with no locking, so the first call is expected on a single thread, such as
	 * the main thread.
	 */
	public static AppExitManager getInstance() {
		if (instance == null) {
			instance = new AppExitManager();
		}
		return instance;
	}

	/**
	 * Skips an activity already in the list, so registering the same activity twice leaves one
	 * entry.
	 */
	public void addActivity(Activity activity) {
		if (activities !=null && activities.size() > 0) {
			if (activities.contains(activity) == false) {
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		if (activities !=null && activities.size() > 0) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		}
	}
	
	private void unbindAllServices() {
		if (messengerClients !=null && messengerClients.size() > 0) {
			for (MessengerClientBase client : messengerClients) {
				// Each client is unbound once, and the list is then emptied, so a second exit
				// unbinds nothing.
				client.doUnbindService();
			}
		}
		messengerClients.clear();
	}

	/**
	 * The context argument drives the GPS calls; the context field is not used here.
	 */
	public void exitApp(Context context) {
			if (activities !=null && activities.size() > 0) {
				for (Activity activity : activities) {
					DordetiaLog.v(tag, "finish activity:" + activity.getLocalClassName());
					activity.finish();
				}
			}
			// Clearing after the loop drops references to the finished activities, so a later exit
			// does not finish them again.
			activities.clear();

			unbindAllServices();

			GPSMessengerService.getInstance().switchOffGps(context);

			GPSMessengerService.cleanGpsSettingOption(context);

			SipEventDispatcher.getInstance().release();
			
			DordetiaLog.v(tag, "gps service change to close when exit");
	}
}
