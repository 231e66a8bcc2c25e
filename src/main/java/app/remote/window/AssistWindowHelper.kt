/*
 * Manages the overlay windows of an assistance session: a draggable floating bar with share-toggle
 * and close controls, a full-screen drawing layer, and a bottom confirmation dialog for ending the
 * session. The views are created lazily, and their add and remove calls to the WindowManager are
 * guarded by each view's attached state. The share state lives in RemoteAssistantManager.enabled.
 * toggleShareState flips it and pauses or resumes the call, while updateFloatingBarView redraws
 * the bar from it, also after each WsRtcStatus event. showFloatingBar registers for those events
 * and hideFloatingBar unregisters, so the two are used as a pair.
 */
package app.remote.window

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.call.RemoteAssistantManager
import app.display.metrics.CompatMethodHolder.setNightMode
import app.remote.info.WsRtcStatus
import app.resources.ViewIds
import app.tagging.dialog.SwipeDismissDialog
import app.util.Logger
import com.vivo.remoteplugin.R
import com.vivo.remoteplugin.ui.widget.FloatDragViewGroup
import com.vivo.remoteplugin.ui.widget.popDrawView.TaggingView
import com.vivo.widget.common.AnimLinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 远程助手界面展示管理类
 */
class AssistWindowHelper(private val mContext: Context) {
  /**
   * 悬浮窗View
   */
  private val floatingBarView: View by lazy {
    // Inflated with no parent, so its window layout comes from the params built in
    // showFloatingBar.
    LayoutInflater.from(mContext).inflate(R.layout.remote_operate_floating_bar, null)
  }
  private val taggingView: TaggingView by lazy {
    TaggingView(mContext)
  }
  private val windowManager: WindowManager by lazy {
    mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  }
  /**
   * Holds only the most recently created confirm dialog, which hideFloatingBar dismisses if it is
   * still showing.
   */
  private var dialog: SwipeDismissDialog? = null

  /**
   * Ends the assistance with finishAssistance(false) when a session exists, and dismisses the
   * dialog in either case.
   */
  class ConfirmOkListener(private val dialog: SwipeDismissDialog) : View.OnClickListener {
    override fun onClick(view: View) {
      RemoteAssistantManager.getSpaceInviteeSession()?.finishAssistance(false)
      dialog.dismiss()
    }
  }

  class ConfirmCancelListener(private val dialog: SwipeDismissDialog) : View.OnClickListener {
    override fun onClick(view: View) {
      dialog.dismiss()
    }
  }

  fun updateFloatingBarView() {
    // Returns early while the bar is detached, so a call made before addView must be deferred, as
    // setupFloatingBar does with post.
    if (!floatingBarView.isAttachedToWindow) return
    val floatingBarView = floatingBarView
    val remoteAssist = RemoteAssistantManager.enabled
    // enabled true shows the start label and icon in green, while false shows pause in orange,
    // matching what toggleShareState sets.
    if (remoteAssist) {
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setText(R.string.window_share_start)
      floatingBarView.findViewById<ImageView>(ViewIds.floatingBarShareImage)
        .setImageResource(R.drawable.assistant_start)
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setTextColor(floatingBarView.resources.getColor(R.color.color_38C797))
    } else {
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setText(R.string.window_share_pause)
      floatingBarView.findViewById<ImageView>(ViewIds.floatingBarShareImage)
        .setImageResource(R.drawable.assistant_pause)
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setTextColor(floatingBarView.resources.getColor(R.color.color_FF7937))
    }
    // The finish icon, label and background do not depend on the share state and are reapplied on
    // each refresh.
    floatingBarView.findViewById<ImageView>(ViewIds.floatingBarFinishImage)
      .setImageResource(R.drawable.assistant_finish)
    floatingBarView.findViewById<TextView>(ViewIds.floatingBarFinishText)
      .setText(R.string.close_remote)

    // 背景  
    floatingBarView.findViewById<RelativeLayout>(ViewIds.float_container)
      .setBackgroundResource(R.drawable.floating_bar_background)
  }

  /**
   * 展示远程助手确认弹框
   */

  fun showConfirmDialog() {
    // Each call builds a new dialog and replaces the field, so hideFloatingBar can only reach the
    // latest one.
    val currentDialog = SwipeDismissDialog(mContext)
    dialog = currentDialog
    currentDialog.setCanceledOnTouchOutside(true)
    val contentView = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_layout, null)
    contentView.findViewById<LinearLayout>(R.id.sure).setOnClickListener(ConfirmOkListener(currentDialog))
    contentView.findViewById<LinearLayout>(R.id.cancel).setOnClickListener(ConfirmCancelListener(currentDialog))
    currentDialog.setTitle(null)
    currentDialog.setContentView(contentView)
    currentDialog.window?.setWindowAnimations(R.style.space_lib_DialogBottom_rom13)
    // Overlay type lets the dialog show as an app overlay window instead of inside an activity.
    currentDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
    val attributes = currentDialog.window?.attributes
    attributes?.gravity = Gravity.BOTTOM
    // With BOTTOM gravity, y is the gap from the bottom edge; a 24px dimension lifts the dialog
    // 24px off the bottom.
    attributes?.y = mContext.resources.getDimensionPixelOffset(R.dimen.dialog_bottom_margin)
    currentDialog.show()
  }

  /**
   * 切换音频共享状态
   */
  fun toggleShareState() {
    // 判断只用这一个就够，不取反
    val floatingBarView = floatingBarView
    // When enabled, this pauses the call and shows pause. Otherwise it resumes the call and shows
    // start. The flag follows, so updateFloatingBarView keeps the same labels.
    val finishing = RemoteAssistantManager.enabled
    // With no session, only the flag and the bar's labels change; no call is paused or resumed.
    RemoteAssistantManager.enabled = !finishing
    if (finishing) {
      RemoteAssistantManager.getSpaceInviteeSession()?.pauseCall()
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setText(R.string.window_share_pause)
      floatingBarView.findViewById<ImageView>(ViewIds.floatingBarShareImage)
        .setImageResource(R.drawable.assistant_pause)
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setTextColor(floatingBarView.resources.getColor(R.color.color_FF7937))
    } else {
      RemoteAssistantManager.getSpaceInviteeSession()?.resumeCall()
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setText(R.string.window_share_start)
      floatingBarView.findViewById<ImageView>(ViewIds.floatingBarShareImage)
        .setImageResource(R.drawable.assistant_start)
      floatingBarView.findViewById<TextView>(ViewIds.floatingBarShareText)
        .setTextColor(floatingBarView.resources.getColor(R.color.color_38C797))
    }
  }

  /**
   *  刷新UI
   */
  fun refresh() {
    updateFloatingBarView()
  }

  fun showDrawBoardWindow() {
    val taggingView = taggingView
    // This guard prevents a second addView of the same view, which WindowManager rejects.
    if (taggingView.isAttachedToWindow) return
    Logger.logErrorEvent("AssistWindowHelper", "showDrawBoardWindow")
    val layoutParams = WindowManager.LayoutParams()
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    layoutParams.format = PixelFormat.TRANSLUCENT
    layoutParams.layoutInDisplayCutoutMode =
      WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
    // FLAG_NOT_TOUCHABLE passes touches through to the apps below, so strokes reach the view only
    // through dispatchMotionEvent.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
      WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
      WindowManager.LayoutParams.FLAG_FULLSCREEN

    taggingView.keepScreenOn = true
    windowManager.addView(taggingView, layoutParams)
  }

  fun showFloatingBar() {
    // Registration happens on every call, before the attached check; hideFloatingBar undoes it.
    EventBus.getDefault().register(this)
    val view = floatingBarView
    if (!view.isAttachedToWindow) {
      val layoutParams = WindowManager.LayoutParams()
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      // NOT_FOCUSABLE together with NOT_TOUCH_MODAL sends touches outside the bar, and key input,
      // to the windows behind it.
      layoutParams.flags =
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
      layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
      layoutParams.gravity = Gravity.CENTER or Gravity.TOP
      layoutParams.format = PixelFormat.TRANSLUCENT
      // Setup runs before addView, so FloatDragViewGroup holds the same params object that the
      // window is added with.
      setupFloatingBar(layoutParams)
      windowManager.addView(view, layoutParams)
    }
  }

  fun closeDrawBoard() {
    // Only undoes on the drawing view; the overlay window stays attached.
    taggingView.undo()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(msg: WsRtcStatus) {
    // 在主线程刷新悬浮窗状态
    GlobalScope.launch(Dispatchers.Main) {
      updateFloatingBarView()
    }
  }

  private fun setupFloatingBar(layoutParams: WindowManager.LayoutParams) {
    val floatingBarView = floatingBarView
    floatingBarView.keepScreenOn = true
    setNightMode(floatingBarView)
    floatingBarView.findViewById<FloatDragViewGroup>(ViewIds.floatDragView).setWindowParams(layoutParams)
    floatingBarView.findViewById<AnimLinearLayout>(ViewIds.toggleVoice).setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          toggleShareState()
        }
      })
    floatingBarView.findViewById<AnimLinearLayout>(ViewIds.closeAssistant).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        showConfirmDialog()
      }
    })
    setNightMode(floatingBarView.findViewById<RelativeLayout>(ViewIds.float_container))
    // Posted because the view is not attached yet; the runnable runs once addView in
    // showFloatingBar attaches it, which lets updateFloatingBarView pass its attached check.
    floatingBarView.post { updateFloatingBarView() }
  }

  fun clearDrawBoardWindow() {
    Logger.logErrorEvent("AssistWindowHelper", "closeDrawBoardWindow")
    val taggingView = taggingView
    // Screen-on is dropped and shapes are cleared whether or not the view was attached, so the
    // next showDrawBoardWindow starts empty.
    taggingView.keepScreenOn = false
    if (taggingView.isAttachedToWindow) {
      windowManager.removeView(taggingView)
    }
    taggingView.clearShapes()
  }

  fun hideFloatingBar() {
    // Unregisters first, then dismisses a showing confirm dialog, and removes the bar only if it
    // is attached.
    EventBus.getDefault().unregister(this)
    if (dialog?.isShowing == true) {
      dialog?.dismiss()
    }
    if (floatingBarView.isAttachedToWindow) {
      windowManager.removeView(floatingBarView)
    }
  }

  fun setDrawMode2(taggingView: Int) {
    // The Int parameter is passed through unchanged as the drawing mode.
    this.taggingView.setDrawMode(taggingView)
  }

  fun dispatchMotionEvent(motionEvent: MotionEvent) {
    taggingView.handleEvent(motionEvent)
    // The event is recycled here, so callers must not use it after this call.
    motionEvent.recycle()
  }

  fun clearDrawBoard() {
    Logger.logErrorEvent("AssistWindowHelper", "clearDrawBoardWindow")
    // Removes the shapes but leaves the overlay window in place, unlike clearDrawBoardWindow.
    taggingView.clearShapes()
  }

  companion object
}
