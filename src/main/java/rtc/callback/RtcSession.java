/*
 * Process-wide holder, as a single enum constant, for the current connection id, a vaid string and
 * an upload count that starts at 60; RtcSdk.sipAccept reads the connection id from here.
 */
package rtc.callback;

public enum RtcSession {

    INSTANCE;

    public String vaid;

    public String connectionId;

    public int uploadTimes = 60;

    public String getConnectionId() {
        return connectionId;
    }

    public int getUploadTimes() {
        return uploadTimes;
    }

    public String getVaid() {
        return vaid;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }
}
