/*
 * Runs a remote-control screen: onCreate connects the VncCanvas for the session id in the
 * launching intent, binds ControlKeepAliveService and routes toolbar clicks to onClick. Touches
 * reach onTouchEvent, which feeds a shifted copy to the GestureBladeView and hands the original to
 * the current InputHandler, chosen by selectInputMode from the finger and pen toggles and cached
 * in inputHandlers. Each handler turns screen touches into pointer events on the canvas, adding a
 * down or up when a drag crosses the canvas edge. Back, home and menu buttons send key down/up
 * pairs, while the device back key and the quit button ask before disconnecting. Tip and reminder
 * choices persist in the "control" shared preferences.
 */
package com.vivo.remoteassistance;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.base.util.LogUtils;
import com.vivo.remoteassistance.fragment.ChatDialogFragment;
import com.vivo.remoteassistance.util.ResourceUtils;
import com.vivo.remoteassistance.service.ControlKeepAliveService;
import com.vivo.remoteassistance.views.GestureBladeView;
import com.vivo.remoteassistance.widget.VDialog;

public class ControlActivity extends BaseActivity implements View.OnClickListener, View.OnGenericMotionListener {
    /**
     * Remote screen view; it receives pointer and key events, is connected in onCreate and is
     * closed in onDestroy.
     */
    VncCanvas vncCanvas;
    /**
     * 与canvas 的互动关系
     */
    InputHandler inputHandler;
    /**
     * Order matters: index i here names slot i of inputHandlers, which getInputHandler fills on
     * demand.
     */
    private static final int[] inputItemIds = new int[]{R.id.itemInputTouch, R.id.itemInputFinger, R.id.itemInputPen};
    private InputHandler[] inputHandlers;
    /**
     * Set when bindService succeeds, so onDestroy unbinds only a live binding.
     */
    private boolean serviceBound = false;
    private ControlKeepAliveService keepAliveService = null;
    String sessionId;
    GestureBladeView bladeView = null;
    ChatDialogFragment chatFragment;
    /**
     * Keeps the bound service's reference; the binder is cast to
     * ControlKeepAliveService.LocalBinder, so it must come from that service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            keepAliveService = ((ControlKeepAliveService.LocalBinder) binder).getService();
            serviceBound = true;
            LogUtils.d("VNC", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared; serviceBound stays true, so onDestroy still calls
            // unbindService.
            keepAliveService = null;
        }
    };
    /**
     * -1 marks the height as not yet read; onTouchEvent fetches it from the canvas on the first
     * touch and reuses it afterwards.
     */
    int statusBarHeight = -1;

    /**
     * Shows the tip bar with the given text; its close button hides it for good (sticky), while
     * the 30-second timer hides it only for now.
     */
    private void showTips(String text) {
        View tips = (View)this.findViewById(R.id.tips);
        // 0 is View.VISIBLE.
        tips.setVisibility(0);
        ((TextView)tips.findViewById(R.id.tips_content)).setText(text);
        // A new listener is set on each call, replacing the previous one.
        tips.findViewById(R.id.tips_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity.this.hideTips(true);
            }
        });
        // Posted on the decor view, so it runs on the UI thread after 30000 ms even if the tip was
        // already closed, in which case it just hides the bar again.
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ControlActivity.this.dismissTips();
            }
        }, 30000L);
    }

    /**
     * Hides and clears the tip bar; with sticky set it also stores showFingerCancelTips=false,
     * which stops selectInputMode from showing the pen tip again.
     */
    private void hideTips(boolean sticky) {
        View tips = (View)this.findViewById(R.id.tips);
        // 8 is View.GONE, so the bar takes no layout space.
        tips.setVisibility(8);
        ((TextView)tips.findViewById(R.id.tips_content)).setText("");
        if(sticky) {
            SharedPreferences sp = this.getSharedPreferences("control", 0);
            sp.edit().putBoolean("showFingerCancelTips", false).apply();
        }

    }

    /**
     * Creates the chat fragment on first use and links it with the canvas in both directions;
     * later calls reuse the same fragment.
     */
    private void showChatDialog() {
        if(this.chatFragment == null) {
            this.chatFragment = new ChatDialogFragment();
            this.chatFragment.setVncCanvas(this.vncCanvas);
            this.vncCanvas.setChatFragment(this.chatFragment);
        }

        this.chatFragment.show(this.getFragmentManager(), "ChatDialogFragment");
        // show() commits a fragment transaction that runs later, so focus is requested after a 500
        // ms delay, once the fragment's views exist.
        this.vncCanvas.postDelayed(new Runnable() {
            @Override
            public void run() {
                ControlActivity.this.chatFragment.requestInputFocus();
            }
        }, 500L);
    }

    private void dismissTips() {
        this.hideTips(false);
    }

    /**
     * Both mode buttons are cleared first, so at most one stays selected, and the handler then
     * follows whichever is selected. Example: with pen selected, tapping pen passes false, nothing
     * stays selected, and the touch handler with input mode 0 is used.
     */
    void selectInputMode(View newSelection, boolean isSelected) {
        int[] modeViewIds = new int[]{R.id.finger, R.id.pen};

        for(int i = 0; i < modeViewIds.length; ++i) {
            this.findViewById(modeViewIds[i]).setSelected(false);
        }

        newSelection.setSelected(isSelected);
        // Finger mode: handler for itemInputFinger and canvas input mode 1; the reminder dialog
        // appears while showFWTips is still true.
        if(this.findViewById(R.id.finger).isSelected()) {
            this.inputHandler = this.getInputHandler(R.id.itemInputFinger);
            this.vncCanvas.setInputMode((short)1);
            SharedPreferences sp = this.getSharedPreferences("control", 0);
            if(sp.getBoolean("showFWTips", true)) {
                this.showFingerTipsDialog();
            }
        } else if(this.findViewById(R.id.pen).isSelected()) {
            this.inputHandler = this.getInputHandler(R.id.itemInputPen);
            this.vncCanvas.setInputMode((short)2);
            SharedPreferences sp = this.getSharedPreferences("control", 0);
            if(sp.getBoolean("showFWTips", true)) {
                this.showFingerTipsDialog();
            }

            if(sp.getBoolean("showFingerCancelTips", true)) {
                this.showTips(ResourceUtils.getString(R.string.ra_pen_on_tips));
            }
        } else {
            this.inputHandler = this.getInputHandler(R.id.itemInputTouch);
            this.vncCanvas.setInputMode((short)0);
        }

    }

    /**
     * XOR: true only when exactly one of the two events lies inside the canvas, meaning the move
     * crossed its edge.
     */
    boolean isCrossingCanvas(MotionEvent event1, MotionEvent event2) {
        return this.isInCanvas(event1, this.vncCanvas) ^ this.isInCanvas(event2, this.vncCanvas);
    }

    /**
     * Edges count as inside; event coordinates are compared with the canvas's absolute left and
     * top plus its width and height.
     */
    boolean isInCanvas(MotionEvent event, VncCanvas canvas) {
        return event.getX() >= canvas.getLeftAbs() && event.getX() <= canvas.getLeftAbs() + canvas.getWidth() && event.getY() >= canvas.getTopAbs() && event.getY() <= canvas.getTopAbs() + canvas.getHeight();
    }

    /**
     * Returns the cached handler for an item id, creating the array and the handler on first
     * request; an id not in inputItemIds returns null. A handler, with its lastEvent, is kept
     * across mode switches.
     */
    InputHandler getInputHandler(int id) {
        if(this.inputHandlers == null) {
            this.inputHandlers = new InputHandler[inputItemIds.length];
        }

        for(int i = 0; i < inputItemIds.length; ++i) {
            if(inputItemIds[i] == id) {
                if(this.inputHandlers[i] == null) {
                    if(id == R.id.itemInputTouch) {
                        this.inputHandlers[i] = new ControlActivity.TouchInputHandler();
                    } else if(id == R.id.itemInputFinger) {
                        this.inputHandlers[i] = new ControlActivity.FingerInputHandler();
                    } else if(id == R.id.itemInputPen) {
                        this.inputHandlers[i] = new ControlActivity.PenInputHandler();
                    }
                }

                return this.inputHandlers[i];
            }
        }

        return null;
    }

    /**
     * serviceBound takes bindService's result, so a bind that was refused is not unbound later.
     */
    void bindKeepAliveService() {
        Intent intent = new Intent(this, ControlKeepAliveService.class);
        // BIND_AUTO_CREATE creates the service if it is not running.
        this.serviceBound = this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks for confirmation through VDialog, passing disconnect as its Runnable.
     */
    void confirmAbort() {
        VDialog.show(this, ResourceUtils.getString(R.string.ra_confirm_abort_connection), new Runnable() {
            @Override
            public void run() {
                ControlActivity.this.disconnect();
            }
        });
    }

    /**
     * Shows the reminder dialog; its confirm button stores showFWTips as the opposite of the
     * remember box, so ticking the box stops later reminders. Closing the dialog any other way
     * leaves the preference unchanged.
     */
    void showFingerTipsDialog() {
        final Dialog dialog = new Dialog(this);
        // Color 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 1 is Window.FEATURE_NO_TITLE; window features must be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.confirm_remember_pop);
        final CheckBox remember = (CheckBox)dialog.findViewById(R.id.remember);
        dialog.show();
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = ControlActivity.this.getSharedPreferences("control", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("showFWTips", !remember.isChecked());
                editor.apply();
                dialog.dismiss();
            }
        });
    }

    /**
     * Disconnects the canvas session, then closes the activity; onDestroy later unbinds the
     * service and closes the canvas.
     */
    void disconnect() {
        this.vncCanvas.disconnect();
        this.finish();
    }

    /**
     * Routes toolbar clicks: finger and pen toggle the input mode, chat and quit open dialogs, and
     * back, home and menu send a key press through the canvas; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any finger tap clears the tip bar before toggling.
        if(id == R.id.finger) {
            this.dismissTips();
        } else {
            if(id != R.id.pen) {
                if(id == R.id.chat) {
                    this.showChatDialog();
                    return;
                }

                if(id == R.id.quit) {
                    this.confirmAbort();
                    return;
                }

                KeyEvent keyDownEvent;
                KeyEvent keyUpEvent;
                if(id == R.id.backKey) {
                    LogUtils.d("RFB", "onClick backKey");
                    // 4 is KEYCODE_BACK; action 0 is down and 1 is up. Both timestamps come from
                    // the calling thread's CPU-time clock.
                    keyDownEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 0, 4, 1);
                    keyUpEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 1, 4, 1);
                } else if(id == R.id.homeKey) {
                    LogUtils.d("RFB", "onClick homeKey");
                    // 3 is KEYCODE_HOME.
                    keyDownEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 0, 3, 1);
                    keyUpEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 1, 3, 1);
                } else {
                    if(id != R.id.menuKey) {
                        return;
                    }

                    LogUtils.d("RFB", "onClick menuKey");
                    // 82 is KEYCODE_MENU.
                    keyDownEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 0, 82, 1);
                    keyUpEvent = new KeyEvent(SystemClock.currentThreadTimeMillis(), SystemClock.currentThreadTimeMillis(), 1, 82, 1);
                }

                // Down then up makes one full press; the flag is true for the down call and false
                // for the up call.
                this.vncCanvas.sendKeyEvent(keyDownEvent, true);
                this.vncCanvas.sendKeyEvent(keyUpEvent, false);
                return;
            }

            // The tip bar is cleared only when pen is being turned off, since it is still selected
            // before the toggle.
            if(v.isSelected()) {
                this.dismissTips();
            }
        }

        // Reached only for finger and pen; the clicked view's selection is flipped.
        this.selectInputMode(v, !v.isSelected());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.control);
        // The session id comes from the launching intent and is passed to connect; a missing extra
        // yields null.
        this.sessionId = this.getIntent().getStringExtra("sessionId");
        this.vncCanvas = (VncCanvas)this.findViewById(R.id.vnc_canvas);
        this.bladeView = (GestureBladeView)this.findViewById(R.id.bladeView);
        ConnectionParams connection = new ConnectionParams();
        connection.setId(1L);
        // The Runnable given to connect shows the p2p indicator when the canvas scheme is
        // SCHEME_STUN and hides it otherwise.
        this.vncCanvas.connect(connection, new Runnable() {
            @Override
            public void run() {
                if(ControlActivity.this.vncCanvas.scheme.getType() == SchemeType.SCHEME_STUN) {
                    ((TextView) ControlActivity.this.new ViewFinder<>().find(R.id.p2p_indicator)).setVisibility(0);
                } else {
                    ((TextView) ControlActivity.this.new ViewFinder<>().find(R.id.p2p_indicator)).setVisibility(8);
                }

            }
        }, this, this.sessionId);
        // Generic motion on the canvas goes to onGenericMotion, which defers to the current
        // handler.
        this.vncCanvas.setOnGenericMotionListener(this);
        // Starts with the finger handler; selectInputMode replaces it on later toggles.
        this.inputHandler = this.getInputHandler(R.id.itemInputFinger);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.finger)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.pen)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.chat)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.quit)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.backKey)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.homeKey)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.menuKey)).setOnClickListener(this);
        this.bindKeepAliveService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.serviceBound) {
            this.unbindService(this.serviceConnection);
        }

        // The canvas is closed after unbinding, whether or not the service was bound.
        this.vncCanvas.close();
    }

    /**
     * Every handler here returns false, so generic motion is never consumed.
     */
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return this.inputHandler.onGenericMotion(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Back key (4) is consumed on release to ask before disconnecting, instead of the default
     * finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == 4) {
            this.confirmAbort();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy is offset so the original event reaching the handler keeps its coordinates.
        MotionEvent copy = MotionEvent.obtain(event);
        if(this.statusBarHeight == -1) {
            this.statusBarHeight = this.vncCanvas.getStatusBarHeight();
        }

        if(this.isInCanvas(copy, this.vncCanvas)) {
            // Shifts the copy up by the status bar height. Example: with a 60 px bar, a touch at
            // y=500 reaches the blade view at y=440.
            copy.offsetLocation(0.0F, (float)(this.statusBarHeight * -1));
            // Actions 0, 2 and 1 are down, move and up; an up switches the blade view to fast
            // mode.
            if(copy.getAction() == 0) {
                this.bladeView.onTouchDown(copy);
            } else if(copy.getAction() == 2) {
                this.bladeView.onTouchMove(copy);
            } else if(copy.getAction() == 1) {
                this.bladeView.setFastMode();
            }
        }

        // The original, unshifted event goes to the handler, which passes it through the canvas's
        // convertEvent.
        return this.inputHandler.onTouch(event);
    }

    /**
     * Turns pen touches into canvas pointer events, tracking the previous event in lastEvent to
     * detect a drag that crosses the canvas edge.
     */
    class PenInputHandler implements InputHandler {
        /**
         * Previous event of the current gesture; null between gestures.
         */
        MotionEvent lastEvent;

        @Override
        public boolean onTouch(MotionEvent event) {
            // The first event of a gesture seeds lastEvent with itself, so it can't count as a
            // crossing.
            if(this.lastEvent == null) {
                this.lastEvent = MotionEvent.obtain(event);
            }

            if(ControlActivity.this.isCrossingCanvas(this.lastEvent, event)) {
                // Drag left the canvas: an up is sent at the last inside position so the remote
                // press is released before the pointer goes outside.
                if(ControlActivity.this.isInCanvas(this.lastEvent, ControlActivity.this.vncCanvas)) {
                    this.lastEvent.setAction(1);
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(this.lastEvent);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, false);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                } else {
                    // Drag entered the canvas: the current position is sent as a down, starting a
                    // new press.
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                    event1.setAction(0);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, true);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                }
            } else if(ControlActivity.this.isInCanvas(event, ControlActivity.this.vncCanvas)) {
                MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                ControlActivity.this.vncCanvas.sendPointerEvent(event1, event1.getAction() == 2 || event1.getAction() == 0);
                // An up ends the gesture, so lastEvent is cleared and the next touch starts fresh;
                // otherwise a copy is kept, because the framework may reuse the passed event.
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                return true;
            } else {
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                return ControlActivity.super.onTouchEvent(event);
            }
        }

        /**
         * Pen mode ignores generic motion; returning false leaves it unhandled.
         */
        @Override
        public boolean onGenericMotion(MotionEvent event) {
            return false;
        }
    }

    /**
     * Same edge-crossing logic as PenInputHandler, selected when the finger toggle is on; the
     * canvas input mode (1) is what tells them apart.
     */
    class FingerInputHandler implements InputHandler {
        MotionEvent lastEvent;

        @Override
        public boolean onTouch(MotionEvent event) {
            if(this.lastEvent == null) {
                this.lastEvent = MotionEvent.obtain(event);
            }

            // A drag crossing the edge becomes an added up when leaving or down when entering, so
            // each remote press stays paired.
            if(ControlActivity.this.isCrossingCanvas(this.lastEvent, event)) {
                if(ControlActivity.this.isInCanvas(this.lastEvent, ControlActivity.this.vncCanvas)) {
                    this.lastEvent.setAction(1);
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(this.lastEvent);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, false);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                } else {
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                    event1.setAction(0);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, true);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                }
            } else if(ControlActivity.this.isInCanvas(event, ControlActivity.this.vncCanvas)) {
                MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                ControlActivity.this.vncCanvas.sendPointerEvent(event1, event1.getAction() == 2 || event1.getAction() == 0);
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                return true;
            } else {
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                // Touches outside the canvas fall through to the base activity.
                return ControlActivity.super.onTouchEvent(event);
            }
        }

        @Override
        public boolean onGenericMotion(MotionEvent event) {
            return false;
        }
    }

    /**
     * Used when neither toggle is selected, with canvas input mode 0; its event handling matches
     * the other two handlers.
     */
    class TouchInputHandler implements InputHandler {
        MotionEvent lastEvent;

        @Override
        public boolean onTouch(MotionEvent event) {
            if(this.lastEvent == null) {
                this.lastEvent = MotionEvent.obtain(event);
            }

            // Leaving the canvas releases the press at the last inside point; entering starts one
            // at the current point.
            if(ControlActivity.this.isCrossingCanvas(this.lastEvent, event)) {
                if(ControlActivity.this.isInCanvas(this.lastEvent, ControlActivity.this.vncCanvas)) {
                    this.lastEvent.setAction(1);
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(this.lastEvent);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, false);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                } else {
                    MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                    event1.setAction(0);
                    ControlActivity.this.vncCanvas.sendPointerEvent(event1, true);
                    if(event.getAction() == 1) {
                        this.lastEvent = null;
                    } else {
                        this.lastEvent = MotionEvent.obtain(event);
                    }

                    return true;
                }
            } else if(ControlActivity.this.isInCanvas(event, ControlActivity.this.vncCanvas)) {
                MotionEvent event1 = ControlActivity.this.vncCanvas.convertEvent(event);
                ControlActivity.this.vncCanvas.sendPointerEvent(event1, event1.getAction() == 2 || event1.getAction() == 0);
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                return true;
            } else {
                // Clearing lastEvent on up keeps the next gesture from being compared with the old
                // one.
                if(event.getAction() == 1) {
                    this.lastEvent = null;
                } else {
                    this.lastEvent = MotionEvent.obtain(event);
                }

                return ControlActivity.super.onTouchEvent(event);
            }
        }

        /**
         * Not consumed; touch mode ignores generic motion as well.
         */
        @Override
        public boolean onGenericMotion(MotionEvent event) {
            return false;
        }
    }
}
