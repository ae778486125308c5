/*
 * Checks that a BaseFragment asking for EventBus registration still receives events after it is
 * replaced and then restored from the back stack. ListeningFragment counts OnTokenExpiredEvent
 * deliveries. The test adds a first instance, replaces it with a second in a back-stack
 * transaction, pops that transaction, posts one event and expects the first instance's count to be
 * one.
 */
package cn.ixvaren.edu.ytvc.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.common.fragment.BaseFragment;
import cn.ixvaren.edu.ytvc.event.OnTokenExpiredEvent;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static org.junit.Assert.assertEquals;

/** A fragment that listens on EventBus keeps listening when it comes back from the back stack. */
public class BaseFragmentTest extends TestSupport {

    public static class ListeningFragment extends BaseFragment {
        int received;

        @Override
        protected int getContentViewID() {
            return R.layout.view_simple_loading;
        }

        @Override
        protected boolean needRegisterEventBus() {
            return true;
        }

        @Subscribe
        public void onTokenExpiredEvent(OnTokenExpiredEvent event) {
            received++;
        }
    }

    @Test
    public void aFragmentPoppedBackFromTheBackStackStillReceivesEvents() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        ListeningFragment first = new ListeningFragment();
        fm.beginTransaction().add(android.R.id.content, first).commitNow();
        fm.beginTransaction().replace(android.R.id.content, new ListeningFragment()).addToBackStack(null).commit();
        // The replace was committed asynchronously, so it is run here before the pop; otherwise
        // popBackStackImmediate would find no back-stack entry to undo.
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        EventBus.getDefault().post(new OnTokenExpiredEvent());
        // Only the restored first fragment is checked, since the pop removes the replacement
        // instance.
        assertEquals(1, first.received);
    }
}
