/*
 * Shows a title-less chat popup over the remote session. It holds a message list bound to an
 * adapter supplied from outside, and a text box whose send button passes the typed text to the
 * canvas. The owner must call setVncCanvas and setChatListAdapter before the view is created.
 * Without an adapter the list is left unbound and chatList stays null. scrollToBottom and
 * requestInputFocus only work once onCreateView has run.
 */
package com.vivo.remoteassistance.fragment;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.VncCanvas;
import com.vivo.remoteassistance.adapter.MessageAdapter;

public class ChatDialogFragment extends DialogFragment {

    private VncCanvas vncCanvas;
    private MessageAdapter chatListAdapter;
    ListView chatList;
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.chat_pop, container);
        // chatList is assigned only in this branch, so scrollToBottom depends on an adapter having
        // been set beforehand.
        if (chatListAdapter != null) {
            chatList = (ListView) v.findViewById(R.id.chatList);
            chatList.setAdapter(chatListAdapter);
        }

        editText = (EditText)v.findViewById(R.id.editMsg);
        v.findViewById(R.id.sendMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is not sent, but the box is cleared in either case.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    vncCanvas.sendChatMsg(editText.getText().toString());
                }
                editText.setText("");
            }
        });

        v.findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    public void setVncCanvas(VncCanvas vncCanvas) {
        this.vncCanvas = vncCanvas;
    }

    public void setChatListAdapter(MessageAdapter chatListAdapter) {
        this.chatListAdapter = chatListAdapter;
    }

    /**
     * Does nothing until the view exists.
     */
    public void requestInputFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public void scrollToBottom() {
        // Scrolls to the last index, count minus one; for example, 5 messages scroll to position
        // 4.
        chatList.smoothScrollToPosition(chatListAdapter.getCount() - 1);
    }
}
