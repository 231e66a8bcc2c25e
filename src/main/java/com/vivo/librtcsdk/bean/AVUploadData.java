package com.vivo.librtcsdk.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Body of the AV stats upload: the session's ids and the engine's stats entries as they came.
 */
public class AVUploadData {
    private String vaid;
    private String connectionId;
    private String bizName;
    private String terminalType;
    private List<DataBean> data;

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One stats entry, every field kept. */
    public static class DataBean extends HashMap<String, Object> {
    }
}
