package app.message;

import android.content.Context;

import java.io.Serializable;

import app.call.Connection;

/**
 * A payload that turns into the parameters of a connection; every payload must be Serializable.
 */
public interface Payload extends Serializable {
    Connection generateConnectParams(Context context);
}
