/*
 * Exercises the business-layer calls against the test server after signIn. Successful answers come
 * back as typed lists. An error code surfaces as a BizFailure carrying the server's message. An
 * unauthorized answer both throws a ZYException and posts OnTokenExpiredEvent on the default
 * EventBus. The last test removes the active network through the Robolectric shadow, so the call
 * fails with NetWorkNotAvailableException.
 */
package cn.ixvaren.edu.ytvc.biz;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;

import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.elective.model.ElectiveOutLine;
import cn.ixvaren.edu.ytvc.event.OnTokenExpiredEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.ZYException;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Signed requests to the education server and how each kind of answer comes back. */
public class EducationBizTest extends TestSupport {

    /**
     * Counts OnTokenExpiredEvent deliveries to this instance; it only grows once the test
     * registers itself with EventBus, so tests that never register leave it at zero.
     */
    private int expiredEvents;

    @Subscribe
    public void onTokenExpired(OnTokenExpiredEvent event) {
        expiredEvents++;
    }

    @Test
    public void signedGetAndPostYieldTheResult() throws Exception {
        signIn(STUDENT);
        assertEquals("PUB", ((ElectiveOutLine) ElectiveBiz.getOutLine().get(0)).getCourseCategoryCode());
        assertEquals(2, NoticeBiz.getNoticeList().size());
        // Quotes and backslashes in a value keep the body valid JSON and its signature right.
        assertEquals(0, ElectiveBiz.getCourseList("P\"U\\B", "P20261").size());
    }

    @Test
    public void anotherCodeThrowsBizFailureWithTheServersMessage() throws Exception {
        signIn(STUDENT);
        try {
            NoticeBiz.getNoticeDetail(99);
            fail();
        } catch (BizFailure e) {
            assertEquals("通知不存在", e.getMessage());
        }
    }

    @Test
    public void unauthorizedPostsTokenExpiredAndFails() throws Exception {
        // A sign-in whose token the server rejects, so the next request is answered as
        // unauthorized.
        signIn("{\"token\":\"stale\",\"code\":\"20260101\",\"student\":true}");
        // Registering after signIn and before the request means any event posted during sign-in is
        // not counted, and the assertion sees only what the failing call posts.
        EventBus.getDefault().register(this);
        try {
            ElectiveBiz.getOutLine();
            fail();
        } catch (ZYException e) {
            assertEquals(App.getAppContext().getString(R.string.auth_failure), e.getMessage());
        }
        assertEquals(1, expiredEvents);
    }

    @Test
    public void noNetworkThrowsBeforeAnyRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check fails before any request reaches the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            VersionBiz.getVersionDescription();
            fail();
        } catch (NetWorkNotAvailableException e) {
            assertTrue(e.getMessage().length() > 0);
        }
    }
}
