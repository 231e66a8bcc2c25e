/*
 * Holds the settings one HTTP request is sent with, built once through the nested Builder and read
 * by the request code through the getters. The private constructor copies the builder's five
 * fields at build time, so changing the builder afterwards does not change a config already built.
 * Each set- method on the builder forwards to its short-named partner, so both spellings write the
 * same field.
 */
package com.vivo.vcodeimpl.http;

/**
 * Where and how a request is sent: URL, content type, whether the body is gzipped, and the
 * encrypt and oversea marks of the request.
 */
public final class HttpRequestConfig {
    private final String url;
    private final String contentType;
    private final boolean encrypt;
    private final boolean gzip;
    private final boolean oversea;

    private HttpRequestConfig(Builder builder) {
        url = builder.url;
        contentType = builder.contentType;
        encrypt = builder.encrypt;
        gzip = builder.gzip;
        oversea = builder.oversea;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isGzip() {
        return gzip;
    }

    public boolean isOversea() {
        return oversea;
    }

    /** Builder, with the setters under both the short and the set- names the requests use. */
    public static final class Builder {
        private String url;
        /**
         * Requests that never set a content type get JSON in UTF-8; url has no default and stays
         * null unless set, and the three flags start false.
         */
        private String contentType = "application/json;charset=utf-8";
        private boolean encrypt;
        private boolean gzip;
        private boolean oversea;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setUrl(String url) {
            return url(url);
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(String contentType) {
            return contentType(contentType);
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            return encrypt(encrypt);
        }

        /**
         * compress and setGzip write the same gzip field, so calling both leaves whichever value
         * came last.
         */
        public Builder compress(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public Builder setGzip(boolean gzip) {
            return compress(gzip);
        }

        /**
         * oversea has only this set- form, unlike the other settings.
         */
        public Builder setOversea(boolean oversea) {
            this.oversea = oversea;
            return this;
        }

        /**
         * Can be called more than once; each call copies the builder's current values into a new
         * config.
         */
        public HttpRequestConfig build() {
            return new HttpRequestConfig(this);
        }
    }
}
