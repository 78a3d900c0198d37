/*
 * Exercises the Mine tab's screens (balance, withdraw, skills, real name and feedback), each
 * reached from home through mineTab and open. The results are checked against the test server's
 * store, read inside synchronized blocks on server.state(). Messages are captured by toastAfter,
 * which returns the newest toast once the shown-toast count has risen. idleFor and waitShown
 * advance the main looper's clock so Picasso and the refresh layout can run. Images go through
 * pickImage, which answers the upload's URL. server.down(path) makes that one endpoint fail, and
 * server.down(null) brings it back.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.orangebird.activity.mine.EnterActivity;
import com.example.orangebird.activity.mine.FeedbackActivity;
import com.example.orangebird.activity.mine.SkillActivity;
import com.example.orangebird.activity.mine.WithdrawActivity;
import com.example.orangebird.activity.mine.YueActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.Store;

/** The Mine tab: balance, withdraw, skills, real name and feedback, each from the app's start. */
public class MineTest extends AppTest {

    @Test
    public void balanceShowsSummaryPagedDetailPendingAndOpensWithdraw() {
        Activity main = mineTab(SEEDED_USER);
        Activity yue = open(main, R.id.ll_balance);
        assertEquals(YueActivity.class, yue.getClass());
        double total;
        int recorded;
        // The expected balance and the count of recorded ledger entries come from the store. Only
        // recorded entries are counted, because the detail list is checked against that count.
        synchronized (server.state()) {
            Store.User u = server.state().user(SEEDED_USER);
            total = server.state().balance(u);
            recorded = (int) server.state().ledger(u).stream().filter(e -> e.recorded).count();
        }
        ListView detail = yue.findViewById(R.id.lv_balance);
        waitFor(() -> text(yue, R.id.tv_total).length() > 0 && detail.getAdapter() != null);
        assertEquals("张师傅", text(yue, R.id.tv_nickname));
        // The head image counts as shown once its drawable's bitmap is 24 px wide.
        waitShown(yue.findViewById(R.id.iv_head), 24);
        assertEquals(String.valueOf(total), text(yue, R.id.tv_total));
        assertEquals("195.0", text(yue, R.id.tv_yesterday));
        // The first page of detail rows holds 10 entries.
        assertEquals(10, detail.getAdapter().getCount());
        // load more: page 2 appends the rest, and the last page turns load-more off
        SmartRefreshLayout refresh = yue.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Each poll idles 100 ms, so the page's response is delivered before the count is checked
        // again.
        waitFor(() -> { idleFor(100); return detail.getAdapter().getCount() == recorded; });
        waitClosed(refresh);
        // The last page switched load-more off, so a further attempt does not start.
        assertFalse(refresh.autoLoadMore());

        // The pending tab hides the detail list and shows the ll_wait section instead.
        click(yue.findViewById(R.id.rb_wait));
        idleFor(100);
        assertFalse(detail.isShown());
        assertTrue(texts(yue.findViewById(R.id.ll_wait)).contains("+95.00"));

        click(yue.findViewById(R.id.btn_withdraw));
        assertEquals(WithdrawActivity.class, next(yue).getClass());
    }

    @Test
    public void withdrawDeductsOnServerTellsClosesAndBalanceShowsIt() {
        Activity main = mineTab(SEEDED_USER);
        WithdrawActivity form = withdrawForm(main);
        // The balance is read from the store after the form has loaded, so the deduction can be
        // compared against it.
        double before = balance(SEEDED_USER);
        assertEquals(String.valueOf(before), text(form, R.id.tv_total));
        assertEquals("招商银行武汉分行", text(form, R.id.et_bank));
        // The name, bank and card are prefilled, as withdrawForm checks, so only the confirmation
        // and the amount are typed.
        type(form, R.id.et_cardConfirm, "6225880212345678");
        type(form, R.id.et_amount, "10");
        assertEquals("提现成功!", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        assertTrue(form.isFinishing());
        // The balance is compared with a tolerance of 0.001 because it is a double.
        assertEquals(before - 10, balance(SEEDED_USER), 0.001);

        Activity yue = open(main, R.id.ll_balance);
        ListView detail = yue.findViewById(R.id.lv_balance);
        waitFor(() -> text(yue, R.id.tv_total).length() > 0 && detail.getAdapter() != null);
        assertEquals(String.valueOf(balance(SEEDED_USER)), text(yue, R.id.tv_total));
        idleFor(100);
        // The newest detail row is the withdrawal, shown with its -10.00 amount.
        List<String> top = texts(detail.getChildAt(0));
        assertTrue(top.toString(), top.contains("提现") && top.contains("-10.00"));
    }

    @Test
    public void withdrawChecksEachFieldInOrderAndAmountAgainstBalanceSendingNothing() {
        WithdrawActivity form = withdrawForm(mineTab(SEEDED_USER));
        double before = balance(SEEDED_USER);
        // Each step fills one field, submits, and expects the toast for the next check that fails.
        // For example, an empty name gives the name toast, and typing the name gives the bank
        // toast. The last amount is the balance plus 0.01, so a balance of 500.0 gives 500.01,
        // which is refused locally.
        Object[][] steps = {
                {R.id.et_name, "", "请输入真是姓名!"}, {R.id.et_name, "张伟", "请输入银行名称!"},
                {R.id.et_bank, "招商银行", "请输入银行卡号!"}, {R.id.et_card, "6225880212345678", "请输入确认银行卡号!"},
                {R.id.et_cardConfirm, "6225880212345679", "银行卡号不一致，请重新输入!"},
                {R.id.et_cardConfirm, "6225880212345678", "请输入提现金额!"},
                {R.id.et_amount, String.valueOf(before + 0.01), "提现金额不能大于余额!"}};
        // The prefilled bank and card are cleared, so each check in the list is reached in turn.
        type(form, R.id.et_bank, "");
        type(form, R.id.et_card, "");
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            assertEquals(step[2], toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        }
        settle();
        // After the settle, the form is still open and the balance has not moved, so none of the
        // refused submits reached the server.
        assertFalse(form.isFinishing());
        assertEquals(before, balance(SEEDED_USER), 0.001);
    }

    @Test
    public void skillsNeedOneSelectedThenStoreSelectionAndCertificates() throws IOException {
        String mobile = "13906060601";
        Activity main = mineTab(mobile);
        SkillActivity skills = open(main, R.id.ll_skill);
        ListView list = skills.findViewById(R.id.lv_skill);
        waitFor(() -> list.getAdapter() != null);
        idleFor(100);
        // The skill list holds six entries.
        assertEquals(6, list.getAdapter().getCount());
        // A submit with no skill checked is refused, and the screen stays open.
        assertEquals("请选择技能！", toastAfter(() -> click(skills.findViewById(R.id.btn_submit))));
        assertFalse(skills.isFinishing());

        click(list.getChildAt(0).findViewById(R.id.checkbox));
        RecyclerView grid = skills.findViewById(R.id.gv_skill);
        // The grid starts with one cell, which adds a new photo. Each pick adds a photo before
        // that cell, so after two picks it holds 3 items.
        addCertificate(skills, grid, 20);
        String second = addCertificate(skills, grid, 21);
        // A long press on the first photo removes it. That leaves 2 items, and only the second URL
        // is stored.
        assertTrue(grid.getChildAt(0).performLongClick());
        idleFor(100);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("提交成功!", toastAfter(() -> click(skills.findViewById(R.id.btn_submit))));
        assertTrue(skills.isFinishing());
        synchronized (server.state()) {
            Store.User u = server.state().user(mobile);
            // The first row corresponds to skill id 1 in the store.
            assertEquals(Set.of(1), u.skills);
            assertEquals(List.of(second), u.certificates);
        }

        // On reopening, the first skill must be checked, the sixth unchecked, and the stored photo
        // loaded at its 21 px width.
        SkillActivity again = open(main, R.id.ll_skill);
        ListView list2 = again.findViewById(R.id.lv_skill);
        waitFor(() -> list2.getAdapter() != null);
        idleFor(100);
        assertTrue(((CheckBox) list2.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list2.getChildAt(5).findViewById(R.id.checkbox)).isChecked());
        RecyclerView grid2 = again.findViewById(R.id.gv_skill);
        assertEquals(2, grid2.getAdapter().getItemCount());
        waitShown(grid2.getChildAt(0), 21);
    }

    @Test
    public void realNameFormChecksFieldsInOrderUploadsEachSlotAndStores() throws IOException {
        String mobile = "13906060602";
        Activity main = mineTab(mobile);
        EnterActivity form = open(main, R.id.ll_real_name);
        Spinner degree = form.findViewById(R.id.et_degree);
        waitFor(() -> degree.getAdapter() != null);
        assertEquals(mobile, text(form, R.id.et_phone));
        assertEquals("", text(form, R.id.et_name));
        assertEquals(8, degree.getAdapter().getCount());
        // Index 5 is chosen; the store must later hold that entry's label as the education.
        degree.setSelection(5);
        idle();

        // Each step first submits and expects the toast for its still-missing field, then fills
        // that field. A String step is typed into its field. An Integer step is a photo size
        // picked into its slot.
        Object[][] steps = {{R.id.et_emergency, "请输入紧急联系电话！", "13911112222"},
                {R.id.et_name, "请输入真实姓名！", "李四"}, {R.id.et_id, "请输入身份证号！", "420106199202023456"},
                {R.id.et_address, "请输入户籍所在地！", "湖北省武汉市武昌区"},
                {R.id.iv_front, "请上传身份证正面照片！", 31}, {R.id.iv_back, "请上传身份证背面照片！", 32},
                {R.id.iv_hand, "请上传手持身份证照片！", 33}};
        String[] urls = new String[3];
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i][1], toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
            if (steps[i][2] instanceof String) {
                type(form, (Integer) steps[i][0], (String) steps[i][2]);
            } else {
                ImageView slot = form.findViewById((Integer) steps[i][0]);
                int size = (Integer) steps[i][2];
                // The photo steps start at index 4, so front, back and hand land in urls 0, 1 and
                // 2. Each upload counts as answered once the latest dialog is no longer showing.
                urls[i - 4] = pickImage(form, slot, size, () -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(size, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
            }
        }
        assertEquals("实名认证提交成功！", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        assertTrue(form.isFinishing());
        synchronized (server.state()) {
            // The stored real-name map is read by its keys.
            java.util.Map<String, String> real = server.state().user(mobile).real;
            assertEquals("李四", real.get("real_name"));
            assertEquals("本科", real.get("education"));
            assertEquals("13911112222", real.get("emergency_tel"));
            assertEquals(List.of(urls[0], urls[1], urls[2]),
                    List.of(real.get("card_face"), real.get("card_con"), real.get("card_whole")));
        }
        // Reopening the form must prefill the stored name and education.
        EnterActivity again = open(main, R.id.ll_real_name);
        Spinner degree2 = again.findViewById(R.id.et_degree);
        waitFor(() -> degree2.getAdapter() != null);
        assertEquals("李四", text(again, R.id.et_name));
        assertEquals("本科", degree2.getSelectedItem());
    }

    @Test
    public void verifiedRealNameIsShownReadOnly() {
        // The seeded user is already verified, so every field and the submit button must be
        // disabled.
        EnterActivity form = open(mineTab(SEEDED_USER), R.id.ll_real_name);
        Spinner degree = form.findViewById(R.id.et_degree);
        waitFor(() -> degree.getAdapter() != null);
        assertEquals("张伟", text(form, R.id.et_name));
        assertEquals("大专", degree.getSelectedItem());
        for (int id : new int[]{R.id.et_name, R.id.et_id, R.id.et_address, R.id.et_emergency, R.id.et_degree,
                R.id.btn_submit}) {
            assertFalse(form.findViewById(id).isEnabled());
        }
    }

    @Test
    public void feedbackNeedsTextThenIsStored() {
        FeedbackActivity form = open(mineTab(SEEDED_USER), R.id.ll_feedback);
        // An empty feedback is refused before anything is sent.
        assertEquals("请先输入反馈信息！", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        type(form, R.id.et_feedback, "派单太远了");
        assertEquals("提交成功！", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        assertTrue(form.isFinishing());
        synchronized (server.state()) {
            // The newest feedback entry must carry the typed text and the user's id.
            Store.Feedback last = server.state().feedback.get(server.state().feedback.size() - 1);
            assertEquals("派单太远了", last.message);
            assertEquals(server.state().user(SEEDED_USER).id, last.user);
        }
    }

    @Test
    public void balanceDetailFailureClosesIndicatorAndLoadsTheSamePageAgain() {
        Activity yue = open(mineTab(SEEDED_USER), R.id.ll_balance);
        ListView detail = yue.findViewById(R.id.lv_balance);
        SmartRefreshLayout refresh = yue.findViewById(R.id.refreshLayout);
        waitFor(() -> detail.getAdapter() != null);
        // With the detail endpoint down, the refresh and the load-more must each close their
        // indicators. The list stays at its first 10 rows.
        server.down("/api/Mine/BalanceList");
        refresh.autoRefresh();
        waitClosed(refresh);
        refresh.autoLoadMore();
        waitClosed(refresh);
        assertEquals(10, detail.getAdapter().getCount());
        server.down(null);
        int recorded;
        synchronized (server.state()) {
            recorded = (int) server.state().ledger(server.state().user(SEEDED_USER)).stream().filter(e -> e.recorded).count();
        }
        // After the endpoint comes back, one load-more reaches the recorded count, so the failed
        // load did not skip a page.
        refresh.autoLoadMore();
        waitFor(() -> { idleFor(100); return detail.getAdapter().getCount() == recorded; });
    }

    @Test
    public void withdrawSubmitBeforeItsDataDoesNothing() {
        Activity yue = open(mineTab(SEEDED_USER), R.id.ll_balance);
        // Cash is down before the form opens, so the form never gets its data. A submit after
        // typing a name must then leave it open.
        server.down("/api/Mine/Cash");
        WithdrawActivity form = open(yue, R.id.btn_withdraw);
        settle();
        type(form, R.id.et_name, "张伟");
        click(form.findViewById(R.id.btn_submit));
        settle();
        assertFalse(form.isFinishing());
    }

    @Test
    public void withdrawTellsOfOddAmountRefusalAndServerDownAndStaysOpen() {
        WithdrawActivity form = withdrawForm(mineTab(SEEDED_USER));
        double before = balance(SEEDED_USER);
        type(form, R.id.et_cardConfirm, "6225880212345678");
        // "." cannot be read as an amount and is refused locally.
        type(form, R.id.et_amount, ".");
        assertEquals("请输入正确的提现金额!", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        type(form, R.id.et_amount, "0");
        // "0" passes the local checks, but the server refuses it and a failure toast follows.
        assertEquals("提现失败!", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        server.down("/api/Mine/ApplyCash");
        type(form, R.id.et_amount, "10");
        // With ApplyCash down, the network toast shows instead. The form stays open and the
        // balance is unchanged.
        assertEquals("网络异常，请稍后重试", toastAfter(() -> click(form.findViewById(R.id.btn_submit))));
        assertFalse(form.isFinishing());
        assertEquals(before, balance(SEEDED_USER), 0.001);
    }

    @Test
    public void skillsLoadFailureIsToldAndSubmitWaitsForTheList() {
        // Skill loading fails. The network toast shows and the dialog is closed, and a submit
        // without the list must do nothing.
        server.down("/api/Mine/Skill");
        SkillActivity skills = open(mineTab("13906060603"), R.id.ll_skill);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(skills.findViewById(R.id.btn_submit));
        settle();
        assertFalse(skills.isFinishing());
    }

    @Test
    public void skillCertificateFromDownloadsAndSubmitFailureOrRefusalIsTold() throws IOException {
        String mobile = "13906060604";
        SkillActivity skills = open(mineTab(mobile), R.id.ll_skill);
        ListView list = skills.findViewById(R.id.lv_skill);
        waitFor(() -> list.getAdapter() != null);
        idleFor(100);
        RecyclerView grid = skills.findViewById(R.id.gv_skill);
        // This certificate comes from a Downloads document URI instead of a file URI.
        addCertificate(skills, grid, 22, this::fromDownloads);
        click(list.getChildAt(0).findViewById(R.id.checkbox));
        // With UpdateSkill down, the submit shows the network toast.
        server.down("/api/Mine/UpdateSkill");
        assertEquals("网络异常，请稍后重试", toastAfter(() -> click(skills.findViewById(R.id.btn_submit))));
        server.down(null);
        // commit writes the unknown token synchronously before the next submit. The server refuses
        // it, and nothing is stored for the user.
        app().getSharedPreferences("OrangeBird", Context.MODE_PRIVATE).edit().putString("token", "lapsed").commit();
        assertEquals("提交失败!", toastAfter(() -> click(skills.findViewById(R.id.btn_submit))));
        assertFalse(skills.isFinishing());
        synchronized (server.state()) {
            assertTrue(server.state().user(mobile).skills.isEmpty());
            assertTrue(server.state().user(mobile).certificates.isEmpty());
        }
    }

    @Test
    public void realNamePhotoFromDownloadsIsShownAndUploaded() throws IOException {
        EnterActivity form = open(mineTab("13906060605"), R.id.ll_real_name);
        Spinner degree = form.findViewById(R.id.et_degree);
        waitFor(() -> degree.getAdapter() != null);
        ImageView front = form.findViewById(R.id.iv_front);
        // A Downloads photo must be uploaded and shown at its 34 px width.
        pickImage(form, front, 34, () -> !ShadowDialog.getLatestDialog().isShowing(), this::fromDownloads);
        assertEquals(34, shownWidth(front));
    }

    // ---- helpers ----

    private Activity mineTab(String mobile) {
        Activity main = home(mobile);
        // The tab switch is followed by 100 ms of idle time, so the Mine tab can lay out before
        // its entries are tapped.
        click(main.findViewById(R.id.rb_mine));
        idleFor(100);
        return main;
    }

    /**
     * T is inferred from the caller, so a wrong activity type surfaces there as a
     * ClassCastException.
     */
    private <T extends Activity> T open(Activity from, int entry) {
        click(from.findViewById(entry));
        return next(from);
    }

    private WithdrawActivity withdrawForm(Activity main) {
        Activity yue = open(main, R.id.ll_balance);
        WithdrawActivity form = open(yue, R.id.btn_withdraw);
        // A filled tv_total means the form's data has arrived. The name and card are then checked
        // as prefilled from it.
        waitFor(() -> text(form, R.id.tv_total).length() > 0);
        assertEquals("张伟", text(form, R.id.et_name));
        assertEquals("6225880212345678", text(form, R.id.et_card));
        return form;
    }

    /** Adds a certificate from the album: it is uploaded and its URL shows as the grid's last photo. */
    private String addCertificate(Activity screen, RecyclerView grid, int size) throws IOException {
        return addCertificate(screen, grid, size, Uri::fromFile);
    }

    private String addCertificate(Activity screen, RecyclerView grid, int size, Function<File, Uri> picked) throws IOException {
        // Photos are inserted before the grid's last cell, so the old last index then holds the
        // new photo. For example, with count 1 the add cell is clicked, the count becomes 2, and
        // child 0 must show the picked width.
        int count = grid.getAdapter().getItemCount();
        String url = pickImage(screen, grid.getChildAt(count - 1), size, () -> grid.getAdapter().getItemCount() > count, picked);
        idleFor(100);
        waitShown(grid.getChildAt(count - 1), size);
        return url;
    }

    /** Taps the view, picks a new image from the album; answers the URL the server stored it at. */
    private String pickImage(Activity screen, View target, int size, BooleanSupplier answered) throws IOException {
        return pickImage(screen, target, size, answered, Uri::fromFile);
    }

    private String pickImage(Activity screen, View target, int size, BooleanSupplier answered,
                             Function<File, Uri> picked) throws IOException {
        // The upload count before the pick is the index the new upload will take in the store's
        // list.
        int uploads = uploads();
        click(target);
        // The popup's tv_photo entry chooses the album and starts a GET_CONTENT intent.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo));
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.intent.action.GET_CONTENT", album.getAction());
        // The file is named after its size, so picks of different sizes use separate size×size PNG
        // files.
        File file = new File(app().getCacheDir(), "pick" + size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity receives the result as if the picker had returned the chosen image.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked.apply(file)));
        // The pick is done only when the store holds a new upload and the caller's condition holds
        // as well.
        waitFor(() -> uploads() > uploads && answered.getAsBoolean());
        synchronized (server.state()) {
            // The URL is the server's base URL plus "files/" plus the stored upload name.
            return server.baseUrl() + "files/" + server.state().uploads.get(uploads);
        }
    }

    /** The file as the Downloads documents provider hands it out: a document whose id is "raw:" + path. */
    private Uri fromDownloads(File file) {
        // A provider is registered under the Downloads documents authority, together with the
        // documents-provider intent filter, so the package manager resolves URIs under that
        // authority.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.providers.downloads.documents";
        provider.packageName = "com.android.providers.downloads";
        provider.name = "com.android.providers.downloads.DownloadStorageProvider";
        shadowOf(app().getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(app().getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(provider.authority, "raw:" + file.getPath());
    }

    private int uploads() {
        synchronized (server.state()) {
            return server.state().uploads.size();
        }
    }

    private static int shownWidth(View image) {
        android.graphics.drawable.Drawable d = ((ImageView) image).getDrawable();
        // When the image has no BitmapDrawable, this returns -1, which never matches the positive
        // widths that waitShown expects.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** Waits for Picasso to show an image of that width; its batches wait on the (fake) clock. */
    private void waitShown(View image, int width) {
        waitFor(() -> {
            // Each poll advances a full second, so Picasso's delayed batches are delivered.
            idleFor(1000);
            return shownWidth(image) == width;
        });
    }

    private double balance(String mobile) {
        synchronized (server.state()) {
            return server.state().balance(server.state().user(mobile));
        }
    }

    private String toastAfter(Runnable action) {
        // The count is taken before the action, so a toast shown earlier is not returned.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
