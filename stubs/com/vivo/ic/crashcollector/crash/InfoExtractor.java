/*
 * Stand-in for the vendor crash-collector SDK's report-field extractor (not on any registry): fed
 * a report line by line, it keeps named values that extract() hands out.
 */
package com.vivo.ic.crashcollector.crash;

import java.util.HashMap;
import java.util.Map;

public abstract class InfoExtractor {
    private final String name;
    protected final Map<String, Object> values = new HashMap<>();

    protected InfoExtractor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void reset() {
        values.clear();
    }

    public abstract void parseLine(String line);

    /** The value found under key, or def when the report had none. */
    public Object extract(String key, Object def) {
        Object value = values.get(key);
        return value != null ? value : def;
    }
}
