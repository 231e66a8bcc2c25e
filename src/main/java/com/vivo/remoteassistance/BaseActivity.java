package com.vivo.remoteassistance;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The older app's screens: support-library AppCompat activities with a typed view finder. */
public class BaseActivity extends AppCompatActivity {

    public class ViewFinder<T extends View> {
        @SuppressWarnings("unchecked")
        public T find(int id) {
            return (T) findViewById(id);
        }
    }
}
