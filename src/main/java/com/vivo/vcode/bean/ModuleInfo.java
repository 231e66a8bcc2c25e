/*
 * Describes one tracked module by id, version code, version name, package name and a type code
 * from the TYPE_ constants, and can be sent across processes as a Parcelable. writeToParcel and
 * the Parcel constructor move the five fields in the same fixed order, and CREATOR uses that order
 * to rebuild instances. Two instances are equal when their module id and version code match,
 * whatever their name, package or type. hashCode is built from the same two fields, so instances
 * can serve as map keys.
 */
package com.vivo.vcode.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * 模块信息的bean
 */
@SuppressWarnings({"NullableProblems"})
@Keep
public class ModuleInfo implements Parcelable {

    public String moduleId;
    public String versionCode;
    public String versionName;
    public String pkgName;
    // One of TYPE_NET to TYPE_KERNEL (1 to 5); neither the setter nor the constructors check the
    // range.
    public int type;
    /**
     * 网络模块
     */
    public final static int TYPE_NET = 1;
    /**
     * 无网模块
     */
    public final static int TYPE_NO_NET = 2;
    /**
     * framework模块
     */
    public final static int TYPE_FRAMEWORK = 3;
    /**
     * native层模块
     */
    public final static int TYPE_NATIVE = 4;
    /**
     * kernel层模块
     */
    public final static int TYPE_KERNEL = 5;


    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    /**
     * 空构造器
     */
    public ModuleInfo() {

    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel parcel) {
            return new ModuleInfo(parcel);
        }

        @Override
        public ModuleInfo[] newArray(int i) {
            return new ModuleInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order here must match the reads in the Parcel constructor. Adding or reordering a
        // field means changing both together, or the reads shift onto the wrong values.
        parcel.writeString(moduleId);
        parcel.writeString(versionCode);
        parcel.writeString(versionName);
        parcel.writeString(pkgName);
        parcel.writeInt(type);
    }

    // Reads in exactly the order that writeToParcel wrote.
    public ModuleInfo(Parcel parcel) {
        moduleId = parcel.readString();
        versionCode = parcel.readString();
        versionName = parcel.readString();
        pkgName = parcel.readString();
        type = parcel.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleInfo) {
            ModuleInfo other = (ModuleInfo) obj;
            // TextUtils.equals treats two nulls as equal, so two modules with null ids and the
            // same version code match.
            return TextUtils.equals(moduleId, other.moduleId)
                    && TextUtils.equals(versionCode, other.versionCode);
        } else {
            // For any other type, or null, this is Object identity, which gives false.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Null fields count as 0. For example, a null id with version code "1" gives 31 * 0 +
        // "1".hashCode() = 49.
        return 31 * (moduleId == null ? 0 : moduleId.hashCode())
                + (versionCode == null ? 0 : versionCode.hashCode());
    }

    @Override
    public String toString() {
        return "ModuleInfo[" +
                "moduleId = " + moduleId +
                ", vc = " + versionCode +
                ", vn = " + versionName +
                ", pkgName = " + pkgName +
                ", type = " + type;
    }
}
