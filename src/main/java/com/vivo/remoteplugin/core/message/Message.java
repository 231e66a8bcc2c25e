/*
 * Defines a family of message objects, each with a string id, a fixed numeric type, a mutable
 * subtype and an optional key–value parameter map. There is one nested subclass per type: Info 1,
 * Touch 2 by default, KeyEvent 3, Draw 4, Cmd 5, Notify 6 and Verify 100. Every subclass builds
 * through the masked constructor, which stamps the id with the milliseconds since boot. Callers
 * fill parameters through the overloaded params methods, which write only when the subclass
 * created a map. Touch and Draw fill x, y and a subtype from a MotionEvent.
 */
package com.vivo.remoteplugin.core.message;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

@Keep
public abstract class Message {

    /**
     * Defaults to the decimal string of SystemClock.elapsedRealtime() at construction, so two
     * messages built in the same millisecond get the same id; setId rejects null.
     */
    public String id;
    public final int type;
    public int subtype;
    /**
     * Null for KeyEvent, Notify and Verify, so every params overload silently does nothing on
     * those messages.
     */
    public final Map<String, Object> params;

    public final String getId() {
        return this.id;
    }

    public final Map<String, Object> getParams() {
        return this.params;
    }

    public final int getSubtype() {
        return this.subtype;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * A repeated key overwrites the earlier value, since this is a plain put into the map.
     */
    public final void params(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        Map<String, Object> map = this.params;
        if (map != null) {
            map.put(key, value);
        }
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }

    public final void setSubtype(int i) {
        this.subtype = i;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": [id: " + this.id + ", type: " + this.type + ", subtype: " + this.subtype + ", params: " + this.params + "]";
    }

    /**
     * Mask bit 1 replaces str with the elapsed-time id, bit 4 forces subtype 0 and bit 8 forces a
     * null map; bit 2 is not checked, so the type always comes from i. Example: mask 9 (1|8) keeps
     * the given subtype, stamps the id and drops the map.
     */
    public /* synthetic */ Message(String str, int i, int i2, Map map, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        this(((i3 & 1) != 0 ? String.valueOf(SystemClock.elapsedRealtime()) : str), i, (i3 & 4) != 0 ? 0 : i2, (i3 & 8) != 0 ? null : map);
    }

    @Keep
    public static final class Info extends Message {
        public Info() {
            super((String) null, 1, 0, (Map) new HashMap(), 5, (DefaultConstructorMarker) null);
        }
    }

    /*
     * Touch event Message; the type defaults to 2 when not given
     * */
    @Keep
    public static class Touch extends Message {
        /**
         * The type comes from motion rather than a fixed value, which is how Draw reuses this with
         * 4; the map starts with capacity 2 for the x and y entries that updateMotionEvent writes.
         */
        public Touch(MotionEvent motionEvent, int motion) {
            super((String) null, motion, 0, (Map) new HashMap(2), 5, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
            updateMotionEvent(motionEvent);
        }

        /**
         * Mask bit 2 substitutes the default type 2 for motion.
         */
        public /* synthetic */ Touch(MotionEvent motionEvent, int motion, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(motionEvent, (i & 2) != 0 ? 2 : motion);
        }

        /**
         * Maps ACTION_DOWN (0) to 1, ACTION_MOVE (2) to 2 and ACTION_UP (1) to 3; any other raw
         * action becomes action + 1, e.g. ACTION_CANCEL (3) gives 4. getAction is not masked, so
         * pointer-index bits stay in the value.
         */
        private final int extractMotionEventType(MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if (action == 0) {
                return 1;
            }
            if (action == 1) {
                return 3;
            }
            return action == 2 ? 2 : action + 1;
        }

        /**
         * Can be called again to reuse the message for a later event: the subtype is overwritten
         * and the x and y entries are replaced with strings of the view-relative float
         * coordinates.
         */
        public final void updateMotionEvent(MotionEvent motionEvent) {
            Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
            setSubtype(extractMotionEventType(motionEvent));
            params("x", String.valueOf(motionEvent.getX()));
            params("y", String.valueOf(motionEvent.getY()));
        }
    }

    @Keep
    public static final class KeyEvent extends Message {
        public KeyEvent(int keyCode) {
            // The key code travels as the subtype, and mask 9 leaves params null.
            super((String) null, 3, keyCode, (Map) null, 9, (DefaultConstructorMarker) null);
        }
    }

    /*
     * Draw event, a Touch message sent with type 4
     * */
    @Keep
    public static final class Draw extends Touch {
        public Draw(MotionEvent motionEvent) {
            super(motionEvent, 4);
            Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        }
    }

    @Keep
    public static final class Cmd extends Message {
        public Cmd(int subtype) {
            // Mask 1 keeps the given subtype and a fresh map, so params written on a command are
            // kept.
            super((String) null, 5, subtype, (Map) new HashMap(), 1, (DefaultConstructorMarker) null);
        }
    }

    @Keep
    public static final class Notify extends Message {
        public Notify() {
            // Mask 13 gives subtype 0 and no map, so a Notify carries only its id and type.
            super((String) null, 6, 0, (Map) null, 13, (DefaultConstructorMarker) null);
        }
    }

    @Keep
    public static final class Verify extends Message {
        /**
         * Held outside params, so they do not appear in toString and change only through the
         * setters.
         */
        public String assistCode;
        public boolean verifySuccess;

        public final String getAssistCode() {
            return this.assistCode;
        }

        public final boolean getVerifySuccess() {
            return this.verifySuccess;
        }

        public final void setAssistCode(String str) {
            this.assistCode = str;
        }

        public final void setVerifySuccess(boolean z) {
            this.verifySuccess = z;
        }

        public Verify(int i) {
            // The argument becomes the subtype, and mask 9 leaves params null.
            super((String) null, 100, i, (Map) null, 9, (DefaultConstructorMarker) null);
        }
    }

    /**
     * Stores all four values as given; the map is held by reference, not copied.
     */
    public Message(String str, int i, int i2, Map<String, Object> map) {
        this.id = str;
        this.type = i;
        this.subtype = i2;
        this.params = map;
    }

    /**
     * Follows the same null-map rule as the String overload and boxes the int before storing it.
     */
    public final void params(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "key");
        Map<String, Object> map = this.params;
        if (map != null) {
            map.put(str, Integer.valueOf(i));
        }
    }

    public final void params(String str, long j) {
        Intrinsics.checkNotNullParameter(str, "key");
        Map<String, Object> map = this.params;
        if (map != null) {
            map.put(str, Long.valueOf(j));
        }
    }

    public final void params(String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "key");
        Map<String, Object> map = this.params;
        if (map != null) {
            map.put(str, Boolean.valueOf(z));
        }
    }
}
