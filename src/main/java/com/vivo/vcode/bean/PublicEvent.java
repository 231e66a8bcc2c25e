/*
 * Builds a common tracking event for a module: an event id plus a string map of params. One
 * constructor derives the params from a UI control, recording the current page from PageTracker,
 * the control type and the control's visible content. The other constructor takes a prepared map.
 * Both add an is_new flag from SystemUtil.isNewUser when the event id matches one of the module's
 * lifecycle event ids from CommonEventUtil.
 */
package com.vivo.vcode.bean;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点公共事件类
 */
@Keep
public class PublicEvent {

    public String mModuleId;
    public String mEventId;
    /**
     * key="page"时为页面名，key="ctrl_type"时为控件类型，key="ctrl_content"时为控件内容
     */
    public Map<String, String> mParams;
    /**
     * Null when the event is built from a params map; set only by the control constructor or by
     * setControl.
     */
    public View mControl;

    public static final String PARAMS_PAGE = "page";
    public static final String PARAMS_CTRL_TYPE = "ctrl_type";
    public static final String PARAMS_CTRL_CONTENT = "ctrl_content"; // 控件内容
    public static final String PARAMS_DURATION = "duration";
    public static final String PARAMS_URL = "url"; // 跳转链接
    public static final String PARAMS_IS_NEW = "is_new"; // 是否是新用户


    public PublicEvent(String moduleId, String eventId, View control) {
        mModuleId = moduleId;
        mEventId = eventId;
        mControl = control;
        mParams = new HashMap<>();
        mParams.put(PARAMS_PAGE, PageTracker.getInstance().getCurrentPage());
        // Order matters here. RadioButton is a Button and Button is a TextView, so each subclass
        // is either excluded or tested before its parent. A CheckBox, which is also a Button, is
        // recorded as "Button".
        if (control instanceof Button && !(control instanceof RadioButton)) {
            mParams.put(PARAMS_CTRL_TYPE, "Button");
            mParams.put(PARAMS_CTRL_CONTENT, ((Button) control).getText().toString());
        } else if (control instanceof RadioButton) {
            mParams.put(PARAMS_CTRL_TYPE, "RadioButton");
            mParams.put(PARAMS_CTRL_CONTENT, ((RadioButton) control).getText().toString());
        } else if (control instanceof TextView && !(control instanceof EditText)) {
            mParams.put(PARAMS_CTRL_TYPE, "TextView");
            mParams.put(PARAMS_CTRL_CONTENT, ((TextView) control).getText().toString());
        } else if (control instanceof ImageButton) {
            mParams.put(PARAMS_CTRL_TYPE, "ImageButton");
            int resId = control.getId();
            // Content is the resource name of the button's id, or empty for a button without an
            // id (View.NO_ID), which has no resource name.
            mParams.put(PARAMS_CTRL_CONTENT, resId == View.NO_ID ? "" : control.getContext().getResources().getResourceName(resId));
        } else if (control instanceof EditText) {
            mParams.put(PARAMS_CTRL_TYPE, "EditText");
            mParams.put(PARAMS_CTRL_CONTENT, ((EditText) control).getText().toString());
        } else {
            // Any other view, and a null control, fails every instanceof test and throws.
            throw new IllegalArgumentException("error type");
        }

        if (null != mParams) {
            // Here only launch and first-launch events get is_new; the map constructor also marks
            // the exit event.
            if (CommonEventUtil.getLaunchEventId(moduleId).equals(mEventId)
                    || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(mEventId)) {
                mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
            }
        }
    }

    public PublicEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        mParams = params;
        // The flag is put into the caller's own map, because the map is stored without a copy. A
        // null map skips the flag.
        if (null != mParams) {
            if (CommonEventUtil.getLaunchEventId(moduleId).equals(mEventId)
                    || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(mEventId)
                    || CommonEventUtil.getExitEventId(moduleId).equals(mEventId)) {
                mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
            }
        }
    }

    public String getEventId() {
        return mEventId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public View getControl() {
        return mControl;
    }

    public void setControl(View control) {
        this.mControl = control;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return StringUtil.concat("mEventId:", mEventId);
    }
}
