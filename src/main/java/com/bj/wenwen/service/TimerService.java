/*
 * Binds to GuardService with BIND_IMPORTANT when started and returns a bare ProcessConnection
 * binder to whoever binds this service. The shared mServiceConnection reacts to the partner's
 * disconnect by starting it and binding it again, and onDestroy releases that binding.
 */
package com.bj.wenwen.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bj.wenwen.ProcessConnection;

/**
 * Partner of GuardService: each binds the other and starts it again when its process dies.
 */
public class TimerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);
        // START_STICKY asks the system to recreate the service after its process is killed. That
        // runs onStartCommand again and restores the binding.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new empty subclass of ProcessConnection.Stub, with none of its methods
        // overridden here.
        return new ProcessConnection.Stub(){};
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Nothing happens on connect; only loss of the connection is acted on.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        // GuardService's process died: start and bind it again.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            startService(new Intent(TimerService.this, GuardService.class));
            bindService(new Intent(TimerService.this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);
        }
    };
}
