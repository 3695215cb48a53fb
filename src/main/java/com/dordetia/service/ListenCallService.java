package com.dordetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started with the application (MyApplication.onCreate) and stopped in
 * shutdownApp. While it runs the process keeps service priority, so incoming calls are still taken
 * while no screen is shown; the system restarts it if it is killed.
 */
public class ListenCallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
