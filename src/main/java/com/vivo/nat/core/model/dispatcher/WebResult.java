package com.vivo.nat.core.model.dispatcher;

/** The dispatcher's reply envelope: a status and the encrypted result. */
public class WebResult {
    private boolean status;
    private Object result;

    public boolean isStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
