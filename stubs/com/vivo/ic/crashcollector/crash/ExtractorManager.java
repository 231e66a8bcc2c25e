/* Stand-in for the vendor crash-collector SDK's extractor set (not on any registry): runs one report through each extractor. */
package com.vivo.ic.crashcollector.crash;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExtractorManager {
    private final Map<String, InfoExtractor> extractors = new LinkedHashMap<>();

    public void addExtractor(InfoExtractor extractor) {
        extractors.put(extractor.getName(), extractor);
    }

    public InfoExtractor getExtractor(String name) {
        return extractors.get(name);
    }

    /** Forgets the previous report's values, then reads this one to its end. */
    public void parse(BufferedReader reader) throws IOException {
        for (InfoExtractor extractor : extractors.values()) {
            extractor.reset();
        }
        String line;
        while ((line = reader.readLine()) != null) {
            for (InfoExtractor extractor : extractors.values()) {
                extractor.parseLine(line);
            }
        }
    }
}
