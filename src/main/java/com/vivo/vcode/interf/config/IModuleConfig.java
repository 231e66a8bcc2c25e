package com.vivo.vcode.interf.config;

import java.util.List;

/**
 * The modules' config as the registry hands it out.
 */
public interface IModuleConfig {
    List<String> getPermittedApps();

    boolean hasUpdatedConfigOrIllegal(String moduleId);

    List<String> getPermittedEventIds(String moduleId);
}
