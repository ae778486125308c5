/*
 * Base for Robolectric tests. Before each test it starts an EducationServer with its default port
 * and data, clears the app's current user and nulls two static singletons by reflection. After
 * each test it stops the server. Subclasses sign in by writing user JSON to the local cache.
 * idleUntil pumps the main looper while background work finishes.
 */
package cn.ixvaren.edu.ytvc;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.ixvaren.edu.ytvc.cache.LocalCacheUtil;
import cn.ixvaren.edu.ytvc.version.LatestVersionHelper;
import de.greenrobot.event.EventBus;
import eduserver.EducationServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh education server replacement, with no user signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * Fixture users in the shape User reads: token, code and student flag; STAFF has student
     * false.
     */
    protected static final String STUDENT = "{\"token\":\"token-student-1\",\"code\":\"20260101\",\"student\":true}";
    protected static final String STAFF = "{\"token\":\"token-staff-1\",\"code\":\"T1001\",\"student\":false}";

    protected EducationServer server;

    @Before
    public void startServer() throws Exception {
        server = new EducationServer(EducationServer.DEFAULT_PORT, EducationServer.DEFAULT_DATA);
        // Drops any user held in memory, so every test starts signed out.
        App.ClearCurrentUser();
        // A fresh process each test: no update helper or EventBus subscriber from an earlier one.
        reset(LatestVersionHelper.class, "instance");
        reset(EventBus.class, "defaultInstance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets a static field to null through reflection; getDeclaredField throws NoSuchFieldException
     * if the name is not declared on that class, failing the setup.
     */
    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void signIn(String userJson) {
        LocalCacheUtil.saveCurrentUserJson(userJson);
        // Clears the in-memory user after writing the cache, as setup does, so an earlier user
        // does not hide the new JSON.
        App.ClearCurrentUser();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds with a 10 ms sleep each, about 30 seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives worker threads time to progress between looper passes.
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
