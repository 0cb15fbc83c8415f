/*
 * Reads the advertising id by binding to the Google Play services service by action and package.
 * It then waits on a latch until onServiceConnected hands over the binder, sends one raw binder
 * transaction and reads the id string from the reply, and finally unbinds. The connection object
 * is the only state that is shared. The main thread writes the binder into it and counts down the
 * latch, while the calling thread waits in getBinder. Because unbinding sits in a finally block,
 * it runs whether the id is read, the wait times out or the transaction throws.
 */
package io.solrovel.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-ID service over its binder.
 * It blocks until the service answers, so it must not run on the main thread.
 */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Throws when the service can't be bound or hands no binder within Constants.TIMEOUT seconds.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws IOException, InterruptedException, RemoteException {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        // A false result means no service matched the intent, so nothing is bound and there is
        // nothing to unbind before throwing.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Advertising id service not found");
        }
        try {
            return new AdInfo(getId(connection.getBinder()));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String getId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must equal the descriptor that the service enforces; if it
            // differs, the remote side rejects the call.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the id string is
            // read, so a failed call never returns a value.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static final class AdvertisingConnection implements ServiceConnection {
        /**
         * A count of 1 means the first onServiceConnected call releases the waiting thread; any
         * later call only overwrites the binder.
         */
        private final CountDownLatch connected = new CountDownLatch(1);
        private volatile IBinder binder = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws IOException, InterruptedException {
            // The latch can open while the binder is null, as when a bound service supplies none,
            // so both conditions are checked; either one failing gives an IOException.
            if (!connected.await(Constants.TIMEOUT, TimeUnit.SECONDS) || binder == null) {
                throw new IOException("Advertising id service gave no binder");
            }
            return binder;
        }
    }
}
