package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import app.config2.ProcessInfo;
import app.database.Call;
import app.database.DaoFactory;
import app.report.annotation.MethodKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The warn database through DaoFactory's proxies, and the DAO methods it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {
    interface BadDao {
        Call<Integer> unannotated();

        @MethodKey(name = "SELECT 1")
        Call<String> unconvertible();
    }

    static DbEntity entity(String table, String data) {
        DbEntity entity = DbEntity.obtain();
        entity.setTable(table);
        entity.setKey("k");
        entity.setData(data);
        return entity;
    }

    @Test
    public void rowsAreKeptPerTable() {
        Context context = RuntimeEnvironment.getApplication();
        DaoFactory factory = new DaoFactory.Builder(context).enableDebug().build();
        DbHelper db = factory.createProxy(DbHelper.class, new DbProvider(context, new ProcessInfo(context)), DbEntity::create);

        db.insertAll(Arrays.asList(entity("x", "{\"a\":1}"), entity("x", "{\"a\":2}"))).execute();
        db.insert(entity("y", "{\"b\":1}")).execute();

        assertEquals(Integer.valueOf(2), db.count("x").execute());
        List<DbEntity> rows = db.query("x", 10).execute();
        assertEquals("{\"a\":1}", rows.get(0).getContent());
        assertEquals("{\"a\":2}", rows.get(1).getData());
        assertEquals(1, db.query("x", 1).execute().size());
    }

    @Test
    public void methodsWithoutSqlOrConverterAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        DaoFactory factory = new DaoFactory.Builder(context).enableDebug().build();
        BadDao dao = factory.createProxy(BadDao.class, new DbProvider(context, new ProcessInfo(context)), null);
        assertThrows(IllegalArgumentException.class, dao::unannotated);
        assertThrows(IllegalArgumentException.class, dao::unconvertible);
    }
}
