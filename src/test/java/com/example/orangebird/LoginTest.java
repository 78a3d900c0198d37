/*
 * Launches the app with no stored token, so the launcher route ends at LoginActivity, and tests
 * the SMS-code login. That covers the privacy popup shown on start, input checks, the code send,
 * the resend countdown, and the login that stores a token and opens MainActivity. Each test uses
 * its own phone number, because the backend is shared and server.lastCode looks up the code the
 * server issued for a given phone. Stored state is read from the "OrangeBird" preferences, and
 * tokens are checked against the server's token map.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.orangebird.activity.LoginActivity;
import com.example.orangebird.activity.MainActivity;
import com.example.orangebird.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Login by SMS code: privacy prompt, send, countdown and resend, login, input checks. */
public class LoginTest extends AppTest {
    /**
     * Agreement addresses the app opens. assertOpens maps each one onto the server's base URL by
     * dropping the host prefix.
     */
    private static final String AGREEMENT = "https://service.example/Home/Agress";
    private static final String PRIVACY = "https://service.example/Home/Conceal";

    @Test
    public void sendCodeThenLoginOpensMainAndStoresToken() {
        String phone = "13900370001";
        Activity login = launch(null);
        assertEquals(LoginActivity.class, login.getClass());
        // Agreeing closes the popup and ticks the box, which lets the send go out.
        click(prompt().findViewById(R.id.tv_agree));
        type(login, R.id.et_phone, phone);
        click(login.findViewById(R.id.btn_send));
        TextView count = login.findViewById(R.id.tv_count);
        // Sending swaps the send button for the code field and the login button.
        assertTrue(login.findViewById(R.id.et_code).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertFalse(login.findViewById(R.id.btn_send).isShown());
        waitFor(() -> count.isShown() && count.getText().toString().matches("\\d+S"));
        assertTrue(server.lastCode(phone) != null);
        // the countdown runs; while it does the resend text cannot be tapped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The regex allows 30 to 49 seconds left after 20 s, so the countdown started somewhere
        // from 50 to 69.
        assertTrue(count.getText().toString().matches("[34]\\dS"));
        assertFalse(count.isClickable());
        // 61 s have now passed in total, so the countdown has ended and the text turns into the
        // resend action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("重新发送", count.getText().toString());
        // resend: the server answers and the countdown starts again
        click(count);
        waitFor(() -> count.getText().toString().matches("\\d+S"));

        // Uses the code the server actually issued for this phone.
        type(login, R.id.et_code, server.lastCode(phone));
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
        String token = prefs().getString("token", "");
        synchronized (server.state()) {
            // The stored token maps to this phone's user on the server.
            assertEquals(phone, server.state().tokens.get(token).mobile);
        }
    }

    @Test
    public void wrongCodeGetsNoTokenAndTheScreenStays() {
        String phone = "13900370002";
        Activity login = launch(null);
        click(prompt().findViewById(R.id.tv_agree));
        type(login, R.id.et_phone, phone);
        click(login.findViewById(R.id.btn_send));
        waitFor(() -> server.lastCode(phone) != null);
        // A code other than the one issued.
        type(login, R.id.et_code, "000000");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // settle makes sure the login answer has arrived before the assertions that nothing
        // happened.
        settle();
        assertFalse(login.isFinishing());
        assertNoScreenStarted(login);
        // No token was stored, and the code field and login button remain.
        assertFalse(prefs().contains("token"));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void failedSendAndLoginAreToldAndBothCanBeTriedAgain() {
        String phone = "13900370004";
        Activity login = launch(null);
        click(prompt().findViewById(R.id.tv_agree));
        type(login, R.id.et_phone, phone);
        server.down("/api/Mine/SendCode");
        click(login.findViewById(R.id.btn_send));
        TextView count = login.findViewById(R.id.tv_count);
        waitFor(count::isShown); // the resend text, as the send failed
        assertEquals("重新发送", count.getText().toString());
        assertEquals("网络异常，请稍后重试", lastToast());
        // With Login now failing, the resend below expects SendCode to answer again.
        server.down("/api/Mine/Login");
        click(count);
        waitFor(() -> server.lastCode(phone) != null && count.getText().toString().matches("\\d+S"));

        type(login, R.id.et_code, server.lastCode(phone));
        // Counts toasts from here, so exactly one toast must come from the failed login.
        int toasts = ShadowToast.shownToastCount();
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("网络异常，请稍后重试", lastToast());
        assertFalse(login.isFinishing());
        // With the server working again, the same code logs in on a second tap.
        server.down(null);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void emptyPhoneUntickedBoxAndEmptyCodeEachToastAndSendNothing() {
        String phone = "13900370003";
        Activity login = launch(null);
        // Disagreeing leaves the agreement box unticked.
        click(prompt().findViewById(R.id.tv_disagree));
        click(login.findViewById(R.id.btn_send));
        // The phone check comes before the agreement check.
        assertEquals("请先输入手机号!", lastToast());
        type(login, R.id.et_phone, phone);
        click(login.findViewById(R.id.btn_send));
        assertEquals("请先同意隐私协议!", lastToast());
        settle();
        // Neither refused send reached the server.
        assertNull(server.lastCode(phone));
        assertTrue(login.findViewById(R.id.btn_send).isShown());

        // Ticking the box lets the send go out, so the empty-code check below is reached with a
        // code issued.
        click(login.findViewById(R.id.checkbox));
        click(login.findViewById(R.id.btn_send));
        waitFor(() -> server.lastCode(phone) != null);
        click(login.findViewById(R.id.btn_login));
        assertEquals("请先输入验证码!", lastToast());
        // the loading dialog shows only when the Login request goes out
        assertNull(ShadowDialog.getLatestDialog());
        assertNoScreenStarted(login);
    }

    @Test
    public void privacyPromptAgreeTicksTheBoxAndIsNotAskedAgain() {
        Activity login = launch(null);
        // Kept so the test can later check that a new start showed no new popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        click(prompt().findViewById(R.id.tv_agree));
        assertFalse(popup.isShowing());
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
        assertEquals("1", prefs().getString("isAgree", ""));
        // a later start of the login screen does not ask again
        start(new Intent(app(), LoginActivity.class));
        // The latest popup is still the same object, so the second start did not ask again.
        assertTrue(shadowOf(app()).getLatestPopupWindow() == popup);
    }

    @Test
    public void privacyPromptDisagreeClearsTheBoxAndItsLinksOpenTheAgreements() throws IOException {
        Activity login = launch(null);
        View prompt = prompt();
        TextView content = prompt.findViewById(R.id.tv_privateContent);
        // The prompt text carries two clickable spans: the first opens the agreement, the second
        // the privacy policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertOpens(login, AGREEMENT);
        links[1].onClick(content);
        assertOpens(login, PRIVACY);

        // The box is ticked first, so the assertion shows that disagreeing clears it.
        click(login.findViewById(R.id.checkbox));
        click(prompt.findViewById(R.id.tv_disagree));
        assertFalse(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
        // The choice is stored as "0", where agreeing stores "1".
        assertEquals("0", prefs().getString("isAgree", ""));
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void agreementLinksOnTheScreenOpenTheirPages() throws IOException {
        Activity login = launch(null);
        click(prompt().findViewById(R.id.tv_agree));
        click(login.findViewById(R.id.tv_service));
        assertOpens(login, AGREEMENT);
        click(login.findViewById(R.id.tv_private));
        assertOpens(login, PRIVACY);
    }

    /** The privacy prompt, which must be showing. */
    private View prompt() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Fails the test unless the latest popup is showing.
        assertTrue("privacy prompt not shown", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    /** Splash's permission request stays on the started list; no screen of the app may follow it. */
    private void assertNoScreenStarted(Activity from) {
        Intent top = shadowOf(from).peekNextStartedActivity();
        // The queued intent must be absent or have no component, such as the permission request.
        assertTrue("started " + top, top == null || top.getComponent() == null);
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences("OrangeBird", Context.MODE_PRIVATE);
    }

    /** The agreement opens in a WebView given the stand-in's address for it, which serves that page. */
    private void assertOpens(Activity from, String url) throws IOException {
        Activity web = next(from);
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals(url, web.getIntent().getStringExtra("Url"));
        String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL is the server base URL plus the agreement address's path.
        assertEquals(server.baseUrl() + url.substring("https://service.example/".length()), loaded);
        // Fetches the page from the server and checks that it carries the title of the expected
        // document.
        String page = new String(new URL(loaded).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(url.equals(AGREEMENT) ? "用户协议" : "隐私政策"));
    }
}
