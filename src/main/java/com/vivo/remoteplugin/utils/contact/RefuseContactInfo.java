/*
 * Mutable value holder of a number, a day and a count, with equality, hashing and a string form
 * built over all three fields.
 */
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
        StringBuilder sb = new StringBuilder("RefuseContactInfo(count=");
        sb.append(this.count);
        sb.append(", number=");
        sb.append(this.number);
        sb.append(", day=");
        sb.append(this.day);
        sb.append(')');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Example: count 2 with a null number and a null day gives (62 + 0) * 31 + 0 = 1922.
        // Changing a field after storing the object in a hash set moves it to another bucket.
        int countTerm = this.count * 31;
        String number = this.number;
        int hashCode = number != null ? number.hashCode() : 0;
        int partialHash = (countTerm + hashCode) * 31;
        String day = this.day;
        return partialHash + (day != null ? day.hashCode() : 0);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RefuseContactInfo) {
                final RefuseContactInfo refuseContactInfo = (RefuseContactInfo)obj;
                // All three fields are compared null-safely; the trailing ^ true negates the day
                // match, so differing days return false.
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
