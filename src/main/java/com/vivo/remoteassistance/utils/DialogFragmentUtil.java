/*
 * Builds a dialog whose layout and behaviour are chosen by an integer type code stored in the
 * fragment's argument bundle. Static factories fill that bundle, and the show helpers add the
 * fragment through a transaction. onCreate then copies the arguments into fields, and onCreateView
 * and onViewCreated use them to inflate and bind the warn layout, the only type given a view here.
 * Callers attach click, checkbox and dismiss listeners through setters after creation; these live
 * only in fields, and setRetainInstance keeps the instance and its listeners across configuration
 * changes. Button clicks always dismiss the dialog, then report BUTTON_POSITIVE or BUTTON_NEGATIVE
 * to the click listener.
 */
package com.vivo.remoteassistance.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;

/**
 * 通用对话框
 * 
 */
public class DialogFragmentUtil extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Marks an absent content-hint resource in the int-based factory; it maps to an empty hint
     * string.
     */
    private static final int INVALID_RES_ID = -1;
    private static final String TAG = "CommDialog";

    private static final String ARG_PARAM_BUTTON1_TEXT_COLOR = "param_button1_text_color";
    private static final String ARG_PARAM_BUTTON2_TEXT_COLOR = "param_button2_text_color";
    private static final String ARG_PARAM_BUTTON1 = "param_button1";
    private static final String ARG_PARAM_BUTTON2 = "param_button2";
    private static final String ARG_PARAM_ITEMS_CONTENT = "param_items_content";
    private static final String ARG_PARAM_TITLE = "param_title";
    private static final String ARG_PARAM_CONTENT = "param_content";
    private static final String ARG_PARAM_CONTENT_HINT = "param_content_hint";
    private static final String ARG_PARAM_IV_CONTENT_ID = "param_iv_content_id";
    private static final String ARG_PARAM_TYPE = "param_type";
    private static final String ARG_PARAM_WITH_FILE = "param_with_file";

    public static final int DIALOG_TYPE_AUTHORIZE = 0;
    public static final int DIALOG_TYPE_DOUBLE_BUTTON = 1;
    public static final int DIALOG_TYPE_SINGLE_BUTTON = 2;
    public static final int DIALOG_TYPE_LOADING = 3;
    public static final int DIALOG_TYPE_ITEMS = 4;
    public static final int DIALOG_TYPE_DELETE = 5;
    public static final int DIALOG_TYPE_NOTIFY_AGAIN = 6;
    public static final int DIALOG_TYPE_WARN = 7;

    /**
     * Type code, one of the DIALOG_TYPE_ constants, read from ARG_PARAM_TYPE and used to pick the
     * layout and binding.
     */
    private int mType;
    private int title;
    private String content;
    private int items;
    /**
     * String resource ids for the two buttons; 0, the Bundle default when no id was supplied,
     * keeps the layout's own text.
     */
    private int bt1;
    private int bt1TextColor;
    private int bt2;
    private int bt2TextColor;
    private int ivContentId;
    private String content_hint;

    private AdapterView.OnItemClickListener onItemClickListener;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private DialogInterface.OnClickListener onClickListener;
    /**
     * Initial checkbox state; it is applied only in onViewCreated, so it must be set before the
     * view is created.
     */
    private boolean checked;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Stay null until the warn view is bound; setSureButtonState relies on that to do nothing
     * earlier.
     */
    Button mBtnSure = null;
    Button mBtnCancel = null;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment DialogFragmentUtil.
     */
    public static DialogFragmentUtil newInstance(int type) {
        DialogFragmentUtil fragment = new DialogFragmentUtil();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves resource ids through the application instance, so it works before the fragment is
     * attached; content must be a valid id, while content_hint may be INVALID_RES_ID, which yields
     * "".
     */
    public static DialogFragmentUtil newInstance(int type, int content, int content_hint,
            int bt1, int bt2) {
        return newInstance(type, MainApplication.getInstance().getString(content),
                content_hint != INVALID_RES_ID ? MainApplication.getInstance().getString(content_hint)
                        : "", bt1, bt2);
    }

    public static DialogFragmentUtil newInstance(int type, String content, String content_hint,
            int bt1, int bt2) {
        DialogFragmentUtil fragment = new DialogFragmentUtil();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TYPE, type);
        args.putString(ARG_PARAM_CONTENT, content);
        args.putString(ARG_PARAM_CONTENT_HINT, content_hint);
        args.putInt(ARG_PARAM_BUTTON1, bt1);
        args.putInt(ARG_PARAM_BUTTON2, bt2);
        fragment.setArguments(args);
        return fragment;
    }

    public static DialogFragmentUtil showAuthorizedDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragmentUtil fragment = newInstance(DIALOG_TYPE_AUTHORIZE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, TAG);
        // Allowing state loss lets the dialog be added after the activity has saved its state, at
        // the cost of the dialog not being restored if that state is later used.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public static DialogFragmentUtil showSingleButtonAndTitleDialog(FragmentActivity activity,
            int title, String content) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragmentUtil fragment = new DialogFragmentUtil();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TYPE, DIALOG_TYPE_SINGLE_BUTTON);
        args.putString(ARG_PARAM_CONTENT, content);
        args.putInt(ARG_PARAM_TITLE, title);
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, TAG);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public static DialogFragmentUtil showCustomizeDoubleButtonDialogNoNotify(
            FragmentActivity activity, int content, int bt1, int bt2) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragmentUtil fragment = newInstance(
                DIALOG_TYPE_DOUBLE_BUTTON, content, INVALID_RES_ID, bt1, bt2);
        FragmentTransaction ft = fm.beginTransaction();
        // No tag is given, so these dialogs cannot be looked up with findFragmentByTag(TAG).
        ft.add(fragment, null);
        ft.commitAllowingStateLoss();
        // The commit is only scheduled, so marking the fragment non-cancelable right afterwards
        // still takes effect before its dialog is created.
        fragment.setCancelable(false);
        return fragment;
    }

    public static DialogFragmentUtil showCustomizeWarnDialog(FragmentActivity activity,
                                                                      int content, int content_hint,
                                                                      int bt1, int bt2) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // For example, passing content_hint -1 and bt1 = bt2 = 0 shows an empty hint and the
        // layout's default button labels.
        DialogFragmentUtil
                fragment = newInstance(DIALOG_TYPE_WARN,
                content, content_hint, bt1, bt2);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, null);
        ft.commitAllowingStateLoss();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys that were never put come back as 0 for ints and null for strings, so each factory
        // only sets the fields it needs.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM_TYPE);
            content = getArguments().getString(ARG_PARAM_CONTENT);
            ivContentId = getArguments().getInt(ARG_PARAM_IV_CONTENT_ID);
            content_hint = getArguments().getString(ARG_PARAM_CONTENT_HINT);
            title = getArguments().getInt(ARG_PARAM_TITLE);
            items = getArguments().getInt(ARG_PARAM_ITEMS_CONTENT);
            bt1 = getArguments().getInt(ARG_PARAM_BUTTON1);
            bt1TextColor = getArguments().getInt(ARG_PARAM_BUTTON1_TEXT_COLOR);
            bt2 = getArguments().getInt(ARG_PARAM_BUTTON2);
            bt2TextColor = getArguments().getInt(ARG_PARAM_BUTTON2_TEXT_COLOR);
        }
        setRetainInstance(true);
        // setStyle has to run before the dialog exists, which onCreate guarantees because
        // onCreateDialog runs later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow();

        View view = null;
        // Only DIALOG_TYPE_WARN inflates a layout; every other type returns a null view from here.
        switch (mType) {
            case DIALOG_TYPE_WARN:
                view = inflater.inflate(R.layout.fragment_comm_warn_dialog, container, false);
                break;
        }
        return view;
    }

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
    }

    /**
     * Enables or disables the confirm button and switches its text between the black and ccc
     * colour resources; before the warn view is bound it does nothing.
     */
    public void setSureButtonState(boolean state) {
        if (mBtnSure != null) {
            mBtnSure.setEnabled(state);
            mBtnSure.setTextColor(state ? getResources().getColor(R.color.black) :
                    getResources().getColor(R.color.ccc));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        switch (mType) {
            case DIALOG_TYPE_WARN:
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_content_hint = (TextView) view.findViewById(R.id.tv_content_hint);
                mBtnSure = (Button) view.findViewById(R.id.btnSure);
                mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
                CheckBox cb_notify = (CheckBox) view.findViewById(R.id.cb_notify);
                // Labels are replaced only when a non-zero resource id was supplied.
                if (bt1 != 0) {
                    mBtnSure.setText(bt1);
                }
                if (bt2 != 0) {
                    mBtnCancel.setText(bt2);
                }
                mBtnSure.setOnClickListener(this);
                mBtnCancel.setOnClickListener(this);
                tv_content.setText(content);
                tv_content_hint.setText(content_hint);
                // The stored state is applied before the listener is attached, so setting it does
                // not trigger onCheckedChanged.
                cb_notify.setChecked(checked);
                cb_notify.setOnCheckedChangeListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so a click closes the dialog whether or not a click listener was
        // set.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.btnSure:
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.btnCancel:
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside never cancels the dialog; the back key is governed separately by
        // setCancelable.
        dialog.setCanceledOnTouchOutside(false);

        if (mType == DialogFragmentUtil.DIALOG_TYPE_DELETE) {
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's dismiss listener runs after the fragment's own dismissal handling.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For retained, non-DELETE dialogs the dismiss message is cleared, so tearing the view
        // down during a configuration change does not deliver a dismissal that would remove the
        // retained fragment.
        if (dialog != null && getRetainInstance() && mType != DIALOG_TYPE_DELETE) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, b);
        }
    }

}
