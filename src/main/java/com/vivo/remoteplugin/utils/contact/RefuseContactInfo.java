package com.vivo.remoteplugin.utils.contact;

import kotlin.jvm.internal.Intrinsics;

public final class RefuseContactInfo {
    public String day;
    public int count;
    public String number;

    public RefuseContactInfo() {
    }
    
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("RefuseContactInfo(count=");
        s.append(this.count);
        s.append(", number=");
        s.append(this.number);
        s.append(", day=");
        s.append(this.day);
        s.append(')');
        return s.toString();
    }

    @Override
    public int hashCode() {
        // Same fields as equals, so equal objects hash alike. Example: count 2 with number and day
        // null gives (2*31+0)*31+0 = 1922.
        int i = this.count * 31;
        String str = this.number;
        int hashCode = str != null ? str.hashCode() : 0;
        int i2 = (i + hashCode) * 31;
        String str2 = this.day;
        return i2 + (str2 != null ? str2.hashCode() : 0);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RefuseContactInfo) {
                final RefuseContactInfo refuseContactInfo = (RefuseContactInfo)obj;
                // Either string may be null; null only equals null here. The "^ true" negates the
                // day comparison.
                if (this.count != refuseContactInfo.count || !Intrinsics.areEqual(this.number, refuseContactInfo.number) || Intrinsics.areEqual(this.day, refuseContactInfo.day) ^ true) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }
}
