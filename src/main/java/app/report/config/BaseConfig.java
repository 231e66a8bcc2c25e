package app.report.config;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report Config
 */
public class BaseConfig {
    /**
     * Slots are addressed by the INDEX_ constants. Null means unset, and each getter then applies
     * its own default.
     */
    public final Object[] values;

    public BaseConfig(Builder builder) {
        // This is a shallow copy. Setting a slot on the builder later does not affect this config.
        // The per-language URL maps are the same objects, though, so further putValue calls on
        // that builder change them here too.
        values = Arrays.copyOf(builder.values, builder.values.length);
    }

    /**
     * Single Imm report
     *
     * @param lang lang
     * @return url
     */
    public String getSingleImmUrl(String lang) {
        // Returns an empty string, never null, when the language is empty or has no URL.
        return lookup(INDEX_SINGLE_IMM_URL, lang);
    }


    /**
     * Single Delay report
     *
     * @param lang lang
     * @return url
     */
    public String getSingleDelayUrl(String lang) {
        return lookup(INDEX_SINGLE_DELAY_URL, lang);
    }

    /**
     * Trace Imm report
     *
     * @param lang lang
     * @return url
     */
    public String getTraceImmUrl(String lang) {
        return lookup(INDEX_TRACE_IMM_URL, lang);
    }


    /**
     * Trace Delay report
     *
     * @param lang lang
     * @return url
     */
    public String getTraceDelayUrl(String lang) {
        return lookup(INDEX_TRACE_DELAY_URL, lang);
    }

    /**
     * Get oversea identifiers
     *
     * @return 0 or identifiers
     */
    public int getOverseaIdentifiers() {
        // 0 when unset; hasOverseaIdentifiers tells unset apart from an explicit 0.
        return values[INDEX_OVERSEA_IDENTIFIERS] != null ?
                (Integer) values[INDEX_OVERSEA_IDENTIFIERS] : 0;
    }

    /**
     * Whether to use session tickets
     *
     * @return use session tickets
     */
    public boolean isUseSessionTickets() {
        // Defaults to true when unset; only an explicit false turns it off.
        return values[INDEX_USE_SESSION_TICKETS] == null || (boolean) values[INDEX_USE_SESSION_TICKETS];
    }

    /**
     * has identifiers
     *
     * @return true has
     */
    public boolean hasIdentifiers() {
        return values[INDEX_IDENTIFIERS] != null;
    }

    /**
     * has Oversea Identifiers
     *
     * @return true has
     */
    public boolean hasOverseaIdentifiers() {
        return values[INDEX_OVERSEA_IDENTIFIERS] != null;
    }

    /**
     * Get Report Identifiers
     *
     * @return identifiers
     */
    public int getIdentifiers() {
        // 0 when unset; hasIdentifiers tells unset apart from an explicit 0.
        return values[INDEX_IDENTIFIERS] != null ?
                (Integer) values[INDEX_IDENTIFIERS] : 0;
    }

    /**
     * Is single imm merge report
     *
     * @return 1 true, 0 false, 2 not set
     */
    public int getImmMergeReport() {
        // Tri-state, so callers can tell unset (2) from an explicit false (0).
        return values[INDEX_IMM_MERGE] != null ?
                ((boolean) values[INDEX_IMM_MERGE] ? 1 : 0) : 2;
    }

    /**
     * Get battery low power threshold
     *
     * @return threshold
     */
    public int getLowPowerThreshold() {
        // Defaults to 20 when unset.
        return values[INDEX_LOW_POWER_THRESHOLD] != null ?
                (Integer) values[INDEX_LOW_POWER_THRESHOLD] : 20;
    }

    /**
     * Is id transform
     *
     * @return true is
     */
    public boolean isIdTransform() {
        // False unless explicitly set to true.
        return values[INDEX_ID_TRANSFORM] != null
                && (boolean) values[INDEX_ID_TRANSFORM];
    }

    /**
     * Is Only report at Wi Fi model
     *
     * @return is only Wi Fi model
     */
    public boolean isOnlyWifi() {
        return values[INDEX_ONLY_WIFI] != null
                && (boolean) values[INDEX_ONLY_WIFI];
    }

    /**
     * 获取是否启用指标采集上报
     *
     * @return endable
     */
    public boolean isReportEnable() {
        // This switch and the reporting switches below count an unset value as enabled.
        return values[INDEX_REPORT_ENABLE] == null || (boolean) values[INDEX_REPORT_ENABLE];
    }

    /**
     * 是否启用熄屏上报
     *
     * @return endable
     */
    public boolean isReportEnableScreenOff() {
        return values[INDEX_REPORT_ENABLE_SCREEN_OFF] == null || (boolean) values[INDEX_REPORT_ENABLE_SCREEN_OFF];
    }

    /**
     * 是否启用省电模式上报
     *
     * @return endable
     */
    public boolean isReportEnableSavePower() {
        return values[INDEX_REPORT_ENABLE_SAVE_POWER] == null || (boolean) values[INDEX_REPORT_ENABLE_SAVE_POWER];
    }

    /**
     * 是否启用电量不足模式上报
     *
     * @return endable
     */
    public boolean isReportEnableLowPower() {
        return values[INDEX_REPORT_ENABLE_LOW_POWER] == null || (boolean) values[INDEX_REPORT_ENABLE_LOW_POWER];
    }

    /**
     * 是否启用网络切换后的上报
     *
     * @return endable
     */
    public boolean isReportEnableNetworkChange() {
        return values[INDEX_REPORT_ENABLE_NETWORK_CHANGE] == null || (boolean) values[INDEX_REPORT_ENABLE_NETWORK_CHANGE];
    }

    /**
     * 是否启用共享上报
     *
     * @return endable
     */
    public boolean isSharedReport() {
        // Off by default, unlike the reporting switches above.
        return values[INDEX_SHARED_REPORT] != null && (boolean) values[INDEX_SHARED_REPORT];
    }

    /**
     * 是否启用默认的上报设备信息
     *
     * @return endable
     */
    public boolean isDefaultIdentifiers() {
        // Defaults to true when unset.
        return values[INDEX_DEFAULT_IDENTIFIERS] == null || (boolean) values[INDEX_DEFAULT_IDENTIFIERS];
    }

    /**
     * 自定义包信息
     *
     * @return customPackage
     */
    public String getCustomPackage() {
        // Empty string, never null, when unset.
        return values[INDEX_CUSTOM_PACKAGE] != null ? (String) values[INDEX_CUSTOM_PACKAGE] : "";
    }

    /**
     * 是否启用充电时上报
     *
     * @return endable
     */
    public boolean isReportEnableBatteryCharging() {
        // Off unless set, while batteryChargingOnlyWifi below defaults to true.
        return values[INDEX_REPORT_ENABLE_BATTERY_CHARGING] != null && (boolean) values[INDEX_REPORT_ENABLE_BATTERY_CHARGING];
    }

    /**
     * 充电只上报wifi
     *
     * @return whether only report wifi
     */
    public boolean isBatteryChargingOnlyWifi() {
        return values[INDEX_BATTERY_CHARGING_ONLY_WIFI] == null || (boolean) values[INDEX_BATTERY_CHARGING_ONLY_WIFI];
    }

    /**
     * 加密开关配置
     *
     * @return encryptEnable
     */
    public boolean isEncryptEnable() {
        // Off unless explicitly set to true.
        return values[INDEX_ENCRYPT_ENABLE] != null && (boolean) values[INDEX_ENCRYPT_ENABLE];
    }

    /**
     * 合并配置
     *
     * @param config 其他的配置项
     */
    public void mergeFrom(BaseConfig config) {
        // A null source leaves this config unchanged.
        if (config == null) {
            return;
        }
        // Only non-null slots are copied, so the source can never clear a value set here. A URL
        // map is taken over whole, so it replaces every language of that slot rather than merging.
        // That map object is then shared with the source.
        for (int i = 0; i < config.values.length; i++) {
            if (config.values[i] != null) {
                this.values[i] = config.values[i];
            }
        }
    }

    @Override
    public final String toString() {
        // Lists only set slots, in index order, e.g. <singleImmUrl:{phone=u}, identifiers:3>. The
        // method is final, so every subclass prints the same way.
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        for (int i = 0, count = 0; i < values.length; i++) {
            if (values[i] != null) {
                // The separator depends on count, not i, so skipped null slots leave no stray
                // commas.
                sb.append(count > 0 ? ", " : "").append(keyName(i))
                        .append(":").append(values[i]);
                count++;
            }
        }
        return sb.append(">").toString();
    }

    /**
     * 实例化 Builder
     *
     * @return Builder for Config
     */
    public Builder toBuilder() {
        // The base class hands out a LegacyBuilder; subclasses override this to return their own
        // builder type.
        return new LegacyBuilder(this);
    }

    /**
     * Config Builder
     */
    public static class Builder {

        public final Object[] values;

        public Builder() {
            // All slots start null (unset). Every INDEX_ constant must stay below VALUE_COUNT.
            values = new Object[VALUE_COUNT];
        }

        public Builder(BaseConfig c) {
            values = Arrays.copyOf(c.values, c.values.length);
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof Map) {
                    values[i] = new ConcurrentHashMap<>((Map<String, String>) values[i]);
                }
            }
        }

        /***
         * Single Imm Report
         * @param singleImmUrl {@see getSingleImmUrl}
         * @return builder
         */

        public Builder setSingleImmUrl(String singleImmUrl) {
            // One-argument URL setters store under LANG_PHONE. They call the two-argument form
            // virtually, so a subclass override of that form also runs here.
            return setSingleImmUrl(LANG_PHONE, singleImmUrl);
        }

        /**
         * Trace Delay
         *
         * @param traceDelayUrl {@see getTraceDelayUrl}
         * @return builder
         */
        public Builder setTraceDelayUrl(String traceDelayUrl) {
            return setTraceDelayUrl(LANG_PHONE, traceDelayUrl);
        }

        /**
         * Trace Imm
         *
         * @param traceImmUrl {@see getTraceImmUrl}
         * @return builder
         */
        public Builder setTraceImmUrl(String traceImmUrl) {
            return setTraceImmUrl(LANG_PHONE, traceImmUrl);
        }

        /**
         * Single Delay
         *
         * @param singleDelayUrl {@see getSingleDelayUrl}
         * @return builder
         */
        public Builder setSingleDelayUrl(String singleDelayUrl) {
            return setSingleDelayUrl(LANG_PHONE, singleDelayUrl);
        }

        /***
         * Single Imm Report
         * @param singleImmUrl {@see getSingleImmUrl}
         * @return builder
         */

        public Builder setSingleImmUrl(String language, String singleImmUrl) {
            // An empty language or URL is ignored and leaves any earlier value in place.
            putValue(INDEX_SINGLE_IMM_URL, language, singleImmUrl);
            return this;
        }

        /**
         * Trace Delay
         *
         * @param traceDelayUrl {@see getTraceDelayUrl}
         * @return builder
         */
        public Builder setTraceDelayUrl(String language, String traceDelayUrl) {
            putValue(INDEX_TRACE_DELAY_URL, language, traceDelayUrl);
            return this;
        }

        /**
         * Trace Imm
         *
         * @param traceImmUrl {@see getTraceImmUrl}
         * @return builder
         */
        public Builder setTraceImmUrl(String language, String traceImmUrl) {
            putValue(INDEX_TRACE_IMM_URL, language, traceImmUrl);
            return this;
        }

        /**
         * Single Delay
         *
         * @param singleDelayUrl {@see getSingleDelayUrl}
         * @return builder
         */
        public Builder setSingleDelayUrl(String language, String singleDelayUrl) {
            putValue(INDEX_SINGLE_DELAY_URL, language, singleDelayUrl);
            return this;
        }

        /**
         * Id transform
         *
         * @param idTransform {@see isIdTransform}
         * @return builder
         */
        public Builder setIdTransform(boolean idTransform) {
            // Stored boxed; isIdTransform reads an unset slot as false.
            values[INDEX_ID_TRANSFORM] = idTransform;
            return this;
        }


        public final void putValue(int index, String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) { //非有效的键值对 抛弃
                return;
            }
            // If the slot holds no Map, it is replaced by a fresh map holding just this pair. An
            // existing map gains or overwrites this language key.
            Object origin = this.values[index];

            if (origin instanceof Map) {
                ((Map<String, String>) origin).put(key, value);
            } else {
                // ConcurrentHashMap rejects null keys and values; the emptiness check above keeps
                // both non-null.
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(4);
                this.values[index] = map;
                map.put(key, value);
            }
        }

        /**
         * Add identifiers
         *
         * @param identifiers identifiers
         * @return builder
         */
        public Builder addIdentifiers(int identifiers) {
            // Bits accumulate by OR and cannot be cleared here. With 5 (0b101) stored, adding 2
            // stores 7 (0b111).
            if (this.values[INDEX_IDENTIFIERS] != null) {
                identifiers = identifiers | ((Integer) this.values[INDEX_IDENTIFIERS]);
            }
            this.values[INDEX_IDENTIFIERS] = identifiers;
            return this;
        }

        /**
         * 是否启用默认的上报设备信息
         *
         * @return endable
         */
        public Builder setDefaultIdentifiers(boolean identifiers) {
            // Overwrites any earlier value; isDefaultIdentifiers reads an unset slot as true.
            this.values[INDEX_DEFAULT_IDENTIFIERS] = identifiers;
            return this;
        }

        /**
         * Later builder edits do not change the result, apart from the shared URL maps noted in
         * the constructor.
         */
        public BaseConfig build() {
            return new BaseConfig(this);
        }

    }

    /**
     * LegacyBuilder
     */
    @Deprecated
    public static final class LegacyBuilder extends Builder {

        @Deprecated
        public LegacyBuilder(BaseConfig config) {
            super(config);
        }

        @Deprecated
        public LegacyBuilder() {
        }

        /**
         * These overrides only narrow the return type to LegacyBuilder, so chained calls keep it.
         */
        @Deprecated
        @Override
        public LegacyBuilder setSingleDelayUrl(String language, String singleDelayUrl) {
            super.setSingleDelayUrl(language, singleDelayUrl);
            return this;
        }

        @Deprecated
        @Override
        public LegacyBuilder setSingleImmUrl(String language, String singleImmUrl) {
            super.setSingleImmUrl(language, singleImmUrl);
            return this;
        }

        @Deprecated
        @Override
        public LegacyBuilder setTraceDelayUrl(String language, String traceDelayUrl) {
            super.setTraceDelayUrl(language, traceDelayUrl);
            return this;
        }

        @Deprecated
        @Override
        public LegacyBuilder setTraceImmUrl(String language, String traceImmUrl) {
            super.setTraceImmUrl(language, traceImmUrl);
            return this;
        }

        @Deprecated
        @Override
        public BaseConfig build() {
            return super.build();
        }

    }

    /**
     * lookup the map for lang :language
     *
     * @param index  map' index
     * @param lang   lang
     * @return result string
     */
    public final String lookup(int index, String lang) {
        // Never returns null. An empty language, an unset or non-Map slot, a missing key, or a
        // non-String or empty value all give an empty string.
        String result = "";
        Object origin = this.values[index];
        if (!TextUtils.isEmpty(lang) && origin instanceof Map) {
            Object value = ((Map) origin).get(lang);
            if (value instanceof String) {
                result = (String) value;
            }
        }
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * 值个数
     */
    private static final int VALUE_COUNT = 24;

    /**
     * 默认语言键
     */
    private static final String LANG_PHONE = "phone";

    /**
     * 多语言Single Imm Report
     */
    private static final int INDEX_SINGLE_IMM_URL = 0;
    /**
     * 多语言Single Delay Report
     */
    private static final int INDEX_SINGLE_DELAY_URL = 1;

    /**
     * 多语言 Trace Imm Url
     */
    private static final int INDEX_TRACE_IMM_URL = 2;

    /**
     * 多语言 Trace Delay Url
     */
    private static final int INDEX_TRACE_DELAY_URL = 3;

    /**
     * Only Report under Wi Fi
     */
    private static final int INDEX_ONLY_WIFI = 5;

    /**
     * Enable Report Indicator
     */
    private static final int INDEX_REPORT_ENABLE = 6;

    /**
     * Enable Screen Off Report
     */
    private static final int INDEX_REPORT_ENABLE_SCREEN_OFF = 7;

    /**
     * Identifiers
     */
    private static final int INDEX_IDENTIFIERS = 8;

    /**
     * Oversea Identifiers
     */
    private static final int INDEX_OVERSEA_IDENTIFIERS = 9;

    /**
     * Enable Save Power Report
     */
    private static final int INDEX_REPORT_ENABLE_SAVE_POWER = 10;

    /**
     * Enable Low Power Report
     */
    private static final int INDEX_REPORT_ENABLE_LOW_POWER = 11;

    /**
     * Low Power Threshold
     */
    private static final int INDEX_LOW_POWER_THRESHOLD = 12;

    /**
     * Id transform
     */
    private static final int INDEX_ID_TRANSFORM = 13;

    /**
     * Enable Network Change Report
     */
    private static final int INDEX_REPORT_ENABLE_NETWORK_CHANGE = 14;

    /**
     * Enable shared report
     */
    private static final int INDEX_SHARED_REPORT = 15;

    /**
     * Enable Default identifiers
     */
    private static final int INDEX_DEFAULT_IDENTIFIERS = 16;

    /**
     * 自定义包信息
     */
    private static final int INDEX_CUSTOM_PACKAGE = 17;

    /**
     * IMM 合并上报
     */
    private static final int INDEX_IMM_MERGE = 18;

    /**
     * 充电时上报
     */
    private static final int INDEX_REPORT_ENABLE_BATTERY_CHARGING = 19;

    /**
     * 充电只上报wifi
     */
    private static final int INDEX_BATTERY_CHARGING_ONLY_WIFI = 20;

    /**
     * 加密开关配置
     */
    private static final int INDEX_ENCRYPT_ENABLE = 21;

    /**
     * use session tickets
     */
    private static final int INDEX_USE_SESSION_TICKETS = 22;

    /**
     * 键值对名称
     */
    public final String keyName(int i) {
        // Indices without a name, such as 4, print as the plain number.
        switch (i) {
            case INDEX_SINGLE_IMM_URL:
                return "singleImmUrl";
            case INDEX_SINGLE_DELAY_URL:
                return "singleDelayUrl";
            case INDEX_TRACE_IMM_URL:
                return "traceImmUrl";
            case INDEX_TRACE_DELAY_URL:
                return "traceDelayUrl";
            case INDEX_IDENTIFIERS:
                return "identifiers";
            case INDEX_OVERSEA_IDENTIFIERS:
                return "overseaIdentifiers";
            case INDEX_LOW_POWER_THRESHOLD:
                return "lowPowerThreshold";
            case INDEX_ONLY_WIFI:
                return "onlyWifi";
            case INDEX_REPORT_ENABLE:
                return "reportEnable";
            case INDEX_REPORT_ENABLE_SCREEN_OFF:
                return "reportEnableScreenOff";
            case INDEX_REPORT_ENABLE_SAVE_POWER:
                return "reportEnableSavePower";
            case INDEX_REPORT_ENABLE_LOW_POWER:
                return "reportEnableLowPower";
            case INDEX_REPORT_ENABLE_NETWORK_CHANGE:
                return "reportEnableNetworkChange";
            case INDEX_ID_TRANSFORM:
                return "idTransform";
            case INDEX_SHARED_REPORT:
                return "sharedReport";
            case INDEX_DEFAULT_IDENTIFIERS:
                return "defaultIdentifiers";
            case INDEX_CUSTOM_PACKAGE:
                return "customPackage";
            case INDEX_IMM_MERGE:
                return "ImmMergeReport";
            case INDEX_REPORT_ENABLE_BATTERY_CHARGING:
                return "reportEnableBatteryCharging";
            case INDEX_BATTERY_CHARGING_ONLY_WIFI:
                return "batteryChargingOnlyWifi";
            case INDEX_ENCRYPT_ENABLE:
                return "encryptEnable";
            case INDEX_USE_SESSION_TICKETS:
                return "useSessionTickets";
            default:
                return String.valueOf(i);
        }
    }

}
