/*
 * Collects text and click listeners for an upgrade dialog, keyed by the view-id constants below,
 * together with a target version, a user mode, an upgrade level and a back-key flag. Callers chain
 * addViewInfo and addViewListener, which create their HashMaps lazily, then commit stores the
 * instance in one shared ThreadLocal so code on the same thread can read it back.
 * resetDialogInfoState discards that ThreadLocal.
 */
package com.vivo.upgradelibrary.upmode;

import android.view.View;

import com.vivo.upgradelibrary.utils.PrinterHelperUtils;

import java.util.HashMap;
import java.util.Map;

public class VivoUpgradeDialogInfo {
    private static ThreadLocal<VivoUpgradeDialogInfo> sThreadLocal = null;

    /**
     * These are the keys for both maps, and one id can carry both a text and a listener.
     */
    public static final int TEXTVIEW_BUTTON_LEFT_OK = 1;
    public static final int TEXTVIEW_BUTTON_MIDDLE_CANCEL = 2;
    public static final int TEXTVIEW_BUTTON_RIGHT_CANCEL = 3;
    public static final int TEXTVIEW_DOWNLOAD_TIP = 4;
    public static final int TEXTVIEW_VERSION_DESCRIPTION = 5;
    public static final int TEXTVIEW_INSATLL_MESSAGE = 6;
    public static final int CHECKBOX_NONE_NOTIFICATION = 7;
    public static final int TEXTVIEW_TITLE = 8;
    public static final int TEXTVIEW_VERSION = 9;
    public static final int LAYOUT_PROGRESSBAR_BAR = 10;
    public static final int TEXTVIEW_VERSION_SIZE = 11;
    public static final int TEXTVIEW_V_FUN_GUIDE = 12;

    private Map<Integer, String> mLocalViewInfoMap = null;
    private Map<Integer, View.OnClickListener> mLocalViewListenerMap = null;

    private boolean mBackKeyIsUsed = false;

    /**
     * Stays -1 until setTargetVersion is called; mUpgradeLevel follows the same rule.
     */
    private int mTargetVersion = -1;

    private boolean mUserMode = false;
    private int mUpgradeLevel = -1;

    public VivoUpgradeDialogInfo() { 
    }

    /**
     * The maps are stored by reference, so later add calls write into the caller's maps when they
     * are not null.
     */
    public VivoUpgradeDialogInfo(Map<Integer, String> viewInfoMap,
            Map<Integer, View.OnClickListener> viewListenerMap) {
        this.mLocalViewInfoMap = viewInfoMap;
        this.mLocalViewListenerMap = viewListenerMap;
    }

    /**
     * Returns this for chaining; in the lazily created HashMap, a repeated id replaces the earlier
     * text.
     */
    public VivoUpgradeDialogInfo addViewInfo(int id, String text) {
        Map<Integer, String> map = getViewInfoInnerMap();
        map.put(id, text);
        return this;
    }

    public VivoUpgradeDialogInfo addViewListener(int id, View.OnClickListener listener) {
        Map<Integer, View.OnClickListener> map = getViewListenerInnerMap();
        map.put(id, listener);
        return this;
    }

    public void commit() {
        // Binds this instance to the calling thread only; committing again on the same thread
        // replaces it.
        getThreadLoaclInsatnce().set(this);
    }

    public String getViewInfo(int id, String text) {
        // Returns null when no map exists or the id has no entry.
        return mLocalViewInfoMap == null ? null : mLocalViewInfoMap.get(id);
    }

    public View.OnClickListener getViewListener(int id, View.OnClickListener listener) {
        return mLocalViewListenerMap == null ? null : mLocalViewListenerMap.get(id);
    }

    
    public Map<Integer, String> getViewInfoMap() {
        return mLocalViewInfoMap;
    }

    
    public Map<Integer, View.OnClickListener> getViewListenerMap() {
        return mLocalViewListenerMap;
    }
   

    public void setTargetVersion(int versionCode){
        mTargetVersion = versionCode;
    }

    public int getTargetVersion(){
        return mTargetVersion;
    }

    public void setUserMode(boolean userMode){
        mUserMode = userMode;
    }

    public boolean getUserMode(){
        return mUserMode;
    }

    public void setUpgradeLevel(int levelInt){
        mUpgradeLevel = levelInt;
    }

    public int getUpgradeLevel(){
        return mUpgradeLevel;
    }

    public void setBackKeyState(boolean isUsed){
        this.mBackKeyIsUsed = isUsed;
    }

    public boolean getBackKeyState(){
        return mBackKeyIsUsed;
    }

    /**
     * Synchronized so that concurrent first callers share a single ThreadLocal.
     */
    public static synchronized ThreadLocal<VivoUpgradeDialogInfo> getThreadLoaclInsatnce() {
        if (sThreadLocal == null) {
            sThreadLocal = new ThreadLocal<VivoUpgradeDialogInfo>();
        }

        return sThreadLocal;
    }

    /**
     * The next getThreadLoaclInsatnce call creates a new ThreadLocal, so instances committed
     * before the reset can no longer be reached through it on any thread.
     */
    public static synchronized void resetDialogInfoState(){
        sThreadLocal = null;
    }

    private Map<Integer, String> getViewInfoInnerMap() {
        if (mLocalViewInfoMap == null) {
            mLocalViewInfoMap = new HashMap<Integer, String>();
        }

        return mLocalViewInfoMap;
    }

    private Map<Integer, View.OnClickListener> getViewListenerInnerMap() {
        if (mLocalViewListenerMap == null) {
            mLocalViewListenerMap = new HashMap<Integer, View.OnClickListener>();
        }

        return mLocalViewListenerMap;
    }

    @Override
    public String toString() {
        // Joins the printouts of both maps, text first and then listeners.
        return PrinterHelperUtils.printMapString(mLocalViewInfoMap)
                + PrinterHelperUtils.printMapString(mLocalViewListenerMap);
    }
    
    
}
