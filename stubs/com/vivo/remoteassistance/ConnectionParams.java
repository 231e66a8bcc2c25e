package com.vivo.remoteassistance;

/** Stand-in for the VNC viewer's connection settings (the viewer is not in the tree): only the id is set. */
public class ConnectionParams {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
