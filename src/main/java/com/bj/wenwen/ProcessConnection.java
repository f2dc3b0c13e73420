package com.bj.wenwen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface with no methods that GuardService and TimerService hand each other, so that
 * each one learns through onServiceDisconnected when the other's process dies.
 */
public interface ProcessConnection extends IInterface {

    abstract class Stub extends Binder implements ProcessConnection {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
