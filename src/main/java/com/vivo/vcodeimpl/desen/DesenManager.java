/*
 * Rewrites in place the event's parameter values that its event config marks with desensitize "1",
 * keeping only their first and last characters. Nothing changes when the event has no parameters,
 * says it needs no masking, or has no config or parameter list.
 */
package com.vivo.vcodeimpl.desen;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.List;
import java.util.Map;

/**
 * Masks the parameters the event's config marks sensitive ("ds" = "1"): all but the first and
 * last character become '*'. Events marked as not needing it are left alone.
 */
public final class DesenManager {
    private static final DesenManager INSTANCE = new DesenManager();

    private DesenManager() {
    }

    public static DesenManager getInstance() {
        return INSTANCE;
    }

    public void deSensitization(SingleEvent event) {
        Map<String, String> params = event.getAllParams();
        if (params == null || params.isEmpty() || !event.isNeedDesen()) {
            return;
        }
        ModuleConfig.EventConfig config = ConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());
        List<ModuleConfig.Param> marks = config == null ? null : config.getParams();
        if (marks == null) {
            return;
        }
        // The map is rewritten while holding the event's lock.
        synchronized (event) {
            for (ModuleConfig.Param mark : marks) {
                String value = params.get(mark.getName());
                // Only marked names that are present in the map are rewritten.
                if ("1".equals(mark.getDesensitize()) && value != null) {
                    params.put(mark.getName(), mask(value));
                }
            }
        }
    }

    private static String mask(String value) {
        // Values of up to two characters become all stars: "" stays "", "a" gives "*", "ab" gives
        // "**". A longer value such as "abcdef" gives "a****f".
        if (value.length() <= 2) {
            return "**".substring(0, value.length());
        }
        StringBuilder sb = new StringBuilder(value.length());
        sb.append(value.charAt(0));
        for (int i = 1; i < value.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(value.charAt(value.length() - 1)).toString();
    }
}
