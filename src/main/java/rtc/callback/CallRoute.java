package rtc.callback;

public class CallRoute {
    public int direction;
    public String sipFrom;
    public String sipTo;

    public CallRoute(int direction, String sipFromUri, String sipToUri) {
        this.direction = direction;
        this.sipFrom = sipFromUri;
        this.sipTo = sipToUri;
    }

    public int getDirection() {
        return this.direction;
    }

    public String getSipFrom() {
        return this.sipFrom;
    }

    public String getSipTo() {
        return this.sipTo;
    }

    /** The route mode is the direction. */
    public int getRouteMode() {
        return this.direction;
    }

    /** This side's end of the route: the To address. */
    public String getLocalHole() {
        return this.sipTo;
    }

    /** The peer's end of the route: the From address. */
    public String getRemoteHole() {
        return this.sipFrom;
    }

    /**
     * The printed label differs from the class name, so search logs for the label used here.
     */
    public String toString() {
        return "VivoHole{direction=" + this.direction + ", sipFrom='" + this.sipFrom + '\'' + ", sipTo='" + this.sipTo + '\'' + '}';
    }
}
