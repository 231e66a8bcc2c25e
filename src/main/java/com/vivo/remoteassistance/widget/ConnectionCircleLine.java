/*
 * Animates three dots by selecting one at a time in turn, driven by messages on a main-thread
 * handler; each message selects the current dot and schedules the next step. The constructor
 * already sends one message, and attaching to a window clears any pending message before sending a
 * new one, so only one chain of steps runs at a time; detaching removes the pending message.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.remoteassistance.R;

/**
 * Three dots whose selected state moves one step every 300 ms while the view is attached to a
 * window.
 */
public class ConnectionCircleLine extends LinearLayout {
    /**
     * Filled by init from the inflated layout; handleMessage walks this array, so its length sets
     * the length of the cycle.
     */
    ImageView[] circles = new ImageView[3];
    ImageView circle_1, circle_2, circle_3;
    private int selectedIndex = 0;

    private Handler animHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message schedules the next one 300 ms later. The cycle goes on while the view
            // is attached to a window.
            if(msg.what == 0){
                for(int i = 0; i < circles.length; i++){
                    if(i == selectedIndex){
                        circles[i].setSelected(true);
                    } else {
                        circles[i].setSelected(false);
                    }
                }
                // The index wraps after the last dot, giving the order 0, 1, 2, 0.
                selectedIndex++;
                if(selectedIndex >= circles.length) {
                    selectedIndex = 0;
                }
                // Without a window token the view is detached, so the chain ends after this step;
                // if the constructor's message runs before attachment, it does one step and stops
                // until onAttachedToWindow restarts it.
                if (getWindowToken() == null) {
                    return;
                }
                Message message = new Message();
                message.what = 0;
                animHandler.sendMessageDelayed(message, 300);
            }
        }
    };

    public ConnectionCircleLine(Context context) {
        super(context);
        init();
    }

    public ConnectionCircleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectionCircleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate
                (R.layout.circle_line, this, true);
        circle_1 = findViewById(R.id.circle_1);
        circle_2 = findViewById(R.id.circle_2);
        circle_3 = findViewById(R.id.circle_3);
        circles[0] = circle_1;
        circles[1] = circle_2;
        circles[2] = circle_3;
        startAnim();
    }

    private void startAnim(){
        Message message = new Message();
        message.what = 0;
        animHandler.sendMessage(message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animHandler.removeMessages(0);
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        animHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
