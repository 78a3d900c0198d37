/*
 * Drives the grab tab of the main screen after a logged-in launch, checking its list of open
 * orders, refresh and paging, the order-detail screen with its lock countdown, and the accept
 * popup against the shared backend's in-memory store. Each test enters through grabTab and then
 * polls ids, which reads order ids in adapter order. tab scopes every lookup to the
 * GrabOrderFragment's view. The store's orders are copied as JSON before each test and put back
 * after it, so workers set or orders added by one test never reach the next. Every write to the
 * store happens while holding server.state()'s monitor.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.orangebird.activity.grabOrder.GrabOrderFragment;
import com.example.orangebird.model.GrabItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The grab tab: open orders of the chosen city near the device, details, the 5 s lock, accept. */
public class GrabTest extends AppTest {
    /**
     * JSON snapshot of the store's orders. Going through Gson makes it a deep copy, so later edits
     * to live Order objects, such as setting worker, leave it unchanged.
     */
    private String saved;

    @Before
    public void saveOrders() {
        // Locks the same object the tests lock when they edit orders, so the snapshot cannot catch
        // a half-made change.
        synchronized (server.state()) {
            saved = new Gson().toJson(server.state().orders);
        }
    }

    @After
    public void restoreOrders() {
        synchronized (server.state()) {
            // The list is emptied and refilled in place with fresh copies from the snapshot. The
            // TypeToken supplies the List<Store.Order> element type, which erasure would otherwise
            // hide from Gson.
            server.state().orders.clear();
            server.state().orders.addAll(new Gson().fromJson(saved, new TypeToken<List<Store.Order>>() {}.getType()));
        }
    }

    @Test
    public void listsOpenOrdersOfTheChosenCityByDistance() {
        Activity main = grabTab();
        // The expected order is not by id. The polling is needed because the rows come from a
        // network answer delivered on the main looper.
        waitFor(() -> ids(main).equals(List.of(101, 104, 102, 103, 105)));
        View row = list(main).getChildAt(0);
        // Row 0 is the first in the expected order (101). Name, distance and price are joined so
        // that one assertion checks all three.
        assertEquals("空调清洗 0.4km ￥120.00", text(row, R.id.tv_grab_name) + " " + text(row, R.id.tv_grab_distance)
                + " " + text(row, R.id.tv_grab_price));
        // The expected dot text comes from the server's own unread count for the seeded user, not
        // from a fixed number.
        long unread = server.state().unread(server.state().user(SEEDED_USER));
        TextView dot = tab(main).findViewById(R.id.unread_dot1); // its own request's answer
        waitFor(() -> dot.isShown() && String.valueOf(unread).contentEquals(dot.getText()));
        pickCity(main, "武昌区");
        // Picking a district reloads the list for that city only, leaving the two orders 107 and
        // 106.
        waitFor(() -> ids(main).equals(List.of(107, 106)));
        assertEquals("武昌区", text(tab(main), R.id.tv_address));
    }

    @Test
    public void refreshLoadMoreAndTheNoneView() {
        Activity main = grabTab();
        waitFor(() -> ids(main).size() == 5);
        synchronized (server.state()) {
            server.state().order(105).worker = 4; // another worker takes it
            for (int i = 0; i < 10; i++) { // 12 open orders in 武昌区
                // A Gson round trip copies order 106 into a separate object with the same fields,
                // and only the id changes. The ten copies get ids 900 to 909.
                Store.Order o = new Gson().fromJson(new Gson().toJson(server.state().order(106)), Store.Order.class);
                o.id = 900 + i;
                server.state().orders.add(o);
            }
        }
        SmartRefreshLayout refresh = tab(main).findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // Advances the paused main-looper clock by 2 s so that delayed steps of the refresh
        // animation can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Order 105 drops out after the refresh because its worker is now set.
        waitFor(() -> ids(main).equals(List.of(101, 104, 102, 103)));
        waitClosed(refresh);
        pickCity(main, "武昌区");
        // The district now has 2 + 10 = 12 open orders, and the first page shows 10 of them.
        waitFor(() -> ids(main).size() == 10);
        loadMore(main, refresh);
        assertFalse(refresh.autoLoadMore()); // no more pages
        click(main.findViewById(R.id.rb_home));
        // After the tab comes back, the list shows 10 rows again, not 22. The loadMore that
        // follows still ends at exactly 12, so no page was appended twice.
        click(main.findViewById(R.id.rb_grab)); // shown again: page 1 anew, no rows twice
        waitFor(() -> ids(main).size() == 10);
        loadMore(main, refresh);
        pickCity(main, "洪山区"); // its only order is taken
        // The empty view replaces the list when the district has no open order left.
        waitFor(() -> tab(main).findViewById(R.id.tv_none).isShown());
        assertFalse(list(main).isShown());
    }

    @Test
    public void aFailedRefreshOrLoadMoreClosesAndTheNextLoadMoreAsksForTheSamePage() {
        Activity main = grabTab();
        waitFor(() -> ids(main).size() == 5);
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) { // 12 open orders in 武昌区
                Store.Order o = new Gson().fromJson(new Gson().toJson(server.state().order(106)), Store.Order.class);
                o.id = 900 + i;
                server.state().orders.add(o);
            }
        }
        pickCity(main, "武昌区");
        waitFor(() -> ids(main).size() == 10);
        SmartRefreshLayout refresh = tab(main).findViewById(R.id.refreshLayout);
        // Only the list endpoint fails from here on, so the refresh and the load-more below both
        // get errors.
        server.down("/api/Mine/AcceptList");
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitClosed(refresh); // the header closes
        // A load-more can still start after the failed refresh. Its failure must close the footer
        // as well.
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitClosed(refresh); // the footer closes
        // The failed requests added nothing: the page-1 rows remain.
        assertEquals(10, ids(main).size());
        server.down(null);
        loadMore(main, refresh); // page 2 again: all 12
    }

    @Test
    public void aGrabTappedBeforeTheDetailsHaveLoadedDoesNothing() {
        Activity main = grabTab();
        waitFor(() -> ids(main).size() == 5);
        // The detail endpoint fails, so the screen opens without its order details.
        server.down("/api/Mine/AcceptContent");
        Activity info = openRow(main, 0);
        settle(); // the details did not come
        server.down(null);
        // The server works again, but the details were never loaded, so this tap must not take the
        // order.
        click(info.findViewById(R.id.btn_grab));
        settle();
        assertTrue(popup() == null);
        // worker is still null, so the order was not assigned.
        assertEquals(null, server.state().order(101).worker); // not taken unseen
    }

    @Test
    public void grabAfterTheLockThenCallAndClose() {
        Activity main = grabTab();
        waitFor(() -> ids(main).size() == 5);
        Activity info = openRow(main, 0);
        View root = info.getWindow().getDecorView();
        waitFor(() -> "刘女士".equals(text(root, R.id.tv_name)));
        assertEquals("13307100101 江汉区解放大道688号武汉广场1201室 ￥120.00", text(root, R.id.tv_phone) + " "
                + text(root, R.id.tv_address) + " " + text(root, R.id.tv_price));
        View fee = ((ListView) info.findViewById(R.id.listview)).getChildAt(1);
        assertEquals("清洗费 ￥90.00", text(fee, R.id.tv_fee_name) + " " + text(fee, R.id.tv_fee_amount));
        assertEquals(2, ((GridView) info.findViewById(R.id.gv_photo)).getCount());
        View grab = info.findViewById(R.id.btn_grab);
        // One second into the lock, the button shows the seconds left, between 1 and 4, and cannot
        // be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(root, R.id.btn_grab).matches("\\([1-4]S\\)才可接单"));
        assertFalse(grab.isClickable());
        // Six seconds in total have passed, which is past the lock, so the button becomes the
        // accept button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("确认接单", text(root, R.id.btn_grab));
        assertTrue(grab.isClickable());
        click(grab);
        waitFor(() -> popup() != null);
        assertEquals(Integer.valueOf(1), server.state().order(101).worker); // now the user's, to sign in
        assertEquals(1, server.state().order(101).orderstate);
        View content = popup().getContentView();
        assertEquals("刘女士", text(content, R.id.tv_name));
        click(content.findViewById(R.id.tv_call));
        // The popup's call action starts an ACTION_DIAL intent with a tel: URI, which opens the
        // dialer and does not place a call.
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13307100101", dial.getDataString());
        // Closing the popup also finishes the detail screen.
        click(content.findViewById(R.id.iv_close));
        assertTrue(popup() == null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void anOrderTakenMeanwhileIsRefused() {
        Activity main = grabTab();
        waitFor(() -> ids(main).size() == 5);
        Activity info = openRow(main, 2);
        waitFor(() -> "陈先生".equals(text(info.getWindow().getDecorView(), R.id.tv_name)));
        synchronized (server.state()) { // another worker takes it meanwhile
            server.state().order(102).worker = 4;
        }
        // Waits out the lock so that the tap below really reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        click(info.findViewById(R.id.btn_grab));
        settle();
        // The server refuses the order because it is already taken. No popup shows, the detail
        // screen stays, and the other worker keeps the order.
        assertTrue(popup() == null);
        assertFalse(info.isFinishing());
        assertEquals(Integer.valueOf(4), server.state().order(102).worker);
    }

    private Activity grabTab() {
        // home waits for the city label first, so the grab tab is tapped only once the home data
        // has shown.
        Activity main = home(SEEDED_USER);
        click(main.findViewById(R.id.rb_grab));
        return main;
    }

    /** The grab tab's view (the home tab has views with the same ids). */
    private static View tab(Activity main) {
        // Returns the view of the first GrabOrderFragment among the fragments. The test fails if
        // none has been added.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof GrabOrderFragment) return f.getView();
        }
        throw new AssertionError("no grab tab");
    }

    private ListView list(Activity main) {
        return tab(main).findViewById(R.id.lv_grab);
    }

    private List<Integer> ids(Activity main) {
        List<Integer> ids = new ArrayList<>();
        ListView list = list(main);
        // Reads items from the adapter rather than from child views, so rows that are off screen
        // count too. The result is empty while no adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add((int) ((GrabItem) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private void loadMore(Activity main, SmartRefreshLayout refresh) {
        // Expects a load to start, then advances 2 s of animation. The wait for 12 rows fits only
        // a district with 12 open orders, as the tests set up.
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ids(main).size() == 12);
        waitClosed(refresh);
    }

    private Activity openRow(Activity main, int i) {
        // Idling first lets the list lay out its rows, because getChildAt counts only child views
        // that exist.
        idle();
        click(list(main).getChildAt(i));
        return next(main);
    }

    /** Taps the city label, then the city in the picker, and hands the pick back. */
    private void pickCity(Activity main, String name) {
        click(tab(main).findViewById(R.id.ll_address));
        // Robolectric records the picker intent without starting it, so the test creates the
        // picker itself.
        Intent picker = shadowOf(main).getNextStartedActivity();
        Activity city = start(picker);
        // Polls because the picker's city list may still be loading when it opens.
        waitFor(() -> cell(city.getWindow().getDecorView(), name) != null);
        click(cell(city.getWindow().getDecorView(), name));
        assertTrue(city.isFinishing());
        // Robolectric does not send an activity result back on its own, so the picker's result
        // code and intent are handed to the main screen here.
        shadowOf(main).receiveResult(picker, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        idle();
    }

    private static View cell(View view, String text) {
        // Depth-first search for the first shown TextView whose text is exactly the given one. It
        // returns null when there is no match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // A dismissed popup counts as none, so tests can assert that it has closed.
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
