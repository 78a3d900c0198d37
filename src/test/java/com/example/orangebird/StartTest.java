/*
 * Checks where the start lands: with no user, the login screen with its send button showing; with
 * the seeded user, the main screen with the home tab checked, whose content must come to show the
 * text "江汉区".
 */
package com.example.orangebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.example.orangebird.activity.LoginActivity;
import com.example.orangebird.activity.MainActivity;

import org.junit.Test;

/** The start: Splash asks for permissions, then after 2 s opens login or, with a token, main. */
public class StartTest extends AppTest {
    @Test
    public void withoutTokenTheLoginScreenShows() {
        Activity screen = launch(null);
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.btn_send).isShown());
    }

    @Test
    public void withTokenTheMainScreenShowsOnItsHomeTab() {
        Activity screen = launch(SEEDED_USER);
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_home)).isChecked());
        // The home tab's data arrives asynchronously, so its text is polled for rather than
        // asserted at once.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("江汉区"));
    }
}
