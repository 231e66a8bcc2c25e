/*
 * Shows a consent statement before the user home screen. init stores the connect code from the
 * launching intent, and setupStatement renders the statement from HTML with a custom tag handler.
 * Agree records consent as true, finishes, and opens UserHomeActivity with the same connect code
 * extra. Disagree records false and finishes.
 */
package com.vivo.remoteplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.resources.ViewIds;
import app.display.text.HtmlTagHandler;
import app.display.text.NoSelectionLinkMovement;
import app.display.text.UserAgreementTag;
import app.util.ConsentStatus;

import com.vivo.remoteplugin.ui.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StatementActivity extends BaseActivity {
    /**
     * Maps view ids to views found so far, and is created on first lookup.
     */
    public HashMap _$_findViewCache;
    /**
     * Null if the launching intent has no connect-code extra. It is passed on unchanged in that
     * case.
     */
    public String connectCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setupStatement();
    }

    @Override
    public int getLayoutId() {
        return R.layout.statement_activity;
    }

    public final void setupStatement() {
        // The result is used without a null check, so a layout lacking this id throws when the
        // listener is set.
        TextView agree = (TextView) _$_findCachedViewById(ViewIds.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ConsentStatus.setConsent(true);
                Context context = StatementActivity.this;
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The code is read at click time, which is after init has run in onCreate.
                intent.putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", StatementActivity.this.connectCode);
                StatementActivity.this.finish();
                context.startActivity(intent);
            }
        });
        TextView disagree = (TextView) _$_findCachedViewById(ViewIds.disagree);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ConsentStatus.setConsent(false);
                StatementActivity.this.finish();
            }
        });
        HtmlTagHandler.Builder builder = new HtmlTagHandler.Builder();
        UserAgreementTag userAgreementTag = new UserAgreementTag();
        builder.addTag(userAgreementTag);
        HtmlTagHandler tagHandler = builder.build();
        String string = getResources().getString(R.string.click_agree_prompt_front);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st…click_agree_prompt_front)");
        TextView tv2 = (TextView) _$_findCachedViewById(ViewIds.statement);
        Intrinsics.checkNotNullExpressionValue(tv2, "statement");
        // The string resource is parsed with flags 0 and no image getter. The tag handler
        // processes the user-agreement tag inside it.
        tv2.setText(Html.fromHtml(string, 0, null, tagHandler));
        TextView tv3 = (TextView) _$_findCachedViewById(ViewIds.statement);
        Intrinsics.checkNotNullExpressionValue(tv3, "statement");
        // The custom movement method handles taps on the spans that the HTML produced.
        tv3.setMovementMethod(new NoSelectionLinkMovement());
    }

    public final void init() {
        this.connectCode = getIntent().getStringExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE");
    }

    /**
     * A view is looked up once and then served from the map. A null result is stored but still
     * fails the null check, so that id is looked up again on each call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
