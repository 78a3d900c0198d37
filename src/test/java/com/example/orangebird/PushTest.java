/*
 * Tests the GeTui push path as the stubbed SDK runs it. The first test logs in with a fresh phone
 * and code and checks that PushManager's client id is the same in BaseApplication.cid and on the
 * server's user. The second pushes a JSON payload to that id through PushCloud and checks the
 * notification's title, text, channel and the screen its tap opens.
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.orangebird.activity.SplashActivity;
import com.example.orangebird.utils.BaseApplication;
import com.igexin.sdk.PushCloud;
import com.igexin.sdk.PushManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push: the GeTui client id reaches login; a pushed message becomes a notification. */
public class PushTest extends AppTest {
    @Test
    public void theClientIdIsSentWithTheLogin() {
        String phone = "13900370011";
        Activity login = launch(null);
        // The agreement popup has to be accepted before the login fields take effect.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_agree));
        type(login, R.id.et_phone, phone);
        click(login.findViewById(R.id.btn_send));
        // Waits until the server has recorded a code for the phone, then types that code.
        waitFor(() -> server.lastCode(phone) != null);
        type(login, R.id.et_code, server.lastCode(phone));
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        String cid = PushManager.getInstance().getClientid(app());
        assertTrue(cid != null && !cid.isEmpty());
        assertEquals(cid, BaseApplication.cid);
        synchronized (server.state()) {
            assertEquals(cid, server.state().user(phone).client_id);
        }
    }

    @Test
    public void aPushedMessageShowsAsANotificationThatOpensTheApp() throws Exception {
        launch(SEEDED_USER);
        String payload = "{\"NotifyType\":1,\"Title\":\"新订单提醒\",\"Content\":\"江汉区有新的家电维修订单\"}";
        // Returns true only when the id is this device's, so the app must have stored the live
        // client id.
        assertTrue(PushCloud.push(BaseApplication.cid, payload.getBytes(StandardCharsets.UTF_8)));
        // Runs the posted delivery on the main looper so the app's service can build the
        // notification.
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("新订单提醒", shadowOf(notification).getContentTitle().toString());
        assertEquals("江汉区有新的家电维修订单", shadowOf(notification).getContentText().toString());
        // The notification's channel must have been created with the manager.
        assertTrue(manager.getNotificationChannel(notification.getChannelId()) != null);
        // Sending the content intent must start SplashActivity.
        notification.contentIntent.send();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
