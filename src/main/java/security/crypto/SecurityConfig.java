/*
 * Holds the option flags and the loaded status stored by SecurityInitializer. Instances come only
 * from ConfigBuilder.build, because the constructor is private.
 */
package security.crypto;

import android.content.Context;

/**
 * 安全组件配置
 *
 */
public final class SecurityConfig {

    /** 配置选项C */
    public boolean optionC = false;

    /** 配置选项D */
    public boolean optionD = false;

    /** 安全组件加载是否成功 */
    public boolean loaded = false;

    public static class ConfigBuilder {
        private Context context;
        private boolean optionB = false;
        private boolean optionC = false;
        private boolean optionD = false;

        /**
         * 构造函数
         * @param context 必须
         */
        public ConfigBuilder(Context context){
            // The context must be non-null, since getApplicationContext is called on it directly.
            this.context = context.getApplicationContext();
        }
        public SecurityConfig build(){
            return new SecurityConfig(this);
        }
    }
    /**
     * 构造函数
     */
    private SecurityConfig(ConfigBuilder builder) {
        // Only the option flags are copied from the builder. loaded starts false and is set by
        // SecurityInitializer.init.
        if (builder.optionC){
            this.optionC = true;
        }
        if (builder.optionD){
            this.optionD =true;
        }

    }
}
