package com.vivo.upgradelibrary.network;

/**
 * Protocol facts of the query requests.
 */
public class NetRequestParams {
    /** Client source ("cs") of the system update query. */
    public static final String SYSTEM_UPDATE_SOURCE = "0";
    /** Picture type ("pictype") the system update answer may use. */
    public static final String SYSTEM_UPDATE_PIC_TYPE = "png";
    /** Protocol version ("pflag") of the system update query. */
    public static final int SYSTEM_UPDATE_PROTOCAL_VERSION = 1;

    /** App update query, protocol 2.0. */
    public static class REQ_PARAM_V2_0 {
    }

    /** System update query, protocol 1.0. */
    public static class SYSTEM_REQ_PARAM_V1_0 {
    }
}
