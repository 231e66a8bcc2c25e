/*
 * Typed config over BaseConfig's value array, with a builder whose setters return
 * ReportConfigBuilder so calls chain. build2 yields a ReportConfig, while the inherited build
 * gives a plain BaseConfig. toBuilder and the copying constructor let an existing config be edited
 * into a new one.
 */
package app.report.config;

/**
 * Report config
 */
public final class ReportConfig extends BaseConfig {

    public ReportConfig(ReportConfigBuilder builder) {
        super(builder);
    }

    /**
     * Build
     */
    @Override
    public ReportConfigBuilder toBuilder() {
        // Copies the value array and each URL map, so builder edits leave this config untouched.
        return new ReportConfigBuilder(this);
    }


    /**
     * Config build
     */
    public static final class ReportConfigBuilder extends Builder {
        public ReportConfigBuilder() {
        }

        public ReportConfigBuilder(ReportConfig config) {
            super(config);
        }


        public ReportConfigBuilder setSingleImmUrl2(String singleImmUrl) {
            // The one-argument base setter stores under the phone key through the overridden
            // two-argument overload, which returns this, so the cast holds.
            return (ReportConfigBuilder) super.setSingleImmUrl(singleImmUrl);
        }


        public ReportConfigBuilder setTraceDelayUrl2(String traceDelayUrl) {
            return (ReportConfigBuilder) super.setTraceDelayUrl(traceDelayUrl);
        }


        public ReportConfigBuilder setTraceImmUrl2(String traceImmUrl) {
            return (ReportConfigBuilder) super.setTraceImmUrl(traceImmUrl);
        }


        public ReportConfigBuilder setSingleDelayUrl2(String singleDelayUrl) {
            return (ReportConfigBuilder) super.setSingleDelayUrl(singleDelayUrl);
        }


        @Override
        public ReportConfigBuilder setSingleImmUrl(String language, String singleImmUrl) {
            super.setSingleImmUrl(language, singleImmUrl);
            // Returning this keeps the subclass type for chained calls.
            return this;
        }

        @Override
        public ReportConfigBuilder setTraceDelayUrl(String language, String traceDelayUrl) {
            super.setTraceDelayUrl(language, traceDelayUrl);
            return this;
        }

        @Override
        public ReportConfigBuilder setTraceImmUrl(String language, String traceImmUrl) {
            super.setTraceImmUrl(language, traceImmUrl);
            return this;
        }

        @Override
        public ReportConfigBuilder setSingleDelayUrl(String language, String singleDelayUrl) {
            super.setSingleDelayUrl(language, singleDelayUrl);
            return this;
        }

        public ReportConfigBuilder setIdTransform2(boolean idTransform) {
            super.setIdTransform(idTransform);
            return this;
        }


        public ReportConfigBuilder addIdentifiers2(int identifiers) {
            // Identifiers are ORed into any set earlier, e.g. 1 then 4 gives 5.
            super.addIdentifiers(identifiers);
            return this;
        }

        public ReportConfig build2() {
            return new ReportConfig(this);
        }
    }

}
