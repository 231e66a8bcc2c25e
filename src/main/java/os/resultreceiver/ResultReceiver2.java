/*
 * Binder interface that delivers a result code and an optional Bundle under the descriptor
 * android.support.v4.os.IResultReceiver. Stub is the receiving side: it unpacks transaction 1 and
 * calls onReceiveResult. Proxy2 is the sending side: it writes the same parcel layout and sends it
 * one-way through the remote binder. asInterface returns the local object for a same-process
 * binder and wraps any other binder in a Proxy2.
 */
package os.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiver2
        extends IInterface
{
    public abstract void onReceiveResult(int resultCode, Bundle resultData)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements ResultReceiver2
    {
        public Stub()
        {
            // Registering under this descriptor lets queryLocalInterface hand this object back to
            // callers in the same process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder gives null; a same-process implementation is returned directly, which
         * skips marshalling.
         */
        public static ResultReceiver2 asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if ((localInterface != null) && ((localInterface instanceof ResultReceiver2)))
                return (ResultReceiver2)localInterface;
            return new Proxy2(binder);
        }

        public static ResultReceiver2 getDefaultImpl()
        {
            return Proxy2.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Only transaction 1 carries a result; the interface query is answered with the
            // descriptor, and any other code goes to Binder.
            if (code != 1)
            {
                // INTERFACE_TRANSACTION
                if (code != 1598968902)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            data.enforceInterface("android.support.v4.os.IResultReceiver");
            int resultCode = data.readInt();
            Bundle resultData;
            // A nonzero flag means a Bundle follows and zero means null, which matches the layout
            // Proxy2 writes.
            if (data.readInt() != 0) {
                resultData = Bundle.CREATOR.createFromParcel(data);
            } else {
                resultData = null;
            }
            onReceiveResult(resultCode, resultData);
            return true;
        }

        public static class Proxy2
                implements ResultReceiver2
        {
            /**
             * Used only when transact reports that the call was not handled.
             */
            public static ResultReceiver2 sDefaultImpl;
            public IBinder mRemote;

            public Proxy2(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public void onReceiveResult(int resultCode, Bundle resultData)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null)
                    {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the call does not
                    // wait for the receiver.
                    boolean handled = this.mRemote.transact(1, data, null, 1);
                    if ((!handled) && (ResultReceiver2.Stub.getDefaultImpl() != null))
                    {
                        ResultReceiver2.Stub.getDefaultImpl().onReceiveResult(resultCode, resultData);
                        return;
                    }
                    return;
                }
                finally
                {
                    // Recycled on every path, including when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
