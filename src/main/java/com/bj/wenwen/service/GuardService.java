/*
 * Keeps TimerService bound and running: start commands bind to it with BIND_IMPORTANT, and if that
 * connection is lost the callback starts TimerService and binds again through the same connection
 * object. onBind returns a ProcessConnection stub with nothing added, so other components can bind
 * to this service as well.
 */
package com.bj.wenwen.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bj.wenwen.ProcessConnection;

public class GuardService extends Service {

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        bindService(new Intent(this,TimerService.class),mServiceConnection,Context.BIND_IMPORTANT);
        // START_STICKY, so the system recreates this service after killing it. Every start
        // command binds to TimerService again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unbind releases every binding made with this connection.
        unbindService(mServiceConnection);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ProcessConnection.Stub(){};
    }

    private ServiceConnection mServiceConnection=new ServiceConnection() {
        // Nothing to do on connect; only a lost connection is handled.
        @Override
        public void onServiceConnected( ComponentName componentName, IBinder iBinder) {

        }

        // Android calls this when TimerService's process ends unexpectedly; starting it before
        // rebinding keeps it running even after this binding goes away.
        @Override
        public void onServiceDisconnected( ComponentName componentName) {

            //启动被绑定的service
            startService( new Intent(GuardService.this,TimerService.class));
            //绑定被绑定的service
            bindService(new Intent(GuardService.this,TimerService.class), mServiceConnection, Context.BIND_IMPORTANT);

        }
    };
}
