/*
 * Settings type over BaseConfig whose builder adds a chainable default-identifiers setter and
 * build3, which returns ReportSettings, not BaseConfig.
 */
package app.report.config;

public final class ReportSettings extends BaseConfig {

    public ReportSettings(ReportSettingsBuilder builder) {
        super(builder);
    }

    @Override
    public ReportSettingsBuilder toBuilder() {
        // Copies values and URL maps, so the builder changes neither.
        return new ReportSettingsBuilder(this);
    }

    public static final class ReportSettingsBuilder extends Builder {

        public ReportSettingsBuilder() {
        }

        public ReportSettingsBuilder(ReportSettings settings) {
            super(settings);
        }


        public ReportSettingsBuilder setDefaultIdentifiers2(boolean val) {
            super.setDefaultIdentifiers(val);
            return this;
        }


        public ReportSettings build3() {
            return new ReportSettings(this);
        }
    }
}
