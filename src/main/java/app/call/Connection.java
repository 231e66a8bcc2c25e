/*
 * Holds the parameters for setting up a call, together with the fluent builder that assembles
 * them. Callers get a Builder from Connection.INSTANCE.newBuilder() and fill the inviter and
 * invitee UserInfo objects it owns. They then apply the setters for the code, device, target and
 * SIP data, and call build(), which hands the builder's current values to DefaultConnection. The
 * resulting Connection keeps the connection code, device number and token, target number, SipInfo
 * and SipKey in final fields. Each non-null check along the way rejects null rather than replacing
 * it, so defaults come only from the builder's field initializers.
 */
package app.call;

import app.remote.info.SipInfo;
import app.remote.info.SipKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract, so instances come from a subclass; DefaultConnection, returned by Builder.build(), is
 * the concrete one.
 */
public abstract class Connection {
    /**
     * Shared factory; each newBuilder() call returns a fresh Builder, so state set on one builder
     * never leaks into another connection.
     */
    public static final Factory INSTANCE = new Factory(null);
    public final String connectionCode;
    public final String deviceNo;
    public final String deviceToken;
    public final SipInfo sipInfo;
    public final SipKey sipKey;
    public final String targetNo;

    public static final class Factory {
        public Factory() {
        }

        public final Builder newBuilder() {
            return new Builder();
        }

        /**
         * The marker argument is ignored and the call just delegates to the no-argument
         * constructor, which is what lets INSTANCE be created with null.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Mutable holder for one party of the call: the fields are public and non-final, so callers
     * fill them after construction, while equals and hashCode compare all three by value.
     */
    public static final class UserInfo {
        public String authToken;
        public String openId;
        public String phoneNumber;

        public UserInfo(String phoneNumber, String openId, String authToken) {
            Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
            Intrinsics.checkNotNullParameter(openId, "openId");
            Intrinsics.checkNotNullParameter(authToken, "authToken");
            this.phoneNumber = phoneNumber;
            this.openId = openId;
            this.authToken = authToken;
        }

        /**
         * The bit mask in i picks which arguments are replaced by empty strings: bit 1
         * phoneNumber, bit 2 openId, bit 4 authToken. For example i = 5 keeps the given openId and
         * empties the other two, while i = 7, as used in this file, empties all three, so the null
         * arguments never reach the non-null checks.
         */
        public UserInfo(String phoneNumber, String openId, String authToken, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? "" : phoneNumber, (i & 2) != 0 ? "" : openId, (i & 4) != 0 ? "" : authToken);
        }

        public UserInfo() {
            this(null, null, null, 7, null);
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) other;
                    // Equal only when phone number, open id and auth token all match;
                    // Intrinsics.areEqual treats two nulls as equal and otherwise uses
                    // String.equals.
                    if (!Intrinsics.areEqual((Object) this.phoneNumber, (Object) userInfo.phoneNumber) || !Intrinsics.areEqual((Object) this.openId, (Object) userInfo.openId) || !Intrinsics.areEqual((Object) this.authToken, (Object) userInfo.authToken)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String phoneNumberValue = this.phoneNumber;
            int authTokenHash = 0;
            // Combines as (p * 31 + o) * 31 + a, with a null field counting as 0 and int overflow
            // wrapping. For example, field hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026.
            int result = (phoneNumberValue != null ? phoneNumberValue.hashCode() : 0) * 31;
            String openIdValue = this.openId;
            int resultWithOpenId = (result + (openIdValue != null ? openIdValue.hashCode() : 0)) * 31;
            String authTokenValue = this.authToken;
            if (authTokenValue != null) {
                authTokenHash = authTokenValue.hashCode();
            }
            return resultWithOpenId + authTokenHash;
        }

        @Override
        public String toString() {
            return "UserInfo(phoneNumber=" + this.phoneNumber + ", openId=" + this.openId + ", authToken=" + this.authToken + ")";
        }
    }

    /**
     * Owns the two UserInfo objects of a builder; the references are final and have no setters, so
     * callers change inviter and invitee data by writing into the objects the getters return.
     */
    public static abstract class BaseBuilder<T extends Connection> {
        public final UserInfo inviteeInfo = new UserInfo(null, null, null, 7, null);
        public final UserInfo inviterInfo = new UserInfo(null, null, null, 7, null);

        public final UserInfo getInviteeInfo() {
            return this.inviteeInfo;
        }

        public final UserInfo getInviterInfo() {
            return this.inviterInfo;
        }
    }

    /**
     * Concrete Connection returned by Builder.build(); a null for any reference argument fails the
     * non-null checks.
     */
    public static final class DefaultConnection extends Connection {
        public DefaultConnection(UserInfo inviterInfo, UserInfo inviteeInfo, int acceptTimeout, String connectionCode, boolean isVideoOpen, String deviceNo, String deviceToken, String targetNo, SipInfo sipInfo, SipKey sipKey) {
            super(inviterInfo, inviteeInfo, acceptTimeout, connectionCode, isVideoOpen, deviceNo, deviceToken, targetNo, sipInfo, sipKey);
            Intrinsics.checkNotNullParameter(inviterInfo, "inviterInfo");
            Intrinsics.checkNotNullParameter(inviteeInfo, "inviteeInfo");
            Intrinsics.checkNotNullParameter(connectionCode, "connectionCode");
            Intrinsics.checkNotNullParameter(deviceNo, "deviceNo");
            Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
            Intrinsics.checkNotNullParameter(targetNo, "targetNo");
            Intrinsics.checkNotNullParameter(sipInfo, "sipInfo");
            Intrinsics.checkNotNullParameter(sipKey, "sipKey");
        }
    }

    /**
     * Rejects null for every reference argument; the names reported for the first three checks use
     * an m-prefixed form.
     */
    public Connection(UserInfo inviterInfo, UserInfo inviteeInfo, int acceptTimeout, String connectionCode, boolean isVideoOpen, String deviceNo, String deviceToken, String targetNo, SipInfo sipInfo, SipKey sipKey) {
        Intrinsics.checkNotNullParameter(inviterInfo, "mInviterInfo");
        Intrinsics.checkNotNullParameter(inviteeInfo, "mInviteeInfo");
        Intrinsics.checkNotNullParameter(connectionCode, "mConnectionCode");
        Intrinsics.checkNotNullParameter(deviceNo, "deviceNo");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        Intrinsics.checkNotNullParameter(targetNo, "targetNo");
        Intrinsics.checkNotNullParameter(sipInfo, "sipInfo");
        Intrinsics.checkNotNullParameter(sipKey, "sipKey");
        this.connectionCode = connectionCode;
        this.deviceNo = deviceNo;
        this.deviceToken = deviceToken;
        this.targetNo = targetNo;
        this.sipInfo = sipInfo;
        this.sipKey = sipKey;
    }

    public final String getConnectionCode() {
        return this.connectionCode;
    }

    public final String getDeviceNo() {
        return this.deviceNo;
    }

    public final String getDeviceToken() {
        return this.deviceToken;
    }

    public final SipInfo getSipInfo() {
        return this.sipInfo;
    }

    public final SipKey getSipKey() {
        return this.sipKey;
    }

    public final String getTargetNo() {
        return this.targetNo;
    }

    /**
     * Starts from non-null defaults (empty strings, a fresh SipInfo and SipKey, video on,
     * connectionType 0), so build() passes every non-null check even when no setter has been
     * called.
     */
    public static final class Builder extends BaseBuilder<DefaultConnection> {
        public String connectionCode = "";
        public int connectionType;
        public String deviceNo = "";
        public String deviceToken = "";
        public SipInfo sipInfo = new SipInfo();
        public SipKey sipKey = new SipKey();
        public String targetNo = "";
        public boolean video = true;

        /**
         * Reads every field at call time, so repeated calls each reflect the setters applied so
         * far; connectionType fills the acceptTimeout position and video fills isVideoOpen.
         */
        public DefaultConnection build() {
            return new DefaultConnection(getInviterInfo(), getInviteeInfo(), this.connectionType, this.connectionCode, this.video, this.deviceNo, this.deviceToken, this.targetNo, this.sipInfo, this.sipKey);
        }

        /**
         * Like every setter here, rejects null and returns this so calls can be chained.
         */
        public final Builder setConnectionCode(String code) {
            Intrinsics.checkNotNullParameter(code, "code");
            this.connectionCode = code;
            return this;
        }

        public final Builder setDeviceNo(String no) {
            Intrinsics.checkNotNullParameter(no, "no");
            this.deviceNo = no;
            return this;
        }

        public final Builder setDeviceToken(String token) {
            Intrinsics.checkNotNullParameter(token, "token");
            this.deviceToken = token;
            return this;
        }

        /**
         * Stores the given instance itself in place of the default created with the builder.
         */
        public final Builder setSipInfo(SipInfo sipInfo) {
            Intrinsics.checkNotNullParameter(sipInfo, "sipInfo");
            this.sipInfo = sipInfo;
            return this;
        }

        public final Builder setSipKey(SipKey sipKey) {
            Intrinsics.checkNotNullParameter(sipKey, "sipKey");
            this.sipKey = sipKey;
            return this;
        }

        public final Builder setTargetNo(String no) {
            Intrinsics.checkNotNullParameter(no, "no");
            this.targetNo = no;
            return this;
        }
    }
}
