/* Stand-in for the vendor crash-collector SDK's loader callback (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import com.vivo.ic.crashcollector.model.CollectorInfo;

import java.util.List;

public interface LoaderCallback {
    void onLoaded(List<CollectorInfo> infos);
}
