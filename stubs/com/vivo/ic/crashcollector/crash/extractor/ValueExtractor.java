/* Stand-in for the vendor crash-collector SDK's one-value extractor (not on any registry): the value of a "Header: value" line. */
package com.vivo.ic.crashcollector.crash.extractor;

import com.vivo.ic.crashcollector.crash.InfoExtractor;

public abstract class ValueExtractor extends InfoExtractor {
    private final String header;

    protected ValueExtractor(String name, String header) {
        super(name);
        this.header = header + ": ";
    }

    protected Object convert(String value) {
        return value;
    }

    @Override
    public void parseLine(String line) {
        if (!values.containsKey("value") && line.startsWith(header)) {
            values.put("value", convert(line.substring(header.length()).trim()));
        }
    }

    public Object extract(Object def) {
        return extract("value", def);
    }
}
