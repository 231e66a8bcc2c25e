package com.vivo.nat.core.model.dispatcher;

/**
 * 是否注册过的返回对象.
 */
public class IsRegistResponse {
    /** 是否注册过 */
    private Boolean isReg;

    /**
     * Getter for property 'reg'.
     *
     * @return Value for property 'reg'.
     */
    public Boolean getReg() {
        // Boxed Boolean, so an unset flag reads as null rather than false; callers must check for
        // null.
        return isReg;
    }

    /**
     * Setter for property 'reg'.
     *
     * @param isReg Value to set for property 'reg'.
     */
    public void setReg(Boolean isReg) {
        this.isReg = isReg;
    }
}
