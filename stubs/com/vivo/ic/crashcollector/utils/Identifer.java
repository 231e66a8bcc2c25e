/* Stand-in for the vendor crash-collector SDK's identifier source (not on any registry). */
package com.vivo.ic.crashcollector.utils;

public interface Identifer {
    String getAaid();

    String getOaid();

    String getVaid();

    String getImei();
}
