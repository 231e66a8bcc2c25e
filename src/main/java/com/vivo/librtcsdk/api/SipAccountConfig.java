/*
 * Holds one SIP account's settings as public fields and moves them between Android components
 * through a Parcel. CREATOR rebuilds instances with the Parcel constructor, which must read fields
 * in exactly the order writeToParcel wrote them, because Parcel reads are positional. toString
 * hides the password but prints the other fields as they are.
 */
package com.vivo.librtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipAccountConfig implements Parcelable {
    /**
     * Defaults to "udp" only for the no-argument constructor; the other two constructors overwrite
     * it, possibly with null.
     */
    public String transport = "udp";
    public String userName;
    public String passwd;
    public String domain;
    public String domainProxy;
    public String cipherKey;
    public String iv;
    public String aad;
    /**
     * Boxed so it can hold null; it starts as false, but unparceling a 0 byte sets it to null.
     */
    public Boolean isCaller = false;
    public String rtpProxy;
    public String stunAddr;
    public String aesVersion;

    public String getAad() {
        return aad;
    }

    public String getAesVersion() {
        return aesVersion;
    }

    public String getCipherKey() {
        return cipherKey;
    }

    public String getIv() {
        return iv;
    }

    public String getRtpProxy() {
        return rtpProxy;
    }


    public String getDomain() {
        return domain;
    }

    public String getDomainProxy() {
        return domainProxy;
    }


    public String getPasswd() {
        return passwd;
    }

    public String getTransport() {
        return transport;
    }

    public String getUserName() {
        return userName;
    }

    public String getStunAddr() {return stunAddr;}

    @Override
    public String toString() {
        // A set password prints as ****** and an absent one as null, so its length never appears.
        return "SipAccountConfig{" +
                "sipTransport='" + transport + '\'' +
                ", sipUserName='" + userName + '\'' +
                ", sipPasswd='" + (passwd == null ? null : "******") + '\'' +
                ", sipDomain='" + domain + '\'' +
                ", sipDomainProxy='" + domainProxy + '\'' +
                ", cipherKey='" + cipherKey + '\'' +
                ", iv='" + iv + '\'' +
                ", aad='" + aad + '\'' +
                ", isCaller=" + isCaller +
                ", rtpProxy='" + rtpProxy + '\'' +
                ", stunAddr='" + stunAddr + '\'' +
                ", aesVersion='" + aesVersion + '\'' +
                '}';
    }

    public SipAccountConfig(Parcel in) {
        transport = in.readString();
        userName = in.readString();
        passwd = in.readString();
        domain = in.readString();
        domainProxy = in.readString();
        cipherKey = in.readString();
        iv = in.readString();
        aad = in.readString();
        // Decodes the byte from writeToParcel: 0 gives null, 1 gives true, and any other value,
        // including 2, gives false.
        byte tmpIsCaller = in.readByte();
        isCaller = tmpIsCaller == 0 ? null : tmpIsCaller == 1;
        rtpProxy = in.readString();
        stunAddr = in.readString();
        aesVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field, so a new field goes at
        // the same position in both.
        dest.writeString(transport);
        dest.writeString(userName);
        dest.writeString(passwd);
        dest.writeString(domain);
        dest.writeString(domainProxy);
        dest.writeString(cipherKey);
        dest.writeString(iv);
        dest.writeString(aad);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (isCaller == null ? 0 : isCaller ? 1 : 2));
        dest.writeString(rtpProxy);
        dest.writeString(stunAddr);
        dest.writeString(aesVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SipAccountConfig> CREATOR = new Parcelable.Creator<SipAccountConfig>() {
        @Override
        public SipAccountConfig createFromParcel(Parcel in) {
            return new SipAccountConfig(in);
        }

        @Override
        public SipAccountConfig[] newArray(int size) {
            return new SipAccountConfig[size];
        }
    };

    /**
     * Leaves cipherKey, iv, aad, rtpProxy and aesVersion null, and isCaller false.
     */
    public SipAccountConfig(String sipTransport, String sipUserName, String sipPasswd, String sipDomain,
                            String sipDomainProxy, String stunAddr) {
        this.transport = sipTransport;
        this.userName = sipUserName;
        this.passwd = sipPasswd;
        this.domain = sipDomain;
        this.domainProxy = sipDomainProxy;
        this.stunAddr = stunAddr;
    }

    public SipAccountConfig() {

    }
}
