/*
 * Stand-in for the vendor crash-collector SDK's extractor (not on any registry): the main thread's
 * stack in an ANR trace ("stack_content", from its "main" header to the blank line) and an id of
 * its frames ("stack_id").
 */
package com.vivo.ic.crashcollector.crash.extractor;

import com.vivo.ic.crashcollector.crash.InfoExtractor;
import com.vivo.ic.crashcollector.utils.CollectorUtils;

public class AnrStackExtractor extends InfoExtractor {
    private StringBuilder stack;
    private StringBuilder frames;

    public AnrStackExtractor() {
        super("AnrMainStackExtractor");
    }

    @Override
    public void reset() {
        super.reset();
        stack = null;
        frames = null;
    }

    @Override
    public void parseLine(String line) {
        if (values.containsKey("stack_content")) {
            return;
        }
        if (stack == null) {
            if (line.startsWith("\"main\"")) {
                stack = new StringBuilder(line).append('\n');
                frames = new StringBuilder();
            }
            return;
        }
        if (line.trim().isEmpty()) {
            values.put("stack_content", stack.toString());
            values.put("stack_id", CollectorUtils.md5(frames.toString()));
            return;
        }
        stack.append(line).append('\n');
        if (line.trim().startsWith("at ")) {
            frames.append(line.trim()).append('\n');
        }
    }
}
