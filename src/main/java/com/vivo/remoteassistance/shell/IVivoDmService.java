/*
 * Binder interface for running shell commands in another process. Transaction codes 1 to 3 pair
 * with the three methods by name, and descriptor is the interface token.
 */
package com.vivo.remoteassistance.shell;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoDmService extends IInterface {
    public static final String descriptor = "IVivoDmService";
    static final int RUN_SHELL_TRANSACTION = 1;
    static final int RUN_SHELL_FILE_TRANSACTION = 2;
    static final int RUN_SHELL_WITH_RESULT_TRANSACTION = 3;

    int runShell(String cmd) throws RemoteException;

    int runShellFile(String cmd) throws RemoteException;

    String runShellWithResult(String cmd) throws RemoteException;
}
