/*
 * Models a call's lifecycle as state classes, each carrying an integer code that also defines
 * their order. compareTo looks only at these codes: Idle 0, Connecting 1000, Waiting 2000,
 * OperateStatus 3000, Connected 4000, Error 9999 and Finish 10000. This lets a state be tested as
 * earlier or later than another. States without data are offered as INSTANCE singletons and keep
 * identity equality, while Waiting, OperateStatus and Error compare by their payload in equals and
 * hashCode.
 */
package app.call;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConnectionState implements Comparable<ConnectionState> {
    public int code;

    public ConnectionState(int code) {
        this.code = code;
    }

    public ConnectionState(int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(i);
    }

    /**
     * Ignores payload fields: Waiting(1) and Waiting(2) both have code 2000 and compare as 0, and
     * Error(5) sorts before Finish because 9999 < 10000. Intrinsics.compare returns -1, 0 or 1.
     */
    @Override
    public int compareTo(ConnectionState other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return Intrinsics.compare(this.code, other.code);
    }

    /**
     * No equals override, so a separately constructed Idle is not equal to INSTANCE, although
     * compareTo between them returns 0.
     */
    public static final class Idle extends ConnectionState {
        public static final Idle INSTANCE = new Idle();

        public Idle() {
            super(0, null);
        }

        @Override
        public String toString() {
            return "Idle";
        }
    }

    public static final class Connecting extends ConnectionState {
        public static final Connecting INSTANCE = new Connecting();

        public Connecting() {
            super(1000, null);
        }

        @Override
        public String toString() {
            return "Connecting";
        }
    }

    public static final class Connected extends ConnectionState {
        public static final Connected INSTANCE = new Connected();

        public Connected() {
            super(4000, null);
        }

        @Override
        public String toString() {
            return "Connected";
        }
    }

    /**
     * Code 3000 orders it after Waiting and before Connected; status takes part in equals,
     * hashCode and toString but not in ordering.
     */
    public static final class OperateStatus extends ConnectionState {
        public final boolean status;

        public OperateStatus(boolean status) {
            super(3000, null);
            this.status = status;
        }

        public final boolean getStatus() {
            return this.status;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof OperateStatus) {
                    OperateStatus operateStatus = (OperateStatus) other;
                    if (this.status == operateStatus.status) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Maps true to 1 and false to 0, consistent with equals, which looks only at status.
            int value = this.status ? 1 : 0;
            if (value != 0) {
                return 1;
            }
            return value;
        }

        @Override
        public String toString() {
            return "OperateStatus(status=" + this.status + ")";
        }
    }

    /**
     * Code 2000 places it between Connecting and OperateStatus; type takes part in equals,
     * hashCode and toString but not in ordering.
     */
    public static final class Waiting extends ConnectionState {
        public final int type;

        static {
            new Companion(null);
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        public Waiting(int type) {
            super(2000, null);
            this.type = type;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Waiting) {
                    Waiting waiting = (Waiting) other;
                    if (this.type == waiting.type) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.type;
        }

        @Override
        public String toString() {
            return "Waiting(type=" + this.type + ")";
        }
    }

    /**
     * Has the highest code, 10000, so it compares greater than every other state in this file.
     */
    public static final class Finish extends ConnectionState {
        public static final Finish INSTANCE = new Finish();

        public Finish() {
            super(10000, null);
        }

        @Override
        public String toString() {
            return "Finish";
        }
    }

    /**
     * Code 9999 sorts every error after Connected and before Finish; hashCode returns errorType
     * directly, so Error(3).hashCode() is 3.
     */
    public static final class Error extends ConnectionState {
        public final int errorType;

        static {
            new Companion(null);
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        public Error(int errorType) {
            super(9999, null);
            this.errorType = errorType;
        }

        public final int getErrorType() {
            return this.errorType;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Error) {
                    Error error = (Error) other;
                    if (this.errorType == error.errorType) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.errorType;
        }

        @Override
        public String toString() {
            return "Error(errorType=" + this.errorType + ")";
        }
    }
}
