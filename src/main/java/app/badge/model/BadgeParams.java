/*
 * Holds the drawing options for a badge as public fields, each with a plain getter, plus a custom
 * blur-material group. Fields set to -1 or false mark a value not yet given, while fields without
 * an initializer start at the Java defaults of 0, false or null. Fields and getters share the same
 * storage, so a direct write is seen by the next getter call. The two setters return this so calls
 * can be chained.
 */
package app.badge.model;

import android.graphics.RectF;

/**
 *  @desc : 徽标绘制相关的一些属性
 */


public class BadgeParams {
    /**
     * The float fields width, top, rotation and cornerRadius use the same -1 mark, so a read of
     * -1f means not given.
     */
    public float width = -1;
    public float top = -1;
    /**
     * As an ARGB color int, -1 equals 0xFFFFFFFF, which is opaque white.
     */
    public int backgroundColor = -1;
    public int offsetX = -1;
    public float rotation = -1;
    public int gravity = -1;
    public int maxWidth = -1;
    public int maxHeight = -1;
    public float cornerRadius = -1;
    public boolean enabled = false;
    public int offsetY = -1;
    public int anchor = -1;
    public int minHeight = -1;
    public boolean checked = false;
    public boolean selected = false;
    public int mode = -1;
    public boolean animating = false;

    /**
     * From here on fields have no initializer, so bounds, sizeProvider and insets start null, the
     * numbers start at 0 and visible starts false. For example, scale and alpha read 0, not 1,
     * until they are set.
     */
    public RectF bounds;
    public float scale;
    public SizeProvider sizeProvider;
    public float textSize;
    public int padding;
    public EdgeInsets insets;
    public int index;
    public boolean visible;
    public int strokeWidth;
    public int marginLeft;
    public int column;
    public int row;
    public int count;
    public float offset;
    public float translation;

    public float alpha;

    public float getTop() {
        return top;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAnimating() {
        return animating;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getWidthValue() {
        return width;
    }

    /**
     * Returns the stored RectF itself, so changes made through it affect these params.
     */
    public RectF getBounds() {
        return bounds;
    }

    public float getAlpha() {
        return alpha;
    }


    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public EdgeInsets getInsets() {
        return insets;
    }

    public float getRotation(){
        return rotation;
    }

    public int getPadding(){
        return padding;
    }

    public float getTextSizeValue(){
        return textSize;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getIndex() {
        return index;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getCount() {
        return count;
    }

    public float getOffset() {
        return offset;
    }

    public float getScaleValue() {
        return scale;
    }

    public float getTranslation(){
        return translation;
    }

    public int getAnchor(){
        return anchor;
    }

    /**
     * Null until setSizeProvider or a direct write stores a provider.
     */
    public SizeProvider getSizeProvider() {
        return sizeProvider;
    }

    public int getGravity() {
        return gravity;
    }

    public BadgeParams setAnimating(boolean animating) {
        this.animating = animating;
        return this;
    }

    public BadgeParams setSizeProvider(SizeProvider sizeProvider){
        this.sizeProvider = sizeProvider;
        return this;
    }

    /**
     * Custom blur material: unset while customized is false; the numbers start at -1 like the
     * fields above.
     */
    public boolean customized = false;
    public float customBlurRadius = -1;
    public float customSaturation = -1;
    public int customBlendMode = -1;
    public float customMixAlpha = -1;
    /**
     * As with backgroundColor, -1 here is also the ARGB value of opaque white.
     */
    public int customMixColor = -1;
    public int customMixMode = -1;
    public float customTintAlpha = -1;
    public int customTintColor = -1;
    public int customTintMode = -1;
    public float customNoiseAlpha = -1;
    public int customNoiseColor = -1;
    public float customDarkAlpha = -1;
    public int customDarkColor = -1;
    /**
     * Starts false, with grayClearType at -1, until written directly, since this class has no
     * setter for either.
     */
    public boolean grayClearEnabled = false;
    public int grayClearType = -1;

    /**
     * Reports the flag only; the custom values are returned by their getters whether or not it is
     * true.
     */
    public boolean isCustomized() {
        return customized;
    }

    /**
     * Same value as getWidthValue, since it only delegates to it.
     */
    public float getWidth() {
        return getWidthValue();
    }

    public float getCustomBlurRadius() {
        return customBlurRadius;
    }

    public float getCustomSaturation() {
        return customSaturation;
    }

    public int getCustomBlendMode() {
        return customBlendMode;
    }

    public float getCustomMixAlpha() {
        return customMixAlpha;
    }

    public int getCustomMixColor() {
        return customMixColor;
    }

    public int getCustomMixMode() {
        return customMixMode;
    }

    public float getCustomTintAlpha() {
        return customTintAlpha;
    }

    public int getCustomTintColor() {
        return customTintColor;
    }

    public int getCustomTintMode() {
        return customTintMode;
    }

    public float getCustomNoiseAlpha() {
        return customNoiseAlpha;
    }

    public int getCustomNoiseColor() {
        return customNoiseColor;
    }

    public float getCustomDarkAlpha() {
        return customDarkAlpha;
    }

    public int getCustomDarkColor() {
        return customDarkColor;
    }

    public boolean isGrayClearEnabled() {
        return grayClearEnabled;
    }

    public int getGrayClearType() {
        return grayClearType;
    }
}
