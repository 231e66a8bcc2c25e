/*
 * Shows either the privacy page or the user agreement page, chosen by the intent's "type" extra.
 * It fills in the icon, the title, the update and effective dates, and an HTML body read from an
 * asset file. Every view lookup goes through findCachedView, which remembers findViewById results
 * by id. After the content is bound, onCreate turns off the scroll view's edge effect and turns on
 * its spring effect.
 */
package com.vivo.remoteplugin;

import android.icu.text.DateFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.ViewIds;
import app.display.ScrollEffects;
import app.util.AssetLocaleUtil;

import com.vivo.remoteplugin.ui.BaseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class AgreementDetailActivity extends BaseActivity {
    /**
     * Created lazily by findCachedView and maps each view id to the View found for it.
     */
    public HashMap viewCache;

    static {
        new Companion();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra reads as 0, so the privacy page is the default, and any nonzero type
        // shows the user agreement.
        if (getIntent().getIntExtra("type", 0) == 0) {
            bindPrivacyContent();
        } else {
            bindUserAgreementContent();
        }
        ScrollView scrollView = (ScrollView) findCachedView(ViewIds.scrollView);
        ScrollEffects.disableEdgeEffect(scrollView);
        ScrollView scrollView2 = (ScrollView) findCachedView(ViewIds.scrollView);
        ScrollEffects.enableSpringEffect(scrollView2);
    }

    public final void bindPrivacyContent() {
        // One formatted date fills both the update time and the effective time. The month is given
        // 1-based.
        String roundTo = roundTo(2023, 1, 16);
        ((ImageView) findCachedView(ViewIds.icon)).setBackgroundResource(R.drawable.ic_privacy_bg);
        TextView textView = (TextView) findCachedView(ViewIds.tvTitle);
        textView.setText(getString(R.string.privacy_assistance_title));
        TextView textView2 = (TextView) findCachedView(ViewIds.updateTime);
        // The formatted date is passed as the format argument of the string resource.
        textView2.setText(getString(R.string.update_time, new Object[]{roundTo}));
        TextView textView3 = (TextView) findCachedView(ViewIds.effectTime);
        textView3.setText(getString(R.string.effect_time, new Object[]{roundTo}));
        // AssetLocaleUtil builds the asset path from the file name. The file's text is then read
        // and rendered with Html.fromHtml.
        String n = AssetLocaleUtil.buildAssetPath(this, "privacy_terms.html");
        TextView textView4 = (TextView) findCachedView(ViewIds.tvContent);
        textView4.setText(Html.fromHtml(AssetLocaleUtil.readAssetText(getApplicationContext(), n)));
    }

    public final void bindUserAgreementContent() {
        String roundTo = roundTo(2023, 1, 17);
        ((ImageView) findCachedView(ViewIds.icon)).setBackgroundResource(R.drawable.ic_user_bg);
        TextView textView = (TextView) findCachedView(ViewIds.tvTitle);
        textView.setText(getString(R.string.remote_user_agreement));
        TextView textView2 = (TextView) findCachedView(ViewIds.updateTime);
        textView2.setText(getString(R.string.update_time, new Object[]{roundTo}));
        TextView textView3 = (TextView) findCachedView(ViewIds.effectTime);
        textView3.setText(getString(R.string.effect_time, new Object[]{roundTo}));
        String n = AssetLocaleUtil.buildAssetPath(this, "user_agreement.html");
        TextView textView4 = (TextView) findCachedView(ViewIds.tvContent);
        textView4.setText(Html.fromHtml(AssetLocaleUtil.readAssetText(getApplicationContext(), n)));
    }

    // Formats the given date (month is 1-based) in the medium date style.
    public final String roundTo(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so month 1 becomes index 0 (January). A month of 0 or less
        // is passed through unchanged. Only the date fields are set, and the time of day keeps the
        // current clock.
        calendar.set(year, month > 0 ? month - 1 : month, day);
        Date time = calendar.getTime();
        // Style 2 is DateFormat.MEDIUM, formatted in the default locale.
        String format = DateFormat.getDateInstance(2).format(time);
        return format;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_detail;
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null from findViewById is stored, but get() cannot tell it apart from a missing key,
        // so an absent id is looked up again on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
