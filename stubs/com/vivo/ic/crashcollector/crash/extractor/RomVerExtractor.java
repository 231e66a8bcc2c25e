/* Stand-in for the vendor crash-collector SDK's extractor (not on any registry): the report's "Build:" line. */
package com.vivo.ic.crashcollector.crash.extractor;

public class RomVerExtractor extends ValueExtractor {
    public RomVerExtractor() {
        super("CrashRomVerExtractor", "Build");
    }
}
