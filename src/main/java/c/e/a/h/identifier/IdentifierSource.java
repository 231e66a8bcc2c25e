/*
 * Declares the identifier store contract. Single identifiers such as guid, aaid, udid, oaid, vaid,
 * serial, device id and version id come back as name/value entries, and groups come back as
 * name-to-value maps. Values are written with setIdentifier or setIdentifierIfAbsent. The store
 * also extends ConfigInitializer and exposes a JsonParams helper, a timestamp, a map of counts and
 * flag checks.
 */
package c.e.a.h.identifier;

import java.util.Map;
import java.util.Map.Entry;

import app.config.ConfigInitializer;

/**
 * 标识实例定义
 * 使用 IdentifierManagerFactory 创建实例
 */
public interface IdentifierSource extends ConfigInitializer {

    String getValue2(String name);

    long getTimestamp();

    Map<String, Integer> getCounts();

    Entry<String, String> getGuid();

    Entry<String, String> getAaid();

    Entry<String, String> getUdid();

    Entry<String, String> getOaid();

    Entry<String, String> getVaid();

    Entry<String, String> getSerial();

    Entry<String, String> getDeviceId();

    Entry<String, String> getEntry(String name);

    Entry<String, String> getVersionId();

    Entry<String, String> getEntryByType(final int type, boolean allowDefault);

    Map<String, String> getAll();

    Map<String, String> getAllPrimary();

    Map<String, String> getEntries(final int type, final boolean all, boolean allowDefault);

    boolean setIdentifier(String type, String val);

    boolean setIdentifierIfAbsent(String type, String val);

    JsonParams getJsonSource();

    boolean isSupported();

    boolean isFlagSet(int flag, boolean defaultValue);

}
