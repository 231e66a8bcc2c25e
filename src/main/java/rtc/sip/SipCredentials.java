/*
 * Holds one account's user name, password and domain for the JAIN SIP digest authentication
 * helper, which reads them through the UserCredentials getters.
 */
package rtc.sip;

import gov.nist.javax.sip.clientauthutils.UserCredentials;

/**
 * Digest credentials for one account; the SIP domain is the server address.
 */
public class SipCredentials implements UserCredentials {
    public final String userName;
    public final String sipDomain;
    public final String password;

    public SipCredentials(String userName, String remoteIp, String password) {
        this.userName = userName;
        // The server address passed in becomes the SIP domain unchanged.
        this.sipDomain = remoteIp;
        this.password = password;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getSipDomain() {
        return sipDomain;
    }
}
