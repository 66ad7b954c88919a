/*
 * Reads a single string from a remote binder service through a raw Parcel transaction, using a
 * descriptor from ConfigStrings as the interface token.
 */
package com.brinomex.privates.push.oth.analytics;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class AdvertisingIdProxy implements IInterface {
    public IBinder remote;
    public String descriptor;

    public AdvertisingIdProxy(IBinder remote) {
        this.remote = remote;
        // The descriptor is written as the interface token at the start of every request parcel.
        this.descriptor = ConfigStrings.advertisingIdDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Sends FIRST_CALL_TRANSACTION to the remote binder and reads one string back. Any failure
     * returns an empty string instead of throwing.
     */
    public String getAdvertisingId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.descriptor);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, so a
            // remote failure lands in the catch block and yields an empty string.
            reply.readException();
            return reply.readString();
        } catch (Throwable th) {
            Logger2.error("ZuiAdvertisingInterface", "get Ids-o error: " + th.getMessage());
            return "";
        } finally {
            // Both parcels come from the shared Parcel pool and go back to it here, whether the
            // call returned or threw.
            reply.recycle();
            data.recycle();
        }
    }
}
