/*
 * Contract for setting up config from an Android Context and a BaseConfig.
 */
package app.config;

import android.content.Context;

import app.report.config.BaseConfig;

public abstract interface ConfigInitializer {
    
    public abstract void init(Context context, BaseConfig config);
}
