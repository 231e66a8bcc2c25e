package device.version;

/**
 * Cast API level of the ROM's cast service, as VivoCastManager.getSDKVersion() reports it.
 */
public enum ApiVersion {

    API_1(1);

    public final int apiVersion;

    ApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
