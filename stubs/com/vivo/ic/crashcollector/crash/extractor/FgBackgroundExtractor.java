/* Stand-in for the vendor crash-collector SDK's extractor (not on any registry): "Foreground: Yes" is 1, otherwise 2 (background). */
package com.vivo.ic.crashcollector.crash.extractor;

public class FgBackgroundExtractor extends ValueExtractor {
    public FgBackgroundExtractor() {
        super("CrashFBGroundExtractor", "Foreground");
    }

    @Override
    protected Object convert(String value) {
        return "Yes".equalsIgnoreCase(value) ? 1 : 2;
    }
}
