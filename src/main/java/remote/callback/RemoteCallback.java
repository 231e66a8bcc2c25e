/*
 * Receiving side of a binder callback that carries one optional Bundle under the descriptor
 * android.os.IRemoteCallback. Stub answers interface queries itself, turns transaction 1 into
 * onResult, and leaves every other code to Binder.
 */
package remote.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCallback
        extends IInterface
{
    public abstract void onResult(Bundle result)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements RemoteCallback
    {
        public Stub()
        {
            attachInterface(this, "android.os.IRemoteCallback");
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            if (code != 1)
            {
                // INTERFACE_TRANSACTION
                if (code != 1598968902)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("android.os.IRemoteCallback");
                return true;
            }
            data.enforceInterface("android.os.IRemoteCallback");
            Bundle result;
            // A zero flag means the sender passed null; otherwise the Bundle follows in the
            // parcel.
            if (data.readInt() != 0)
            {
                result = Bundle.CREATOR.createFromParcel(data);
            }
            else
            {
                result = null;
            }
            onResult(result);
            return true;
        }
    }
}
