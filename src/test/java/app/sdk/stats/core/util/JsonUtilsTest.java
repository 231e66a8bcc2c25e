package app.sdk.stats.core.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JsonUtilsTest {
    @Test
    public void badNumbersFallBackAndAreReported() throws Exception {
        List<String> errors = new ArrayList<>();
        JSONObject json = new JSONObject("{\"a\":\"12\",\"b\":\"x\",\"c\":7}");
        JsonUtils.ErrorHandler handler = (key, value) -> errors.add(key + "=" + value);
        assertEquals(12, JsonUtils.getInt(json, "a", 3, handler));
        assertEquals(3, JsonUtils.getInt(json, "b", 3, handler));
        assertEquals(7, JsonUtils.getInt(json, "c", 3, handler));
        assertEquals(3, JsonUtils.getInt(json, "missing", 3, handler));
        assertEquals(3, JsonUtils.getInt(null, "a", 3));
        assertEquals("[b=x]", errors.toString());
    }
}
