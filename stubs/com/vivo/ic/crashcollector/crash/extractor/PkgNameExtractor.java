/* Stand-in for the vendor crash-collector SDK's extractor (not on any registry): the package of the "Package: name vCode (version)" line. */
package com.vivo.ic.crashcollector.crash.extractor;

public class PkgNameExtractor extends ValueExtractor {
    public PkgNameExtractor() {
        super("CrashPkgNameExtractor", "Package");
    }

    @Override
    protected Object convert(String value) {
        int space = value.indexOf(' ');
        return space < 0 ? value : value.substring(0, space);
    }
}
