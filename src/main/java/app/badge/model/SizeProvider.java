/*
 * Size source stored by BadgeParams; getSize never returns normally.
 */
package app.badge.model;

public class SizeProvider {
    public float getSize() {
        // 总是抛出 NullPointerException
        throw null;
    }
}
