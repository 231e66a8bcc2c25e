/* Stand-in for the vendor crash-collector SDK's extractor (not on any registry): verCode and verName of the "Package: name vCode (version)" line. */
package com.vivo.ic.crashcollector.crash.extractor;

import com.vivo.ic.crashcollector.crash.InfoExtractor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PkgVerExtractor extends InfoExtractor {
    private static final Pattern PACKAGE = Pattern.compile("^Package: \\S+ v(\\d+) \\((.*)\\)");

    public PkgVerExtractor() {
        super("CrashPkgVerExtractor");
    }

    @Override
    public void parseLine(String line) {
        Matcher m = PACKAGE.matcher(line);
        if (!values.containsKey("verCode") && m.find()) {
            values.put("verCode", m.group(1));
            values.put("verName", m.group(2));
        }
    }
}
