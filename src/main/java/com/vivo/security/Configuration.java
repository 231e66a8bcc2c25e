package com.vivo.security;

import android.content.Context;

/**
 * Settings fixed at build time, except isChangeImei and isSaveSDCard, which stay writable because
 * MobileAgentManager.init copies them onto an already installed configuration.
 */
public final class Configuration {
    public final boolean isUploadInfo;
    public final boolean writeLogs;
    public final long checkIdentityInfoMilliseconds;
    public final int dayUploadMaxCount;
    public boolean isChangeImei;
    public boolean isSaveSDCard;
    public final Context context;

    private Configuration(Builder builder) {
        this.context = builder.context;
        this.isUploadInfo = builder.isUploadInfo;
        this.checkIdentityInfoMilliseconds = builder.checkIdentityInfoMilliseconds;
        this.dayUploadMaxCount = builder.dayUploadMaxCount;
        this.writeLogs = builder.writeLogs;
        this.isChangeImei = builder.isChangeImei;
        this.isSaveSDCard = builder.isSaveSDCard;
    }

    @Override
    public String toString() {
        return "isUploadInfo=" + this.isUploadInfo + ";checkIdentityInfoMilliseconds=" +
                this.checkIdentityInfoMilliseconds + ";dayUploadMaxCount=" + this.dayUploadMaxCount +
                ";writeLogs=" + this.writeLogs + ";isChangeImei=" + this.isChangeImei
                + ";isSaveSDCard=" + isSaveSDCard;
    }

    /**
     * With no setters called this gives no upload, a 5 * 60 * 1000 = 300000 ms check interval, 3
     * uploads per day and no debug logs.
     */
    public static class Builder {
        /**
         * interval time for checking identity info.
         */
        private static final long BASIC_CHECK_IDENTITY_INFO_MILLIS = 5 * 60 * 1000;

        /**
         * the maximum number of daily uploads.
         */
        private static final int BASIC_DATA_UPLOAD_MAX_COUNT = 3;

        /**
         * application context
         */
        private Context context;

        /**
         * need upload identity info
         * default == false
         */
        private boolean isUploadInfo = false;


        /**
         * the interval milliseconds to check identity info
         * default == 5 * 60 * 1000
         */
        private long checkIdentityInfoMilliseconds = BASIC_CHECK_IDENTITY_INFO_MILLIS;

        /**
         * Number of uploads within a day, default 3
         */
        private int dayUploadMaxCount = BASIC_DATA_UPLOAD_MAX_COUNT;

        /**
         * Write debug logs
         * default == false
         */
        private boolean writeLogs = false;

        /**
         * Change imei
         * default == false
         */
        private boolean isChangeImei = false;

        /**
         * encoded data store in sdcard or not.
         * default == false
         */
        private boolean isSaveSDCard = false;

        /**
         * construct function
         *
         * @param context
         *            context whose application context is kept
         */
        public Builder(Context context) {
            // Only the application context is kept, so a passed Activity is not retained; a null
            // context throws here.
            this.context = context.getApplicationContext();
        }

        /**
         * Turns on uploading identity info.
         */
        public Builder isUploadInfo() {
            // There is no matching call to turn this off again on the same builder.
            this.isUploadInfo = true;
            return this;
        }

        /**
         * Store encoded data in sdcard.
         */
        public Builder isSaveSDCard() {
            this.isSaveSDCard = true;
            return this;
        }

        /**
         * get identity info interval
         *
         * @param times
         *            millis sec.
         */
        public Builder setCheckIdentityInfoTime(long times) {
            // No range check; zero or negative values are stored as given.
            this.checkIdentityInfoMilliseconds = times;
            return this;
        }

        /**
         * set upload max count
         *
         * @param count
         *            the count one day
         */
        public Builder setDayUploadMaxCount(int count) {
            // No range check; zero or negative counts are stored as given.
            this.dayUploadMaxCount = count;
            return this;
        }

        /**
         * Write debug logs
         */
        public Builder writeDebugLogs() {
            this.writeLogs = true;
            return this;
        }

        /**
         * Unlike the other flag setters this takes a value, so it can also clear the flag.
         */
        public Builder isChangeImei(boolean isSettingReplaceImei) {
            this.isChangeImei = isSettingReplaceImei;
            return this;
        }

        /**
         * construct the config
         *
         * @return the param config
         */
        public Configuration build() {
            // Each call makes a new Configuration, so one builder can produce several.
            return new Configuration(this);
        }
    }
}
