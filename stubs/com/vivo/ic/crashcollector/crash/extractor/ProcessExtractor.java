/* Stand-in for the vendor crash-collector SDK's extractor (not on any registry): the report's "Process:" line. */
package com.vivo.ic.crashcollector.crash.extractor;

public class ProcessExtractor extends ValueExtractor {
    public ProcessExtractor() {
        super("CrashProcessExtractor", "Process");
    }
}
