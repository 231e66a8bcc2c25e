/*
 * Debug screen that starts the NAT client from typed arguments and lists its log output. The start
 * button runs NatClientBootstrap.main on the VNCExecutor with the first two fields, plus the third
 * when it is not empty. Log events arrive through EventBus between the register in onCreate and
 * the unregister in onDestroy, and each becomes one list row.
 */
package com.vivo.remoteassistance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.executor.VNCExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogShowActivity extends Activity {

    private ListView logList;
    /**
     * Backing rows for the SimpleAdapter, each a one-entry map whose "log" key is bound to the
     * logItem view; wrapped as a synchronized list.
     */
    List<Map<String, Object>> logItems = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    SimpleAdapter logAdapter;
    EditText param1Edit;
    EditText param2Edit;
    EditText param3Edit;
    Button startButton;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.debug_log);
        logAdapter = new SimpleAdapter(this, logItems, R.layout.debug_log_item,
                new String[] { "log" }, new int[] { R.id.logItem });
        logList = (ListView) findViewById(R.id.logList);
        logList.setAdapter(logAdapter);
        logAdapter.notifyDataSetChanged();
        param1Edit = (EditText) findViewById(R.id.param1);
        param2Edit = (EditText) findViewById(R.id.param2);
        param3Edit = (EditText) findViewById(R.id.param3);
        startButton = (Button) findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VNCExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty third field selects the two-argument call: fields "a", "b",
                            // "" give {"a","b"}, while "a", "b", "c" give all three. The first two
                            // fields are passed even when empty.
                            if (!TextUtils.isEmpty(param3Edit.getText().toString())) {
                                NatClientBootstrap.main(getBaseContext(), new String[]{param1Edit.getText().toString(),
                                        param2Edit.getText().toString(), param3Edit.getText().toString()});
                            }else {
                                NatClientBootstrap.main(getBaseContext(), new String[]{param1Edit.getText().toString(),
                                        param2Edit.getText().toString()});
                            }
                        }catch (Exception e){
                            // Any exception from the client is printed and the task ends, leaving
                            // the screen as it was.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Called when a log event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(org.apache.logging.log4j.NatLogEvent event){
        // Adds the event's getStrMsg text as a new row, then posts the refresh to the decor view's
        // queue, so notifyDataSetChanged and the jump to the last row, at index count minus one,
        // run after the add.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("log",event.getStrMsg());
        logItems.add(item);
        getWindow().getDecorView().post(new Runnable(){
            @Override
            public void run() {
                logAdapter.notifyDataSetChanged();
                logList.setSelection(logAdapter.getCount() - 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
