/*
 * Home screen where the user supplies a six-digit connect code and starts ConnectActivity with it.
 * The code is held in connectCode and can come from the launching intent, from the clipboard when
 * the intent has none, or from a completed VerificationCodeInputView. onResume pushes it into the
 * input through applyCodeState, and updateCommitButton keeps the title and commit button in step
 * with whether a usable code is present. The activity stays registered on the default EventBus
 * from onCreate to onDestroy: an ExitEvent finishes it and a SessionExpiredEvent clears the
 * entered code. On creation it also shows a dialog if drawing overlays is not permitted.
 */
package com.vivo.remoteplugin

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import app.display.metrics.DisplayUtils
import app.display.metrics.ToastUtils
import app.display.text.HtmlTagHandler
import app.remote.plugin.display.text.LinkTagHandler
import app.display.text.NoSelectionLinkMovement
import app.remote.plugin.module.connect.event.ExitEvent
import app.remote.info.SessionExpiredEvent
import screen.capture.EventTracker
import app.util.NetworkUtils

import com.vivo.remoteplugin.ui.widget.VerificationCodeInputView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.regex.Pattern

class UserHomeActivity : Activity() {
    /**
     * Value sent to ConnectActivity. It is set from intent extras, the clipboard or a completed
     * input, and onResume compares it with the input's content.
     */
    private var connectCode: String? = null
    /**
     * False until the first onResume has run; it lets later resumes skip refilling when the input
     * already shows connectCode.
     */
    private var hasResumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        connectCode = intent.getStringExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE")
        initViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A re-delivered intent replaces connectCode, with null when the extra or the intent is
        // missing, and the following onResume applies it.
        connectCode = intent?.getStringExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: ExitEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: SessionExpiredEvent) {
        // Only the input and button are reset; connectCode itself is kept, so a later onResume
        // finds the input empty and refills it from that value.
        findViewById<VerificationCodeInputView>(R.id.vciv).clearCode()
        updateCommitButton(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The banner is re-picked after a configuration change: screen level 0 uses the normal
        // image and any other level uses the large one.
        if (DisplayUtils.getScreenLevel() == 0) {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.remote_banner_normal)
        } else {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.remote_banner_large)
        }
    }

    fun initViews() {
        setContentView(R.layout.user_home_activity)
        if (DisplayUtils.getScreenLevel() == 0) {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.remote_banner_normal)
        } else {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.remote_banner_large)
        }

        val htmlTagHandler = HtmlTagHandler.Builder().addTag(LinkTagHandler()).build()
        val text = resources.getString(R.string.connet_tips1)
        // The tip string resource is parsed as HTML, with extra tags handled by LinkTagHandler
        // through the built HtmlTagHandler.
        findViewById<TextView>(R.id.tips1).text = Html.fromHtml(text, 0, null, htmlTagHandler)
        findViewById<TextView>(R.id.tips1).movementMethod = NoSelectionLinkMovement()

        val currentNightMode: Configuration = resources.configuration
        // The commit button starts with the disabled background that matches the current night
        // mode, the same choice updateCommitButton makes later.
        if (isNightMode(currentNightMode)) {
            findViewById<TextView>(R.id.commit).background = resources.getDrawable(R.drawable.bg_commit_disable_dark)
        } else {
            findViewById<TextView>(R.id.commit).background = resources.getDrawable(R.drawable.bg_commit_disable)
        }
        findViewById<VerificationCodeInputView>(R.id.vciv).setOnInputListener(object :
            VerificationCodeInputView.InputListener {
            // A complete code enables commit and becomes connectCode. An incomplete one only
            // disables commit and leaves connectCode as it was.
            override fun onCodeComplete(code: String) {
                updateCommitButton(true)
                findViewById<TextView>(R.id.mainTitle).text =
                    resources.getString(R.string.already)
                connectCode = code
            }

            override fun onCodeIncomplete() {
                findViewById<TextView>(R.id.mainTitle).text =
                    resources.getString(R.string.input_code)
                updateCommitButton(false)
            }
        })
        findViewById<TextView>(R.id.commit).setOnClickListener {
            hideKeyboard()
            // The network is checked at tap time; without it only a toast is shown and
            // ConnectActivity is not started.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(resources.getString(R.string.no_network))
            } else {
                val intent = Intent(this, ConnectActivity::class.java)
                // connectCode is passed under the same extra key this activity reads in onCreate
                // and onNewIntent.
                intent.putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", connectCode)
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.more).setOnClickListener {
            hideKeyboard()
            startActivity(Intent(this, SpaceSettingsActivity::class.java))
        }
        showOverlayPermissionTip()
    }

    fun showOverlayPermissionTip() {
        // Checked on each creation; the dialog appears only while overlay permission is missing.
        if (!Settings.canDrawOverlays(this)) {
            val builder = AlertDialog.Builder(this).apply {
                setTitle("提示")
                setMessage(resources.getString(R.string.alert_window_tips))
                setPositiveButton(resources.getString(R.string.know_it), DismissClickListener)
            }
            val dialog: AlertDialog = builder.create()
            // The window attributes are copied, set to wrap content and centred before show().
            dialog.window?.apply {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(attributes)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                attributes = layoutParams
            }
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker.trackEvent("001|001|55|275")
        // Later resumes return early when the input holds a non-empty code equal to connectCode,
        // for example after coming back from ConnectActivity with the same code. The first resume
        // always continues, because hasResumed is still false.
        if (hasResumed && !TextUtils.isEmpty(findViewById<VerificationCodeInputView>(R.id.vciv).getCode()) && TextUtils.equals(
                connectCode,
                findViewById<VerificationCodeInputView>(R.id.vciv).getCode()
            )
        ) {
            return
        }
        // Dispatchers.Main posts this block, so it runs after onResume returns and sets
        // hasResumed.
        GlobalScope.launch(Dispatchers.Main) {
            if (!TextUtils.isEmpty(connectCode)) {
                applyCodeState()
                return@launch
            }
            // Without a code from the intent, take one copied to the clipboard
            delay(200)
            // Only the first item of the primary clip is read. Any non-empty text becomes
            // connectCode: "123456" then fills the input and enables commit, while "hello" leaves
            // the input unchanged and commit disabled.
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (cm.hasPrimaryClip()) {
                cm.primaryClip?.let { data ->
                    val item: ClipData.Item = data.getItemAt(0)
                    if (!TextUtils.isEmpty(item.text)) {
                        connectCode = item.text.toString()
                    }
                }
            }
            applyCodeState()
        }
        hasResumed = true
    }

    fun applyCodeState() {
        // A valid code replaces the input's content and enables commit. An empty or invalid one
        // only disables commit and leaves the input untouched.
        if (isValidCode(connectCode)) {
            findViewById<VerificationCodeInputView>(R.id.vciv).clearCode()
            findViewById<VerificationCodeInputView>(R.id.vciv).setCode(connectCode)
            updateCommitButton(true)
        } else {
            updateCommitButton(false)
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    fun hideKeyboard() {
        // Hides the soft keyboard using the commit button's window token; it is called before
        // leaving for ConnectActivity or the settings screen.
        val service = (getSystemService(Context.INPUT_METHOD_SERVICE))
        (service as InputMethodManager)?.hideSoftInputFromWindow(
            findViewById<TextView>(R.id.commit).windowToken,
            0
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Enabled means the active background, the first text colour and a clickable button. Disabled
     * means the night or day disabled background, the second colour resource and no clicks. Both
     * branches also reset mainTitle.
     */
    fun updateCommitButton(enable: Boolean) {
        if (enable) {
            findViewById<TextView>(R.id.mainTitle).text = resources.getString(R.string.already)
            findViewById<TextView>(R.id.commit).setBackgroundResource(R.drawable.bg_commit)
            findViewById<TextView>(R.id.commit).setTextColor(resources.getColor(R.color.color_415FFF))
            findViewById<TextView>(R.id.commit).isClickable = true
        } else {
            findViewById<TextView>(R.id.mainTitle).text = resources.getString(R.string.input_code)
            findViewById<TextView>(R.id.commit).setBackgroundResource(if (isNightMode(resources.configuration)) R.drawable.bg_commit_disable_dark else R.drawable.bg_commit_disable)
            findViewById<TextView>(R.id.commit).setTextColor(resources.getColor(R.color.color_4D415FFF))
            findViewById<TextView>(R.id.commit).isClickable = false
        }
    }

    fun isNightMode(uiConfig: Configuration) =
        (uiConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun isValidCode(code: String?): Boolean {
        return if (!TextUtils.isEmpty(code)) {
            // matches() needs the whole string to be exactly six ASCII digits: "123456" passes,
            // while "12345", "1234567" and "12 456" fail.
            val p: Pattern = Pattern.compile("\\d{6}")
            p.matcher(code).matches()
        } else {
            false
        }
    }

    /**
     * Shared stateless listener that only dismisses whichever dialog it is attached to.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
