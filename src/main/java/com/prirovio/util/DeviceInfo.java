/*
 * Reads the advertising identifier from Google Play services by binding to its identifier service
 * and talking to the returned binder directly. getAdvertisingInfo checks the thread and that the
 * Play Store package exists, then binds using an AdIdServiceConnection. That connection hands the
 * binder over through a one-slot queue, and AdIdServiceProxy runs two parcel transactions on it.
 * The service is unbound before the method returns or throws. The call blocks its thread, so it
 * must run off the main thread.
 */
package com.prirovio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Device info
 */
public final class DeviceInfo {


    public static AdvertisingInfo getAdvertisingInfo(Context context)
            throws PackageManager.NameNotFoundException,
            RemoteException,
            IOException,
            InterruptedException {
        // Binding callbacks arrive on the main thread, so waiting for the binder there would never
        // finish; this guard fails fast instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            // getPackageInfo throws NameNotFoundException when the Play Store package is absent;
            // it is logged and rethrown unchanged.
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            AppUtils.logError(" ", e);
            throw e;
        }
        AdIdServiceConnection connection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // If bindService returns false, nothing is bound, so no unbind is needed before the
        // IOException.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {

            try {
                // awaitBinder waits with no time limit for onServiceConnected to queue the binder.
                AdIdServiceProxy service = new AdIdServiceProxy(connection.awaitBinder());
                return new AdvertisingInfo(
                        service.fetchAdvertisingId(),
                        service.fetchLimitAdTracking(true)
                );
            } catch (Exception e) {
                AppUtils.logError(" ", e);
                throw e;
            } finally {
                // Runs on both success and failure, so the binding never outlives this call.
                context.unbindService(connection);
            }

        } else {
            throw new IOException("Google Play connection failed");
        }
    }

    private static final class AdIdServiceConnection implements ServiceConnection {


        /**
         * Capacity 1 holds the single binder passed from the callback thread to the thread waiting
         * in awaitBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
        boolean connected = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // An interruption while queuing is ignored, leaving the waiting thread blocked.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }


        /**
         * The connected flag makes the connection single-use. A second call throws
         * IllegalStateException, because the queue only ever receives one binder and a second take
         * would wait forever.
         */
        public IBinder awaitBinder() throws InterruptedException {

            if (connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }
    }

    private static final class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        /**
         * Writes the service's interface token, sends transaction 1, and lets readException
         * rethrow any error raised by the service. It then reads the reply as a string; both
         * parcels are recycled in the finally block.
         */
        public String fetchAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String advertisingId;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return advertisingId;
        }

        /**
         * Sends the flag as int 1 or 0 with transaction 2 and reads back an int, where any
         * non-zero value means true.
         */
        public boolean fetchLimitAdTracking(boolean enabled) throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(enabled ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    /**
     * An immutable pair of results; its constructor is package-private, so it is created only
     * inside this package.
     */
    public static final class AdvertisingInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTrackingEnabled;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }

}
