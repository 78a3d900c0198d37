package com.example.orangebird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): mvn test -Dtest=StartApp [-Dstart.mobile=PHONE]. Launches the app,
 * grants Splash's permission request, lets 2 s pass, prints the texts of the screen that shows
 * and writes a PNG of it to target/screens/. With start.mobile, that user is logged in first.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws IOException {
        Activity screen = launch(System.getProperty("start.mobile"));
        settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View shown = popup != null && popup.isShowing() ? popup.getContentView() : null;
        for (String text : texts(root)) {
            System.out.println(text);
        }
        if (shown != null) {
            System.out.println("-- popup --");
            texts(shown).forEach(System.out::println);
        }
        File png = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (shown != null) {
            canvas.drawColor(0x80000000);
            canvas.translate(0, (root.getHeight() - shown.getHeight()) / 2f);
            shown.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
