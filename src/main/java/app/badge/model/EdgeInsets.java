/*
 * Holds one float inset per edge, all starting at zero.
 */
package app.badge.model;

/**
 *  @desc : 内边距
 */
public class EdgeInsets {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
