package com.dradevik.minebuilderformcpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app as a phone's launcher does, with Robolectric as the host and the server
 * stand-in as the app's server; waits for the visible cards' thumbnails, saves the screen to
 * target/screen.png and prints the tab titles.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer server = Host.startServer(10);
        try {
            Host.online(true);
            Activity activity = Host.launch();
            int page = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
            Host.waitFor(() -> Host.cardsLoaded(Host.grid(activity, page)));
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Glide fades each thumbnail in from the placeholder: the first draw starts the fade.
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TabLayout tabs = activity.findViewById(R.id.tabs);
            System.out.println(activity.getClass().getSimpleName() + " is up; screen saved to target/screen.png");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
            }
        } finally {
            server.stop();
        }
    }
}
