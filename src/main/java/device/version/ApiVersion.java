/*
 * Pairs each constant with an API version number, -1 meaning none; setApiVersion changes the
 * shared constant process-wide and returns it.
 */
package device.version;

/**
 * API版本
 */
public enum ApiVersion {
    API_NULL(-1),
    API_1(1);

    public int apiVersion;

    ApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public ApiVersion setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }
}
