/*
 * Outcomes of a send: success, a general error, or a send budget that is not enough.
 */
package rtc.callback;

public enum SendResultCode {

    SUCCESS,

    NORMAL_ERROR,

    SEND_BUDGET_NOT_ENOUGH
}
