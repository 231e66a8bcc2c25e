/*
 * Feeds an AdapterView with one plain TextView per ChatMsg, taking the text from content and the
 * alignment from type.
 */
package com.vivo.remoteassistance.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.remoteassistance.model.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/** Chat lines: sent ones on the right, received ones on the left. */
public class MessageAdapter extends BaseAdapter {
    private List<ChatMsg> messages = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy. Nothing here calls notifyDataSetChanged, so the
     * caller must do so after changing the list.
     */
    public void setMessages(List<ChatMsg> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMsg getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        ChatMsg msg = getItem(position);
        view.setText(msg.content);
        // Only MSG_USER_SEND is aligned to the end side; every other type sits at the start.
        view.setGravity(msg.type == ChatMsg.MSG_USER_SEND ? Gravity.END : Gravity.START);
        return view;
    }
}
