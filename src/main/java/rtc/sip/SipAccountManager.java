/*
 * Supplies fixed SIP authentication credentials to the JAIN SIP client authentication helper.
 * Every challenge, whatever its realm or transaction, gets the same user name, remote IP and
 * password, built fresh from the current field values.
 */
package rtc.sip;

import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import javax.sip.ClientTransaction;

/**
 * SIP 鉴权账户管理
 */
public class SipAccountManager implements AccountManager {

    public String userName;
    public String password;
    public String remoteIp;

    public SipAccountManager(String user, String remoteIp, String password) {
        this.userName = user;
        this.password = password;
        this.remoteIp = remoteIp;
    }

    @Override
    public UserCredentials getCredentials(ClientTransaction challengedTransaction, String realm) {
        return new SipCredentials(userName, remoteIp, password);
    }

    @Override
    public String toString() {
        // The password is printed masked, or as null when none is set.
        return "SipAccountManagerImpl{" +
                "mUserName='" + userName + '\'' +
                ", mPassword='" + (password == null ? null : "******") + '\'' +
                ", mRemoteIp='" + remoteIp + '\'' +
                '}';
    }
}
