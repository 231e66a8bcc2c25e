/*
 * Shows a row of codeLength boxes for a numeric code. Each box is a RelativeLayout holding a
 * TextView, a cursor View and an optional bottom divider, and a transparent EditText laid over the
 * row receives keyboard input. Typed or pasted characters go through setCode into the code list,
 * which is capped at codeLength. refreshText then copies the list into the box texts, restyles the
 * boxes so the next empty one shows a blinking cursor, the focus background and the active
 * divider, and tells the InputListener whether the code is complete. The constructors read
 * attributes and build the views right away, and onMeasure spreads the boxes across the measured
 * width. Keyboard calls cast the context to Activity, so the view needs an Activity context.
 */
package com.vivo.remoteplugin.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ic.webview.rebound.springkit.nestedScroll.ScrollUtils;

import com.vivo.remoteplugin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VerificationCodeInputView extends RelativeLayout {
    /**
     * Number of boxes. It must be at least 2, because layoutBoxes divides by codeLength - 1.
     */
    public int codeLength;
    public int boxHeight;
    public int boxWidth;
    public int boxSpacing;
    /**
     * Each background value is either a drawable id or a color; setEtBackground tells them apart
     * through isResourceId.
     */
    public int filledBackground;
    public int normalBackground;
    public int focusBackground;

    public InputMode inputMode;
    public enum InputMode {
        NUMBER,
        NUMBERPASSWORD
    }
    public int textColor;
    public float textSize;

    public LinearLayout boxContainer;

    /**
     * The two flags record whether the attributes were set, and updateBoxStyles resets or applies
     * backgrounds only when they are.
     */
    public boolean hasFocusBackground;

    public boolean hasFilledBackground;

    public boolean hasSpacing;

    /**
     * Space between boxes computed by layoutBoxes; it stays 0 until the first measure.
     */
    public int computedGap;

    /**
     * Transparent EditText that takes the keystrokes. It is emptied after every change, so each
     * entry arrives as a new string.
     */
    public EditText input;
    public RelativeLayout[] boxes;
    public TextView[] texts;

    public int cursorWidth;
    public int cursorHeight;
    public int dividerHeight;
    public int cursorColor;

    public int dividerColor;
    public int activeDividerColor;
    public PopupWindow pastePopup;
    public boolean showDividers;
    public Context context;
    /**
     * One single-character string per filled box, never more than codeLength entries. Its size is
     * also the index of the next empty box.
     */
    public List<String> code = new ArrayList<>();

    public View[] dividers;
    public View[] cursors;

    public int measuredWidth;
    public InputListener listener;

    /**
     * Blink animation of the current cursor; updateBoxStyles and onDetachedFromWindow cancel it.
     */
    public ValueAnimator cursorAnimator;

    public interface InputListener {
        void onCodeComplete(String code);
        void onCodeIncomplete();
    }

    public VerificationCodeInputView(Context context) {
        super(context);
        readAttributes(context, null);
    }
    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    public VerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * The numeric indexes select entries of R.styleable.VerificationCodeInputView. Every attribute
     * must be read before buildViews, which uses them, and before recycle.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.VerificationCodeInputView);
        codeLength = a.getInteger(8, 4);
        int inputModeValue = a.getInt(7, InputMode.NUMBER.ordinal());
        inputMode = InputMode.values()[inputModeValue];
        boxWidth = a.getDimensionPixelSize(16, (int) ScrollUtils.dpToPx(context, 40f));
        boxHeight = a.getDimensionPixelSize(6, (int) ScrollUtils.dpToPx(context, 40f));
        textColor = a.getColor(10, Color.BLACK);
        this.textSize = (float)a.getDimensionPixelSize(11, (int)ScrollUtils.spToPx(context, 14.0f));
        // A background is a drawable id when it names a resource and a color otherwise (see setEtBackground).
        // The -1 default, read as a color, is opaque white.
        normalBackground = a.getResourceId(0, -1);
        // Dark mode replaces any configured normal background with the dark drawable.
        if (isDarkMode(context)) {
            this.normalBackground = R.drawable.vciv_et_bg_dark;
        }
        // getResourceId returns the -1 default when the attribute is a plain color, so the value
        // is read again as a color.
        if (this.normalBackground < 0) {
            this.normalBackground = a.getColor(0, -1);
        }
        this.hasFilledBackground = a.hasValue(1);
        filledBackground = a.getResourceId(1, -1);
        if (this.filledBackground < 0) {
            this.filledBackground = a.getColor(1, -1);
        }
        this.hasFocusBackground = a.hasValue(5);
        focusBackground = a.getResourceId(5, -1);
        if (isDarkMode(context)) {
            this.focusBackground = R.drawable.vciv_et_bg_dark;
        }
        if (this.focusBackground < 0) {
            this.focusBackground = a.getColor(5, -1);
        }
        // Without this attribute, createBoxParams derives the margins from computedGap alone.
        this.hasSpacing = a.hasValue(9);
        if (this.hasSpacing) {
            boxSpacing = a.getDimensionPixelSize(9, 0);
        }
        cursorWidth = a.getDimensionPixelOffset(4, (int)ScrollUtils.dpToPx(context,2f));
        cursorHeight = (int)a.getDimensionPixelOffset(3, (int)ScrollUtils.dpToPx(context,30));
        cursorColor = (int)a.getColor(2, Color.parseColor("#C3C3C3"));
        this.dividerHeight = a.getDimensionPixelOffset(14, (int)ScrollUtils.dpToPx(context,1));
        this.dividerColor = a.getColor(12, Color.parseColor("#F0F0F0"));
        this.activeDividerColor = a.getColor(13, Color.parseColor("#C3C3C3"));
        this.showDividers = a.getBoolean(15, false);
        // buildViews reads the fields set above; recycle comes after it as the last step.
        buildViews();
        a.recycle();
    }

    public final void buildViews() {
        boxes = new RelativeLayout[codeLength];
        texts = new TextView[codeLength];
        // All arrays have codeLength entries. dividers entries stay null when showDividers is
        // false, which is why every divider access checks showDividers.
        dividers = new View[codeLength];
        cursors = new View[codeLength];
        boxContainer = new LinearLayout(context);
        boxContainer.setOrientation(LinearLayout.HORIZONTAL);
        boxContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        boxContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i=0; i<codeLength; i++) {
            RelativeLayout layoutItem = new RelativeLayout(context);
            layoutItem.setLayoutParams(createBoxParams(i));
            boxes[i] = layoutItem;

            TextView textView = new TextView(context);
            styleText(textView);
            layoutItem.addView(textView);
            texts[i] = textView;

            View cursorView = new View(context);
            centerView(cursorView);
            layoutItem.addView(cursorView);
            // The text is still empty here, so every box starts with the normal background.
            setEtBackground(layoutItem, normalBackground, filledBackground);
            cursors[i] = cursorView;

            if (showDividers) {
                View dividerView = new View(context);
                layoutDivider(dividerView);
                layoutItem.addView(dividerView);
                dividers[i] = dividerView;
            }

            boxContainer.addView(layoutItem);
        }
        // The input is added after the row, so it is drawn on top and receives the taps on the
        // boxes.
        addView(boxContainer);

        input = new EditText(context);
        setupInput(input);
        addView(input);
        // With an empty code, this first styling puts the cursor on box 0.
        updateBoxStyles();
    }

    public final void updateBoxStyles() {
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }
        for (int i=0; i<codeLength; i++) {
            // Clears every cursor first, so only the box chosen below shows one.
            cursors[i].setBackgroundColor(0);
            if (showDividers) {
                dividers[i].setBackgroundColor(dividerColor);
            }
            // Needed only when a filled or focus background is configured: a box then switches
            // between normal and filled as its text changes, or drops a focus background from an
            // earlier position.
            if (hasFocusBackground || hasFilledBackground) {
                setEtBackground(boxes[i], normalBackground, filledBackground);
            }
        }
        // When the code is full, no box gets a cursor, an active divider or the focus background.
        // For example, with codeLength 4 and two digits entered, index 2, the third box, gets
        // them.
        if (code.size() < codeLength) {
            setCursorView(cursors[code.size()]);
            if (showDividers) {
                dividers[code.size()].setBackgroundColor(activeDividerColor);
            }

            if (hasFocusBackground) {
                setEtBackground(boxes[code.size()], focusBackground, focusBackground);
            }
        }
    }

    /**
     * Uses the filled background when child 0 has text. Values that name a resource are drawable
     * ids; anything else is a color.
     */
    public void setEtBackground(RelativeLayout layoutItem, int normalBackground, int filledBackground) {
        // Child 0 is the TextView, because buildViews adds it before the cursor and the divider.
        if (layoutItem.getChildCount() > 0 && layoutItem.getChildAt(0) instanceof TextView) {
            boolean valid = (TextUtils.isEmpty(((TextView)layoutItem.getChildAt(0)).getText())) ? false : true;
            if (valid) {
                if (isResourceId(filledBackground)) {
                    layoutItem.setBackgroundResource(filledBackground);
                } else {
                    layoutItem.setBackgroundColor(filledBackground);
                }
                return;
            }
        }

        if (isResourceId(normalBackground)) {
            layoutItem.setBackgroundResource(normalBackground);
        } else {
            layoutItem.setBackgroundColor(normalBackground);
        }
    }

    /**
     * Opaque colors have the top bit set and are negative, so they are never taken for ids. Other
     * positive values count as ids only if the resource table knows them.
     */
    private boolean isResourceId(int value) {
        if (value <= 0) {
            return false;
        }
        try {
            getResources().getResourceTypeName(value);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public final void styleText(TextView textView) {
        textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        textView.setTypeface(null, Typeface.BOLD);
        // For NUMBERPASSWORD, the transformation method makes the box TextViews show masked
        // digits.
        setInputType(textView);
        textView.setPadding(0,0,0,0);
    }

    private void setInputType(TextView textView) {
        switch (inputMode) {
            case NUMBERPASSWORD:
                textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                textView.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case NUMBER:
            default:
                textView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public final void layoutDivider(View dividerView) {
        // Full box width and dividerHeight tall, placed at the bottom of the box.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(dividerColor);
    }

    public final void centerView(View cursorView) {
        LayoutParams cursorParams = new LayoutParams(cursorWidth, cursorHeight);
        cursorParams.addRule(CENTER_IN_PARENT);
        cursorView.setLayoutParams(cursorParams);
    }

    /**
     * Inner sides get half the gap and the outer sides of the first and last box get none, so the
     * row spans the measured width. Example: width 400 and four 40-px boxes give computedGap
     * (400-160)/3 = 80 and a margin of 40. With boxSpacing 20 the margin is 10, and a boxSpacing
     * of 100 is capped at a margin of 40.
     */
    public final LinearLayout.LayoutParams createBoxParams(int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxWidth, boxHeight);
        int margin;
        if (!hasSpacing) {
            margin = computedGap/2;
        }else{
            margin = boxSpacing/2;
            if(boxSpacing > computedGap) {
                margin = computedGap/2;
            }
        }

        if (index == 0) {
            params.leftMargin = 0;
            params.rightMargin = margin;
        } else if (index == codeLength - 1){
            params.leftMargin = margin;
            params.rightMargin = 0;
        } else {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }

        return params;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        // computedGap depends on the measured width, so the box margins are recomputed on each
        // measure.
        layoutBoxes();
    }

    public final void layoutBoxes() {
        // If the boxes are wider than the view, the gap and therefore the margins become negative.
        computedGap = (measuredWidth - (codeLength * boxWidth)) / (codeLength - 1);
        for (int i=0; i<codeLength; i++) {
            boxContainer.getChildAt(i).setLayoutParams(createBoxParams(i));
        }
    }

    /**
     * Single path that syncs the boxes with code after any change, followed by restyling and a
     * listener call.
     */
    public final void refreshText() {
        for (int i=0; i<codeLength; i++) {
            TextView textView = texts[i];
            if (code.size() > i) {
                textView.setText(code.get(i));
            } else {
                textView.setText("");
            }
        }
        updateBoxStyles();
        notifyListener();
    }

    public final void notifyListener() {
        if (listener == null) {
            return;
        }
        // Called on every change, so the listener sees onCodeIncomplete after every edit that
        // leaves the code short.
        if (code.size() == codeLength) {
            listener.onCodeComplete(getCode());
        } else {
            listener.onCodeIncomplete();
        }
    }

    public void clearCode() {
        code.clear();
        refreshText();
    }

    public String getCode() {
        StringBuilder codeString = new StringBuilder();
        for (String code : code) {
            codeString.append(code);
        }
        return codeString.toString();
    }

    public void setCode(String code) {
        // A null or empty string is ignored and leaves the code and listener untouched.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        for (int i=0; i<code.length(); i++) {
            // Appends to the existing code rather than replacing it, and drops characters once
            // full. For example, with "12" entered and codeLength 4, setCode("3456") gives "1234".
            // Characters are not checked for digits here.
            if (this.code.size() < codeLength) {
                this.code.add(String.valueOf(code.charAt(i)));
            }
        }
        refreshText();
    }

    public void setOnInputListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the keyboard and stops the blink animation, which otherwise repeats indefinitely.
        InputMethodManager manager = (InputMethodManager) ((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(((Activity)context).getWindow().getDecorView().getWindowToken(), 0);
        }
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }
    }

    public final void setupInput(EditText input) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        // Given the row's height so it covers the boxes and catches taps on them.
        params.height = boxHeight;
        input.setLayoutParams(params);
        setInputType(input);
        // Transparent background and text with no cursor, so only the box TextViews show the code.
        input.setBackgroundColor(0);
        input.setTextColor(0);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // Clearing the input fires this watcher again with empty text, and the length
                    // check skips that call.
                    getInput(VerificationCodeInputView.this).setText("");
                    setCode(s.toString());
                }
            }
        });
        // Backspace removes the last entered character
        input.setOnKeyListener((v, keyCode, event) -> {
            // Keycode 67 is KEYCODE_DEL and action 0 is ACTION_DOWN, so one press removes one
            // character. With an empty code, the key is left to the EditText.
            if (keyCode == 67 && event.getAction() == 0 && code.size() > 0) {
                code.remove(code.size() - 1);
                refreshText();
                return true;
            }
            return false;
        });
        input.setOnLongClickListener(v -> {
            showPastePopup();
            // Returning false lets the EditText's own long-click handling run too.
            return false;
        });
        // The input takes focus as soon as the view is built.
        focusInput(input);
    }

    public final void focusInput(EditText input) {
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) ((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag value 2 is SHOW_FORCED.
        inputManager.showSoftInput(input, 2);
    }

    public final void showPastePopup() {
        // inputMode is always one of the two numeric modes, so the popup appears only when the
        // clipboard holds only digits. isDigits also rejects a null or empty clipboard.
        if ((inputMode == InputMode.NUMBER || inputMode == InputMode.NUMBERPASSWORD) && !isDigits(getClipboardString())) {
            return;
        }
        if (!TextUtils.isEmpty(getClipboardString())) {
            if (pastePopup == null) {
                createPastePopup();
            }
            // Anchored 20 px below the first box; the keyboard is hidden so it does not cover the
            // popup.
            pastePopup.showAsDropDown(texts[0],0,20);
            InputMethodManager inputManager = (InputMethodManager)((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(((Activity)context).getWindow().getDecorView().getWindowToken(),0);
            }
        }
    }

    public final void createPastePopup() {
        // Created once on first use and then reused.
        pastePopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView pasteContentTV = new TextView(context);
        pasteContentTV.setText("粘贴");
        pasteContentTV.setTextSize(14.0f);
        pasteContentTV.setTextColor(Color.BLACK);
        pasteContentTV.setBackgroundResource(R.drawable.vciv_paste_bg);
        pasteContentTV.setPadding(30,10,30,10);
        // Re-reads the clipboard at click time and appends it through setCode, so it obeys the
        // same length cap.
        pasteContentTV.setOnClickListener(v -> {
            String content = getClipboardString();
            setCode(content);
            pastePopup.dismiss();
        });
        pastePopup.setContentView(pasteContentTV);
        pastePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pastePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focusable and outside-touchable set, a tap outside the popup dismisses it. The
        // transparent drawable leaves only the label's own background visible.
        pastePopup.setFocusable(true);
        pastePopup.setTouchable(true);
        pastePopup.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        pastePopup.setBackgroundDrawable(colorDrawable);
    }

    private String getClipboardString() {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null unless the primary clip is plain text whose first item has non-empty text.
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
            ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
            if (clipItem != null) {
                if (!TextUtils.isEmpty(clipItem.getText())) {
                    return clipItem.getText().toString();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private void setCursorView(View v) {
        cursorAnimator = ObjectAnimator.ofInt(v, "backgroundColor", new int[]{cursorColor, Color.TRANSPARENT});
        // Repeat count -1 is INFINITE and mode 1 is RESTART. Each 1500 ms cycle shows the cursor
        // color for about 750 ms, then transparent.
        cursorAnimator.setDuration(1500);
        cursorAnimator.setRepeatCount(-1);
        cursorAnimator.setRepeatMode(1);
        // Blink: jump between the two colors instead of fading
        cursorAnimator.setEvaluator((fraction, startValue, endValue) -> (fraction <= 0.5f) ? (Integer) startValue : (Integer) endValue);
        cursorAnimator.start();
    }

    public final boolean isDigits(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // matches() needs the whole string to be digits. The empty match of "*" never applies,
        // because empty input returns earlier.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(s).matches();
    }

    /**
     * Static accessor that the text watcher uses to reach the input field.
     */
    public static EditText getInput(VerificationCodeInputView owner) {
        return owner.input;
    }

    public boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
