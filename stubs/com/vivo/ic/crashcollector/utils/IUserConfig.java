/* Stand-in for the vendor crash-collector SDK's user switch (not on any registry): may it use the network. */
package com.vivo.ic.crashcollector.utils;

public interface IUserConfig {
    boolean isUserAllowAccessNet();
}
