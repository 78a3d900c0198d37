/*
 * Drives the order tab of the app under Robolectric against the Store that server.state() returns.
 * Each test logs in the seeded user and opens the tab, then clicks through the lists, the detail,
 * sign-in and the voucher upload. It checks the screens, toasts, started intents and the Store's
 * orders. saveState and restoreState wrap every test: they copy the orders and ledger to JSON
 * before it and write them back after it, so changes such as order 108 going to state 2 don't
 * reach the next test. The helpers find the shown sub-tab's ListView inside the ViewPager and
 * render its rows as text, which the waitFor polls compare against.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.orangebird.activity.order.SignActivity;
import com.example.orangebird.activity.order.UploadActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The order tab: lists by state, the detail (photos, map), sign in by check code, vouchers. */
public class OrderTest extends AppTest {
    /**
     * JSON snapshots of the Store's orders and ledger. They are taken before each test and read
     * back after it.
     */
    private String orders, ledger;

    @Before
    public void saveState() {
        // Holds the Store's lock while serializing, so no code that also locks it can change the
        // lists in the middle of the copy.
        synchronized (server.state()) {
            orders = new Gson().toJson(server.state().orders);
            ledger = new Gson().toJson(server.state().ledger);
        }
    }

    @After
    public void restoreState() {
        Store s = server.state();
        // Clearing and refilling keeps the Store's own list objects in place instead of swapping
        // in new ones.
        synchronized (s) {
            s.orders.clear();
            // The TypeToken carries the element type past erasure, so Gson rebuilds Store.Order
            // objects; with a plain List it would give map entries.
            s.orders.addAll(new Gson().fromJson(orders, new TypeToken<List<Store.Order>>() {}.getType()));
            s.ledger.clear();
            s.ledger.addAll(new Gson().fromJson(ledger, new TypeToken<List<Store.Entry>>() {}.getType()));
        }
    }

    @Test
    public void eachSubTabListsTheOrdersOfItsState() {
        Activity main = orderTab();
        // The unfiltered list shows all four seeded orders, each as name, state label and the text
        // of its visible button.
        waitFor(() -> rows(main).equals(List.of("空调清洗 待签到 签到", "管道疏通 服务中 上传凭证",
                "燃气灶维修 待入账 待入账", "热水器维修 已完成 已完成")));
        click(main.findViewById(R.id.rb_sign));
        waitFor(() -> rows(main).equals(List.of("空调清洗 待签到 签到")));
        // The row's sign button must start SignActivity with the order's id "108" in the "id"
        // extra; assertStarted checks both in one comparison.
        click(list(main).getChildAt(0).findViewById(R.id.btn_sign));
        assertStarted(main, SignActivity.class, "108");
        click(main.findViewById(R.id.rb_service));
        waitFor(() -> rows(main).equals(List.of("管道疏通 服务中 上传凭证")));
        // On the service sub-tab the visible button is btn_finish, and it opens UploadActivity for
        // order 109.
        click(list(main).getChildAt(0).findViewById(R.id.btn_finish));
        assertStarted(main, UploadActivity.class, "109");
        click(main.findViewById(R.id.rb_withdraw));
        waitFor(() -> rows(main).equals(List.of("燃气灶维修 待入账 待入账")));
    }

    @Test
    public void detailShowsFeesPhotosPreviewAndTheMap() {
        Activity main = orderTab();
        // Opens the detail of the first row, order 108, which is still waiting for sign-in.
        Activity info = openRow(main, 0);
        View root = info.getWindow().getDecorView();
        assertEquals("马先生 OB20240600108 ￥110.00", text(root, R.id.tv_name) + " " + text(root, R.id.tv_no)
                + " " + text(root, R.id.tv_price));
        // Child 1 is the second fee row of the detail's ListView.
        View fee = ((ListView) info.findViewById(R.id.listview)).getChildAt(1);
        assertEquals("清洗费 ￥80.00", text(fee, R.id.tv_fee_name) + " " + text(fee, R.id.tv_fee_amount));
        // Order 108 is waiting for sign-in, so only the sign button shows and the upload button
        // stays hidden.
        assertTrue(info.findViewById(R.id.btn_sign).isShown());
        assertFalse(info.findViewById(R.id.btn_upload).isShown());
        GridView photos = info.findViewById(R.id.gv_photo);
        // Clicking position 1 of a two-photo grid must open the preview at that index, which shows
        // index + 1 over the count: 1 + 1 = 2, giving "2/2".
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Activity preview = next(info);
        assertEquals("2/2", text(preview.getWindow().getDecorView(), R.id.tv_index));

        // Drops the preview intent so that the peek below only sees what the address click starts.
        shadowOf(info).clearNextStartedActivities();
        click(info.findViewById(R.id.lv_address)); // no map app: its download page
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("https://pr.map.qq.com/j/tmap/download?key=YOUR_TENCENT_MAP_KEY",
                shadowOf(info).getNextStartedActivity().getDataString());
        // Once a package with the map app's name is installed, the same click opens its qqmap
        // marker URI instead of the download page.
        PackageInfo map = new PackageInfo();
        map.packageName = "com.tencent.map";
        shadowOf(app().getPackageManager()).installPackage(map);
        click(info.findViewById(R.id.lv_address));
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith(
                "qqmap://map/marker?marker=coord:30.588,114.272;title:420103;addr:江汉区新华路218号"));
    }

    @Test
    public void signInWithTheRightCodeStartsTheService() {
        Activity sign = signScreen();
        // The right check code for order 108 is submitted; the screen must close with a success
        // toast and the order must move from state 1 to 2.
        type(sign, R.id.et_sign, "2468");
        click(sign.findViewById(R.id.btn_submit));
        waitFor(sign::isFinishing);
        assertEquals("签到成功！", lastToast());
        assertEquals(2, state(108));
    }

    @Test
    public void signInRefusesAnEmptyOrWrongCode() {
        Activity sign = signScreen();
        // With the field empty, the refusal comes as a toast before anything changes.
        click(sign.findViewById(R.id.btn_submit));
        assertEquals("签到码不能为空！", lastToast());
        type(sign, R.id.et_sign, "2469");
        click(sign.findViewById(R.id.btn_submit));
        // Lets the wrong-code request run to its end; afterwards the screen must still be open and
        // order 108 still in state 1.
        settle();
        assertFalse(sign.isFinishing());
        assertEquals(1, state(108));
    }

    @Test
    public void vouchersFromCameraAndAlbumAreUploadedAndSubmitted() throws IOException {
        Activity main = orderTab();
        click(main.findViewById(R.id.rb_service));
        waitFor(() -> rows(main).size() == 1);
        Activity info = openRow(main, 0);
        click(info.findViewById(R.id.btn_upload)); // state 2: the upload button
        Activity upload = next(info);
        RecyclerView grid = upload.findViewById(R.id.gv_photo);
        click(grid.getChildAt(0)); // the add cell
        // Cancel on the picker popup must close it without starting anything.
        click(popup().getContentView().findViewById(R.id.tv_cancel));
        assertFalse(popup().isShowing());

        // With CAMERA denied, choosing the camera makes the app ask for the permission. The test
        // grants it and then hands the result back itself.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(grid.getChildAt(0));
        click(popup().getContentView().findViewById(R.id.tv_camera));
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions); // asked for the camera
        // 0 is PackageManager.PERMISSION_GRANTED for the single requested permission.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's output goes to the app's FileProvider authority, so the app can read the
        // file back.
        assertEquals("com.example.orangebird.provider", output.getAuthority());
        // Writes a JPEG to the output URI as a camera would, so the app finds an image there when
        // the result arrives.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) { // the camera's shot
            image().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        // The shot adds one photo cell in front of the add cell: 1 + 1 = 2 children.
        waitFor(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)));

        // Child 1 is now the add cell.
        click(grid.getChildAt(1));
        click(popup().getContentView().findViewById(R.id.tv_photo));
        Intent album = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(app().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            image().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album's answer is a file URI to a PNG in the cache dir.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Photo, photo, add cell: 3 children, and the new album photo at index 1 must show its
        // image.
        waitFor(() -> grid.getChildCount() == 3 && loaded(grid.getChildAt(1)));
        String albumUrl;
        synchronized (server.state()) {
            List<String> up = server.state().uploads;
            // The album image was the last file uploaded, so its server URL is the base URL plus
            // "files/" plus that name.
            albumUrl = server.baseUrl() + "files/" + up.get(up.size() - 1);
        }

        // Cell 0 is the camera shot, so after its removal only the album photo and the add cell
        // remain.
        grid.getChildAt(0).performLongClick(); // removes the camera shot
        idle();
        assertEquals(2, grid.getChildCount());
        click(upload.findViewById(R.id.btn_upload));
        waitFor(upload::isFinishing);
        assertEquals("提交成功！", lastToast());
        // The submit must move order 109 to state 3 with only the album photo's URL as its
        // voucher, because the removed shot must not be sent.
        assertEquals(3, server.state().order(109).orderstate);
        assertEquals(List.of(albumUrl), server.state().order(109).vouchers);
    }

    @Test
    public void aFailedLoadMoreClosesAndTheNextAsksForTheSamePage() {
        synchronized (server.state()) {
            // Ten copies of order 109 with ids 900 to 909 give 11 orders in service, one more than
            // the first page shows.
            for (int i = 0; i < 10; i++) { // 11 orders in service
                // A Gson round trip makes each copy a separate object, so setting its id leaves
                // order 109 unchanged.
                Store.Order o = new Gson().fromJson(new Gson().toJson(server.state().order(109)), Store.Order.class);
                o.id = 900 + i;
                server.state().orders.add(o);
            }
        }
        Activity main = orderTab();
        click(main.findViewById(R.id.rb_service));
        waitFor(() -> rows(main).size() == 10);
        // The ListView sits directly in the SmartRefreshLayout, whose load-more the test triggers
        // by hand.
        SmartRefreshLayout refresh = (SmartRefreshLayout) list(main).getParent();
        // From here the order list endpoint fails, so the load-more below gets an error.
        server.down("/api/Mine/OrderList");
        assertTrue(refresh.autoLoadMore());
        // Advances the main looper 2 s so the footer animation and the request can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitClosed(refresh); // the footer closes
        // The second load is made after down(null). It must bring the 11th row, which shows that
        // the failed page number was not used up.
        server.down(null);
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(main).size() == 11); // page 2 again, not 3
        waitClosed(refresh);
    }

    @Test
    public void aDownloadsPickByPathIsUploadedAndARefusedSubmitIsNoSuccess() throws IOException {
        Activity main = orderTab();
        click(main.findViewById(R.id.rb_service));
        waitFor(() -> rows(main).size() == 1);
        click(list(main).getChildAt(0).findViewById(R.id.btn_finish));
        Activity upload = next(main);
        // Registers a documents provider under the Downloads authority, answered by the Downloads
        // class below, so that picks return document URIs from it.
        ProviderInfo downloads = new ProviderInfo(); // the Downloads documents provider
        downloads.packageName = app().getPackageName();
        downloads.name = Downloads.class.getName();
        downloads.authority = "com.android.providers.downloads.documents";
        shadowOf(app().getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app().getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName,
                downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File picked = new File(app().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            image().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView grid = upload.findViewById(R.id.gv_photo);
        // The "msf:" id resolves to a row with no file path and must fail with a toast. The "raw:"
        // id carries the PNG's path and must be uploaded.
        for (String id : new String[]{"msf:12", "raw:" + picked.getPath()}) {
            // The last child is always the add cell, whatever photos already sit in front of it.
            click(grid.getChildAt(grid.getChildCount() - 1)); // the add cell
            click(popup().getContentView().findViewById(R.id.tv_photo));
            Intent album = shadowOf(upload).getNextStartedActivity();
            shadowOf(upload).receiveResult(album, Activity.RESULT_OK,
                    new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, id)));
            idle();
            if (id.startsWith("msf")) assertEquals("获取照片失败", lastToast()); // its row has no path
        }
        // One photo and the add cell: the "msf:" pick added nothing.
        waitFor(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)));
        synchronized (server.state()) { // its vouchers went in meanwhile
            // The order is set to state 3 on the server before the submit, which must then fail:
            // the screen stays open and no success toast shows.
            server.state().order(109).orderstate = 3;
        }
        click(upload.findViewById(R.id.btn_upload));
        settle();
        assertFalse(upload.isFinishing());
        assertFalse("提交成功！".equals(lastToast()));
    }

    /** Stands in for the Downloads documents provider: a document's row has no file path column. */
    public static class Downloads extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query answers one row with only the document id column, taken from the URI,
         * whatever projection or selection is asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor row = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            row.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            return row;
        }
        /**
         * The remaining methods change nothing and answer null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity orderTab() {
        // home opens the main screen as the seeded user; the order tab is then selected by its
        // radio button.
        Activity main = home(SEEDED_USER);
        click(main.findViewById(R.id.rb_order));
        return main;
    }

    private Activity signScreen() {
        Activity main = orderTab();
        click(main.findViewById(R.id.rb_sign));
        // The sign sub-tab holds one order, 108, whose sign button opens the sign screen.
        waitFor(() -> rows(main).size() == 1);
        click(list(main).getChildAt(0).findViewById(R.id.btn_sign));
        return next(main);
    }

    private Activity openRow(Activity main, int i) {
        // Waits until the list has laid out row i before clicking it.
        waitFor(() -> list(main).getChildCount() > i);
        click(list(main).getChildAt(i));
        Activity info = next(main);
        // An empty name means the detail has not loaded yet.
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        return info;
    }

    /** The shown sub-tab's list. */
    private static ListView list(Activity main) {
        ViewPager pager = main.findViewById(R.id.vp_order);
        // Reads the view of the fragment that the pager adapter's getItem returns for the current
        // page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.lv_order);
    }

    /** Each row as "name state-label button". */
    private static List<String> rows(Activity main) {
        List<String> rows = new ArrayList<>();
        ListView list = list(main);
        // A null adapter gives an empty list, so waitFor can poll before the data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row comes from the adapter with no recycled view, so rows that are not laid out
            // on screen are counted too.
            View row = list.getAdapter().getView(i, null, list);
            String button = "";
            for (int id : new int[]{R.id.btn_sign, R.id.btn_finish, R.id.btn_with, R.id.btn_done}) {
                // Texts of the visible buttons are joined; a row with none ends in a space, as in
                // "name state ".
                if (row.findViewById(id).getVisibility() == View.VISIBLE) button += text(row, id);
            }
            rows.add(text(row, R.id.tv_orderName) + " " + text(row, R.id.tv_orderState) + " " + button);
        }
        return rows;
    }

    private static void assertStarted(Activity from, Class<?> screen, String id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Class name and id are joined into one string, so a single failure message shows both.
        assertEquals(screen.getName() + id, intent.getComponent().getClassName() + intent.getStringExtra("id"));
    }

    private int state(int order) {
        return server.state().order(order).orderstate;
    }

    /** Whether the cell shows its image (Picasso hands it on after a delay). */
    private static boolean loaded(View cell) {
        // Every call moves the main looper 50 ms, so a waitFor poll on it lets the delayed image
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((ImageView) cell).getDrawable() != null;
    }

    private PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static Bitmap image() {
        // An 8 by 8 blank image is enough to give the upload a real file.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
