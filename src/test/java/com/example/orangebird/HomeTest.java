/*
 * Tests the home tab and the screens opened from it: the unread dot, the banner pager, the
 * training grid and its paged list, the sign-in and settle-in tiles, the located city and the
 * CityActivity picker, the quiz, and the recommend screen. Failures are made with
 * server.down(path) and undone with server.down(null). Reads of the store happen while holding
 * server.state()'s monitor. Web pages are checked through the WebView's last loaded URL.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.orangebird.activity.WebViewActivity;
import com.example.orangebird.activity.home.BannerInfoActivity;
import com.example.orangebird.activity.home.CityActivity;
import com.example.orangebird.activity.home.TrainInfoActivity;
import com.example.orangebird.activity.mine.EnterActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The home tab: home data, unread dot, city label and picker, sign-in and settle-in tiles. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsBannersTrainingsAndUnreadCountAndTapsOpenPages() {
        // The expected count is read before launch, while holding the store's monitor.
        long unread;
        synchronized (server.state()) {
            unread = server.state().unread(server.state().user(SEEDED_USER));
        }
        Activity main = home(SEEDED_USER);
        TextView dot = main.findViewById(R.id.unread_dot);
        waitFor(dot::isShown);
        assertEquals(String.valueOf(unread), dot.getText().toString());
        ViewPager pager = main.findViewById(R.id.loop_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        click(pager.getChildAt(0).findViewById(R.id.iv_banner));
        Activity banner = next(main);
        assertEquals(BannerInfoActivity.class, banner.getClass());
        // The first banner's page loads the banner path with id 1. String.valueOf turns a null URL
        // into "null", so the wait keeps polling until a URL has loaded.
        waitFor(() -> String.valueOf(loaded(banner)).endsWith("/pages/banner/1"));

        GridView grid = main.findViewById(R.id.gl_train);
        waitFor(() -> grid.getChildCount() == 4);
        // Clicking grid position 1, the second tile, opens the training page with id 2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity train = next(main);
        assertEquals(TrainInfoActivity.class, train.getClass());
        waitFor(() -> String.valueOf(loaded(train)).endsWith("/pages/training/2"));
    }

    @Test
    public void tilesOpenSignInPageAndSettleIn() {
        Activity main = home(SEEDED_USER);
        click(main.findViewById(R.id.ll_daka));
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sign.getComponent().getClassName());
        // The sign-in tile opens WebViewActivity with the server base URL plus "pages/group" as
        // its Url extra.
        assertEquals(server.baseUrl() + "pages/group", sign.getStringExtra("Url"));
        click(main.findViewById(R.id.ll_ruzhu));
        assertEquals(EnterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locatedListedDistrictBecomesTheCity() {
        Activity main = launch(SEEDED_USER);
        TextView label = main.findViewById(R.id.tv_address);
        waitFor(() -> "江汉区".contentEquals(label.getText()));
        // The chosen city is stored in preferences under SelectedCity, and the stored value must
        // contain 420103.
        assertTrue(prefs().getString("SelectedCity", "").contains("420103"));
        // The located district is in the list, so no picker is started.
        assertFalse(cityPickerStarted(main));
    }

    @Test
    public void unlistedDistrictOpensThePickerWhichBlocksBackUntilACityIsPicked() {
        // Sets a location whose district is not in the list.
        System.setProperty("tencent.location", "39.9,116.4,东城区");
        Activity main = launch(SEEDED_USER);
        waitFor(() -> cityPickerStarted(main));
        // getNextStartedActivity removes the picker intent from the queue and then hands it to
        // start.
        Intent started = shadowOf(main).getNextStartedActivity();
        CityActivity city = start(started);
        ListView list = city.findViewById(R.id.listview_all_city);
        waitFor(() -> list.getCount() > 2);

        View bar = city.findViewById(R.id.side_letter_bar);
        // Splitting the bar's height into 28 equal slots, y = height × 9.5 / 28 is the centre of
        // the slot with index 9. On a 560 px bar that is 190 px.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 9.5f / 28); // "H"
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 9.5f / 28);
        idle();
        // The letter tap scrolled the list so that its first visible row is 汉阳区.
        assertEquals("汉阳区", ((TextView) list.getChildAt(0).findViewById(R.id.tv_city_name)).getText().toString());

        city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is refused with a toast while no city is picked, and the picker stays open.
        assertEquals("请先选择城市!", lastToast());
        assertFalse(city.isFinishing());

        click(list.getChildAt(0).findViewById(R.id.tv_city_name));
        assertTrue(city.isFinishing());
        // Picking the row finishes the picker and stores the new choice, which must contain
        // 420105.
        assertTrue(prefs().getString("SelectedCity", "").contains("420105"));
        shadowOf(main).receiveResult(started, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The main screen's label updates once the result is delivered to it.
        assertEquals("汉阳区", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void noFixOpensThePicker() {
        // Clearing the property removes the location fix, which also opens the picker.
        System.clearProperty("tencent.location");
        Activity main = launch(SEEDED_USER);
        waitFor(() -> cityPickerStarted(main));
    }

    @Test
    public void moreTrainingsPageOnAndOpenTheTrainingPage() {
        Activity more = open(home(SEEDED_USER), R.id.ll_more);
        GridView grid = more.findViewById(R.id.gl_train);
        SmartRefreshLayout refresh = more.findViewById(R.id.refreshLayout);
        // The first page holds 10 trainings, and one load-more brings the total to 12.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 10);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> grid.getCount() == 12);
        waitClosed(refresh);
        assertFalse(refresh.autoLoadMore());
        // Scrolls to the last item. The child index is the position minus the first visible
        // position, because a GridView holds views only for visible rows.
        grid.setSelection(11);
        idle();
        grid.performItemClick(grid.getChildAt(11 - grid.getFirstVisiblePosition()), 11, 11);
        Intent train = shadowOf(more).getNextStartedActivity();
        assertEquals(TrainInfoActivity.class.getName(), train.getComponent().getClassName());
        // Position 11 is the twelfth training, whose id is "12".
        assertEquals("12", train.getStringExtra("id"));
    }

    @Test
    public void moreTrainingsFailedLoadsCloseAndTheNextLoadGetsPageTwo() {
        Activity more = open(home(SEEDED_USER), R.id.ll_more);
        GridView grid = more.findViewById(R.id.gl_train);
        SmartRefreshLayout refresh = more.findViewById(R.id.refreshLayout);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 10);
        server.down("/api/BaseData/TrainingCenterList");
        // The failed refresh must still close its header. The failed load-more below must close
        // its footer.
        assertTrue(refresh.autoRefresh());
        waitClosed(refresh);
        assertTrue(refresh.autoLoadMore());
        waitClosed(refresh);
        // Neither failure changed the 10 rows.
        assertEquals(10, grid.getCount());
        server.down(null);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> grid.getCount() == 12);
        waitClosed(refresh);
        assertFalse(refresh.autoLoadMore()); // page 2 was the last
    }

    @Test
    public void bannerAndTrainingPagesThatFailToLoadCloseTheSpinnerAndTellTheUser() {
        Activity main = home(SEEDED_USER);
        ViewPager pager = main.findViewById(R.id.loop_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        server.down("/api/BaseData/Banner");
        click(pager.getChildAt(0).findViewById(R.id.iv_banner));
        assertEquals(BannerInfoActivity.class, next(main).getClass());
        // The loading dialog closes after the failed request, and then the error toast shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请稍后重试", lastToast());

        GridView grid = main.findViewById(R.id.gl_train);
        waitFor(() -> grid.getChildCount() == 4);
        server.down("/api/BaseData/TrainingCenter/");
        // Clears the toasts, so the same text after the training tap cannot be the one left over
        // from the banner.
        ShadowToast.reset();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(TrainInfoActivity.class, next(main).getClass());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请稍后重试", lastToast());
    }

    @Test
    public void testChecksEveryAnswerBeforeTheServerRecordsIt() {
        int passed;
        synchronized (server.state()) {
            passed = server.state().user(SEEDED_USER).tests.size();
        }
        Activity test = open(home(SEEDED_USER), R.id.ll_test);
        ListView list = test.findViewById(R.id.lv_test);
        waitFor(() -> list.getChildCount() == 4);
        // Answers yes, no, no, no. Question 3 is wrong on purpose.
        int[] answers = {R.id.btn_yes, R.id.btn_no, R.id.btn_no, R.id.btn_no};
        for (int i = 0; i < 4; i++) {
            click(list.getChildAt(i).findViewById(answers[i]));
        }
        click(test.findViewById(R.id.btn_submit));
        assertEquals("第3题有误，请重新作答！", lastToast());
        // After every request has settled, the server still has no new test record, so a wrong
        // answer is caught before submitting.
        settle();
        synchronized (server.state()) {
            assertEquals(passed, server.state().user(SEEDED_USER).tests.size());
        }
        // Correcting question 3 lets the submit go through and finish the screen.
        click(list.getChildAt(2).findViewById(R.id.btn_yes));
        click(test.findViewById(R.id.btn_submit));
        waitFor(test::isFinishing);
        assertEquals("提交成功!", lastToast());
        synchronized (server.state()) {
            // Exactly one test record is added.
            assertEquals(passed + 1, server.state().user(SEEDED_USER).tests.size());
        }
    }

    @Test
    public void recommendShowsQrAndRecommendedUsers() {
        Activity share = open(home(SEEDED_USER), R.id.ll_recommend);
        ListView list = share.findViewById(R.id.lv_share);
        waitFor(() -> list.getChildCount() == 2);
        // The recommended users are listed in the order the server returns them.
        assertEquals(List.of("王师傅  13900000002", "李师傅  13900000001"), List.of(
                text(list.getChildAt(0), android.R.id.text1), text(list.getChildAt(1), android.R.id.text1)));
        // Picasso batches finished loads for 200 ms of the (paused) clock before showing them
        waitFor(() -> {
            // Each round moves the clock by 200 ms, long enough for Picasso's batch to be
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) share.findViewById(R.id.iv_qr)).getDrawable() != null;
        });
    }

    /** Taps a home view and creates the screen it starts. */
    private Activity open(Activity main, int id) {
        click(main.findViewById(id));
        return next(main);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean cityPickerStarted(Activity main) {
        // peek leaves the intent queued, so a test can still take it later with
        // getNextStartedActivity. An intent without a component, such as the permission request,
        // is not the picker.
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(CityActivity.class.getName());
    }

    private android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("OrangeBird", Context.MODE_PRIVATE);
    }

    private static String loaded(Activity activity) {
        // Null until the WebView has loaded something.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event in view-local coordinates with the same down and event time. It is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
