/*
 * Static entry points that forward to the MobileAgentManager singleton. The two test methods build
 * a Configuration from the caller's application context and pass it to init. Token lookup and
 * external storage reset go through the manager to its upload worker. A null context makes both
 * test methods return without doing anything.
 */
package com.vivo.security;

import android.content.Context;

import com.vivo.security.ic.VLog;

import java.io.UnsupportedEncodingException;

public class IdentityRecognition {

    /**
     * <p>
     * Get the token key.
     * </p>
     *
     * @return token key.
     */
    public static String getTokenKey() throws JVQException {
        String token = null;
        try {
            token = MobileAgentManager.getInstance().getTokenKey();
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "IdentityRecognition getToken", e);
            // Any failure from the manager or the worker reaches callers as invalid input code
            // 501, and the cause is only logged, not chained.
            throw new JVQException(JVQException.JVQ_ERROR_INVALID_INPUT);
       }
        return token;
    }

    public static void testChangeImei(Context context,boolean isChangeImei,boolean isSaveSDCard ) throws JVQException {
        if (context != null) {
            Context appContext = context.getApplicationContext();

            Configuration config;
            // The Builder's isSaveSDCard() takes no argument and can only turn the flag on, so the
            // false case has to skip the call.
            if(isSaveSDCard){
                config = new Configuration.Builder(appContext).isChangeImei(isChangeImei).isSaveSDCard().build();
            }else{
                config = new Configuration.Builder(appContext).isChangeImei(isChangeImei).build();
            }
            // If the manager is already initialized, init copies only isChangeImei and
            // isSaveSDCard onto the stored configuration and returns true, so every other setting
            // of this new config is dropped.
            MobileAgentManager.getInstance().init(config);
        }
    }

    public static void testChangeSystemSave(Context context,boolean isSaveSDCard) throws JVQException {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            Configuration config;
            if(isSaveSDCard){
                config = new Configuration.Builder(appContext).isSaveSDCard().build();
            }else{
                config = new Configuration.Builder(appContext).build();
            }
            MobileAgentManager.getInstance().init(config);            
        }
    }
    
    public static void resetExterStorage() throws JVQException, UnsupportedEncodingException {
        MobileAgentManager.getInstance().resetExterStorage();
    }

}
