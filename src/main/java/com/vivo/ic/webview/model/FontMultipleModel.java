/*
 * Plain holder for font scaling settings: three float ratios (app, maximum, system) and an enable
 * flag, each a public field that also has a getter and a setter, with no checks on the values.
 */
package com.vivo.ic.webview.model;

/**
 * Description: 跟字号相关的配置数据
 */
public class FontMultipleModel {
    public float appFontScaleRatio;
    public float maxFontScaleRatio;
    public float sysFontScaleRatio;
    /**
     * Defaults to false, so a new instance reads as disabled until setEnable(true) is called.
     */
    public boolean enable;

    public float getAppFontScaleRatio() {
        return appFontScaleRatio;
    }

    public float getMaxFontScaleRatio() {
        return maxFontScaleRatio;
    }

    public float getSysFontScaleRatio() {
        return sysFontScaleRatio;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAppFontScaleRatio(float appFontScaleRatio) {
        this.appFontScaleRatio = appFontScaleRatio;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMaxFontScaleRatio(float maxFontScaleRatio) {
        this.maxFontScaleRatio = maxFontScaleRatio;
    }

    public void setSysFontScaleRatio(float sysFontScaleRatio) {
        this.sysFontScaleRatio = sysFontScaleRatio;
    }
}
