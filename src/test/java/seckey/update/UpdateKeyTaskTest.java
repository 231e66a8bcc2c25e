/*
 * Checks UpdateKeyTask's reply cache: a stored reply is read back while fresh and reads as null
 * once its updatetime is back-dated an hour.
 */
package seckey.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateKeyTaskTest {

    @Test
    public void cachedReplyExpiresAfterItsMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CipherConfig config = new CipherConfig();
        config.setContext(app);
        UpdateKeyTask task = new UpdateKeyTask(config, "uid=1", null, false, true, 1);
        task.cacheResponse("key", "{\"status\":200}");
        assertEquals("{\"status\":200}", task.getCachedResponse("key"));

        // The cache lives in the seckey_cache preferences as a JSON object per key, with
        // updatetime in epoch ms.
        SharedPreferences prefs = app.getSharedPreferences("seckey_cache", 0);
        JSONObject entry = new JSONObject(prefs.getString("key", null));
        // 60 * 60000 ms moves the entry 60 minutes into the past.
        entry.put("updatetime", System.currentTimeMillis() - 60 * 60000L);
        // commit writes synchronously, so the next read sees the back-dated entry.
        prefs.edit().putString("key", entry.toString()).commit();
        assertNull(task.getCachedResponse("key"));
    }
}
