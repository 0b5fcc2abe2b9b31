package com.instabug.library.networkv2.userattributes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.networkv2.tasks.NetworkSyncTask;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class UserAttributesSyncTest {

    private ReportingServer server;
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = new ReportingServer("token-1");
        app = RuntimeEnvironment.getApplication();
        Instabug.build(app, "token-1");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
        server.putUserAttributes("a@b.c", "{\"plan\":\"pro\",\"age\":\"30\"}");
        db = InstabugCore.getInstabugDbHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO user_attributes VALUES ('old', 'synced before', 'u', 0, 1), ('local', 'not sent', 'u', 0, 0)");
    }

    @After
    public void tearDown() {
        server.stop();
        UserManager.identifyUser(null);
        InstabugCore.setFeatureState(Feature.BE_USER_ATTRIBUTES, Feature.State.DISABLED);
    }

    /**
     * Renders each row as key=value, adds /uuid only when the uuid differs from the current
     * user's, then adds /sync_status, sorted by key. For example, the seeded local row prints as
     * "local=not sent/u/0".
     */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT key, value, uuid, sync_status FROM user_attributes ORDER BY key", null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('=').append(cursor.getString(1))
                        .append(cursor.getString(2).equals(UserManager.getUuid()) ? "" : "/" + cursor.getString(2))
                        .append('/').append(cursor.getInt(3)).append(' ');
            }
        }
        return rows.toString();
    }

    @Test
    public void replacesTheSyncedAttributesWithTheFetchedOnes() {
        // Without an identified user the sync fails with this message. Identifying the user alone
        // still fails until the feature is enabled.
        UserAttributesSyncManager.create(app).sync().test().assertErrorMessage("current user is not identified");
        UserManager.identifyUser("a@b.c");
        UserAttributesSyncManager.create(app).sync().test().assertErrorMessage("sync feature is not available");
        InstabugCore.setFeatureState(Feature.BE_USER_ATTRIBUTES, Feature.State.ENABLED);

        UserAttributesSyncManager.create(app).sync().test().assertComplete();
        // 'old' is gone and the two served attributes are stored with the current uuid and status
        // 1, while 'local' keeps its uuid and status 0.
        assertEquals("age=30/1 local=not sent/u/0 plan=pro/1 ", rows());

        // After deleting 'age' locally, a second sync completes and 'age' is still absent from the
        // table.
        db.execSQL("DELETE FROM user_attributes WHERE key = 'age'");
        UserAttributesSyncManager.create(app).sync().test().assertComplete();
        assertEquals("local=not sent/u/0 plan=pro/1 ", rows());

        server.stop();
        UserAttributesSyncManager.create(app).sync().test().assertError(java.net.ConnectException.class);
    }

    @Test
    public void networkSyncTaskSyncsThroughTheSyncHandler() throws Exception {
        UserManager.identifyUser("a@b.c");
        InstabugCore.setFeatureState(Feature.BE_USER_ATTRIBUTES, Feature.State.ENABLED);
        NetworkSyncTask.start(app);
        // Polls up to 100 times at 50 ms until a plan row appears, since NetworkSyncTask.start
        // returns before the rows change.
        for (int i = 0; i < 100 && !rows().contains("plan"); i++) {
            Thread.sleep(50);
        }
        assertEquals("age=30/1 local=not sent/u/0 plan=pro/1 ", rows());
    }
}
