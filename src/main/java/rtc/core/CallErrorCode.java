/*
 * Lists the outcome types that signaling and call events report, each with a fixed English
 * description; getDescription turns a type into that text.
 */
package rtc.core;

/**
 * Result types of the signaling and call events, each with its text. SUCCESS must stay first:
 * callers read the ordinal.
 */
public class CallErrorCode {

    public enum CallErrorType {
        SUCCESS("success"),
        ERROR_SIGNALING_INIT_FAILED("the SIP stack could not be created"),
        ERROR_SIGNALING_TRANSPORT("the SIP server could not be reached"),
        ERROR_REGISTER_AUTHENTICATION_FAILED("the SIP server refused the credentials"),
        ERROR_REGISTER_FAILED("the SIP server refused the registration"),
        ERROR_REGISTER_TIMEOUT("the SIP server did not answer the registration"),
        ERROR_CALL_FAILED("the call was refused"),
        ERROR_CALL_TIMEOUT("the call was not answered in time"),
        ERROR_CALL_NOT_FOUND("no call with this job id"),
        ERROR_CONNECTION_WEBRTC_CANDIDATES_TIMED_OUT("the media connection did not come up in time");

        /**
         * Fixed per constant at declaration and shown as readable text beside the type.
         */
        public final String description;

        CallErrorType(String description) {
            this.description = description;
        }
    }

    /**
     * A null type gives an empty string instead of throwing.
     */
    public static String getDescription(CallErrorType type) {
        return type == null ? "" : type.description;
    }
}
