/*
 * Legacy variant of BaseCommonImpl; loading the class runs its static block before any instance
 * logs its init message.
 */
package app.compat.legacy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.compat.base.BaseCommonImpl;

public class LegacyCommonImpl extends BaseCommonImpl {


    static {


        Map<Integer, String> map = new ConcurrentHashMap<>();


    }

}
