/*
 * Drives the messages screen, opened from the home screen's message icon, and checks it against
 * the test server's store, which is read inside a synchronized block on server.state(). Each test
 * reads the expected counts from that store, acts on the list and its SmartRefreshLayout, then
 * waits with waitFor until the list agrees. The main looper's clock is advanced by animate so each
 * pull animation reaches its listener. Opening goes through open, which taps the icon and takes
 * the next started activity. Removal goes through swipeLeftAndRemove, which sends raw touch events
 * and taps the revealed button.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.orangebird.model.NotifyItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.Store;

/** Messages from the home tab's message icon: paging, reading, swipe to remove, the none view. */
public class MessageTest extends AppTest {

    @Test
    public void messagesPageLoadMoreWhileMoreAndRefreshReplaces() {
        // The expected total comes from the store before the screen opens, so the app's own count
        // is never the reference.
        int total = messages(SEEDED_USER).size();
        Activity messages = open(home(SEEDED_USER));
        ListView list = messages.findViewById(R.id.lv_message);
        SmartRefreshLayout refresh = messages.findViewById(R.id.refreshLayout);
        // The first page holds at most 10 rows. With 13 stored messages the list first shows 10,
        // and one load-more brings it to 13.
        waitFor(() -> list.getAdapter() != null && list.getCount() == Math.min(10, total));
        // autoLoadMore answers true only when the layout actually starts loading. animate then
        // lets the pull reach the app's listener.
        assertTrue(refresh.autoLoadMore());
        animate();
        waitFor(() -> list.getCount() == total);
        waitClosed(refresh); // the load-more footer closes
        assertFalse(refresh.autoLoadMore()); // the server said there is no more
        // A refresh replaces the rows instead of appending, so the count drops back to the first
        // page and load-more is enabled again.
        assertTrue(refresh.autoRefresh());
        animate();
        waitFor(() -> list.getCount() == 10);
        waitClosed(refresh); // the refresh header closes
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void failedLoadMoreAndRefreshCloseAndTheNextLoadGetsTheNextPage() {
        int total = messages(SEEDED_USER).size();
        Activity messages = open(home(SEEDED_USER));
        ListView list = messages.findViewById(R.id.lv_message);
        SmartRefreshLayout refresh = messages.findViewById(R.id.refreshLayout);
        // Exactly 10 rows here means the seeded user has more than one page, so a later load-more
        // has something to fetch.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        // Only this endpoint fails. Both indicators must still close, and the rows must stay as
        // they were.
        server.down("/api/Mine/MessageList");
        assertTrue(refresh.autoRefresh());
        animate();
        waitClosed(refresh);
        assertTrue(refresh.autoLoadMore());
        animate();
        waitClosed(refresh);
        assertEquals(10, list.getCount());
        // A null path brings the endpoint back.
        server.down(null);
        // This load-more reaches the full total in one step, which shows that the failed load-more
        // did not move the page counter past page 2.
        assertTrue(refresh.autoLoadMore());
        animate();
        waitFor(() -> list.getCount() == total);
        waitClosed(refresh);
    }

    @Test
    public void tapShowsContentAndMarksReadSoTheDotStaysGoneAfterADeleteAndTheUnreadDotGoes() {
        String mobile = "13600004001";
        // Logging in and adding the second message happen under one lock. A new user then holds
        // the welcome message plus this one, both unread, so the home dot reads 2.
        synchronized (server.state()) { // the welcome message and one more, both unread
            server.loginToken(mobile);
            server.state().message(server.state().user(mobile), "系统通知", "平台将于本周六凌晨进行系统维护。");
        }
        Activity main = home(mobile);
        TextView dot = main.findViewById(R.id.unread_dot);
        waitFor(() -> dot.isShown() && "2".contentEquals(dot.getText()));
        Activity messages = open(main);
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        // The tappable item is the first child of the row's view_content group; its unread dot is
        // checked before and after the tap.
        View item = ((ViewGroup) row.findViewById(R.id.view_content)).getChildAt(0);
        assertTrue(item.findViewById(R.id.unread_dot2).isShown());
        click(item);
        TextView content = row.findViewById(R.id.tv_content);
        assertTrue(content.isShown());
        // The tapped first row must show the content of the store's second entry.
        assertEquals(messages(mobile).get(1).content, content.getText().toString());
        assertFalse(item.findViewById(R.id.unread_dot2).isShown());
        // The activity's private field "list" is read by reflection, so the app's own read flag
        // can be checked next to the server's.
        List<NotifyItem> items = ReflectionHelpers.getField(messages, "list");
        waitFor(() -> messages(mobile).get(1).read && items.get(0).getRead()); // the app has the answer

        // Removing row 1 makes the adapter rebind row 0. Its dot must stay hidden, which shows
        // that the item's read flag was kept and not only the view's state.
        swipeLeftAndRemove(list, 1); // the list redraws: the read message keeps its dot hidden
        waitFor(() -> messages(mobile).size() == 1 && list.getCount() == 1);
        // 100 ms of looper time lets the rows be laid out again before the dot is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the rows are laid out anew
        assertFalse(list.getChildAt(0).findViewById(R.id.unread_dot2).isShown());

        messages.finish();
        // Pausing and resuming the home activity makes it show the unread count again. With one
        // message read and the other removed, the dot must disappear.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> !dot.isShown());
    }

    @Test
    public void swipeLeftShowsRemoveWhichDeletesOnTheServer() {
        // A new user holds only the welcome message, so there is one row.
        String mobile = "13600004002";
        Activity messages = open(home(mobile));
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor(() -> list.getChildCount() == 1);
        // The remove button stays hidden until the row is swiped.
        assertFalse(list.getChildAt(0).findViewById(R.id.tv_remove).isShown());
        swipeLeftAndRemove(list, 0);
        waitFor(() -> messages(mobile).isEmpty() && list.getCount() == 0);

        TextView none = messages.findViewById(R.id.tv_none);
        // The none view appears once the last row goes, and it must still show after a refresh of
        // the empty list.
        waitFor(none::isShown); // the last one went
        ((SmartRefreshLayout) messages.findViewById(R.id.refreshLayout)).autoRefresh();
        animate();
        waitFor(none::isShown);
    }

    /** Swipes row i left, which shows its remove button, and taps that. */
    private void swipeLeftAndRemove(ListView list, int i) {
        View row = list.getChildAt(i);
        // The touches run along the row's vertical middle, measured in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts 20 px inside the right edge and moves left 100 px, then 200 px in all.
        // That is far enough left to reveal the row's remove button.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 120, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 220, y);
        click(row.findViewById(R.id.tv_remove));
    }

    private Activity open(Activity main) {
        // The icon must be shown before it can take a click.
        waitFor(() -> main.findViewById(R.id.iv_message).isShown());
        click(main.findViewById(R.id.iv_message));
        return next(main);
    }

    private List<Store.Msg> messages(String mobile) {
        synchronized (server.state()) {
            // Returns the store's message list for that user, looked up by mobile number under the
            // store lock.
            return server.state().messages(server.state().user(mobile));
        }
    }

    /** Lets the refresh layout's pull animation run to its listener. */
    private static void animate() {
        // One second of main-looper time is enough for the pull animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after the view has dispatched it.
        event.recycle();
    }
}
