/*
 * Shows the chat conversation held by the bound ServerManager service and sends new messages
 * through it. onCreate binds the service and registers for four connection broadcasts. Once
 * onServiceConnected hands over the service, the adapter is filled from its message list and the
 * list scrolls to the end. Until that callback, and again after a disconnect, serverManager is
 * null and sends are dropped. onDestroy unbinds only when binding was accepted and always
 * unregisters the receiver.
 */
package com.vivo.remoteassistance.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.base.util.LogUtils;
import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.adapter.MessageAdapter;

public class ChatActivity extends BaseActivity {

  private EditText messageInput;
  private View sendButton;
  private ServerManager serverManager = null;
  /**
   * True once bindService accepts the request and never reset, so onDestroy unbinds only when
   * binding actually started.
   */
  private boolean serviceBound = false;
  private MessageAdapter chatAdapter = new MessageAdapter();
  private ListView chatList = null;

  private void setupListeners() {
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String message = messageInput.getText().toString().trim();
        // Blank or whitespace-only text, or a service that is not yet connected, sends nothing,
        // yet the input is cleared in every case.
        if (!TextUtils.isEmpty(message) && serverManager != null) {
          serverManager.sendChatMessage(message);
        }
        messageInput.getText().clear();
      }
    });

    findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Binds to the ServerManager service.
   */
  void bindChatService() {
    Intent intent = new Intent(this, ServerManager.class);
    serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // 当绑定本地服务成功的时候被调用 IBinder 参数是 Service 的专有 Binder 用它来交互数据
      // 把专有 Binder 强制类型转换为它所对应的具体实现类，然后调用方法
      serverManager = ((ServerManager.LocalBinder) service).getService();
      serviceBound = true;
      // Points the adapter at the service's message list; with an empty list getCount() is 0, so
      // the scroll target below is -1.
      chatAdapter.setMessages(serverManager.getChatMessages());
      chatAdapter.notifyDataSetChanged();
      chatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      serverManager = null;
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.chat);
    messageInput = (EditText) findViewById(R.id.editMsg);
    sendButton = findViewById(R.id.sendMsg);
    setupListeners();

    chatList = (ListView) findViewById(R.id.chatList);
    chatList.setAdapter(chatAdapter);
    bindChatService();
    IntentFilter userIntentFilter = new IntentFilter();
    userIntentFilter.addAction("com.vivo.remoteassistance.DISCONNECT");
    userIntentFilter.addAction("com.vivo.remoteassistance.CONNECT");
    userIntentFilter.addAction("com.vivo.remoteassistance.CLIENT_NO_RESPONSE");
    userIntentFilter.addAction("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED");
    // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
    registerReceiver(messageReceiver, userIntentFilter, RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (serviceBound) {
      unbindService(serviceConnection);
    }
    unregisterReceiver(messageReceiver);
  }

  /**
   * Runs when the activity is brought back with a new intent; the list is redrawn and scrolled to
   * the newest entry without changing the adapter's data source.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    chatAdapter.notifyDataSetChanged();
    chatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
  }

  BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only DISCONNECT closes the chat. CLIENT_NO_RESPONSE reaches an empty branch, and the other
      // two registered actions match neither test, so they are ignored.
      if (intent.getAction().equals("com.vivo.remoteassistance.DISCONNECT")) {
        LogUtils.log("VNC", "ChatActivity->finish");
        finish();
      } else if (intent.getAction().equals("com.vivo.remoteassistance.CLIENT_NO_RESPONSE")) {

      }
    }
  };

}
