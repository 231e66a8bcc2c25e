package com.vivo.vcodeimpl.bean;

import com.vivo.vcode.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Module ids of the framework (F), native (N) and kernel (K) layers, as listed in the assets
 * "uninstall.json" and "logsystemids.json".
 */
public class CompatModulesId {
    @JSONField(name = "f")
    private List<String> fCompat;
    @JSONField(name = "n")
    private List<String> nCompat;
    @JSONField(name = "k")
    private List<String> kCompat;

    public List<String> getfCompat() {
        return fCompat;
    }

    public List<String> getnCompat() {
        return nCompat;
    }

    public List<String> getkCompat() {
        return kCompat;
    }

    /** The layer of a listed id (1 kernel, 2 native, 3 framework, as ModuleIdManager numbers them); 0 if unlisted. */
    public int getLayer(String moduleId) {
        if (kCompat != null && kCompat.contains(moduleId)) {
            return 1;
        }
        if (nCompat != null && nCompat.contains(moduleId)) {
            return 2;
        }
        if (fCompat != null && fCompat.contains(moduleId)) {
            return 3;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "CompatModulesId[f=" + fCompat + ", n=" + nCompat + ", k=" + kCompat + "]";
    }
}
