/*
 * Builds MainActivity with eleven sample packages installed and prints one line per category tile:
 * its name, five grade marks and five icon marks. It then runs by hand each service the app asked
 * to start, lets the main looper run one more second, and saves the drawn window as a PNG.
 */
package com.teltator.up;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

// The program's start, kept out of the normal test run: it starts the API replacement, then does
// the host's part under Robolectric and prints the main screen's tiles and a screenshot.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat", "org.sample.mail", "org.sample.talk",
                "org.sample.friends", "org.sample.music", "org.sample.video", "org.sample.shop",
                "org.sample.news", "org.sample.puzzle", "org.sample.cards", "org.sample.torch");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < AppConfig.cateLayoutIds.length; i++) {
            // Waits, pumping the main looper, until the tile holds its cate_text view, and fails
            // the run after about 15 s.
            View tile = MainActivityTest.tile(activity, i);
            StringBuilder line = new StringBuilder(((TextView) tile.findViewById(R.id.cate_text)).getText());
            line.append(", grade ");
            for (int id : new int[] { R.id.cate_grade1, R.id.cate_grade2, R.id.cate_grade3,
                    R.id.cate_grade4, R.id.cate_grade5 }) {
                // '*' unless the grade view's background came from grade_none, so three filled
                // views then two empty ones print ***--.
                line.append(MainActivityTest.background(tile.findViewById(id)) == R.drawable.grade_none ? '-' : '*');
            }
            line.append(", icons ");
            for (int id : new int[] { R.id.cate_img, R.id.cate_img1, R.id.cate_img2, R.id.cate_img3,
                    R.id.cate_img4 }) {
                line.append(((ImageView) tile.findViewById(id)).getDrawable() == null ? '.' : '#');
            }
            System.out.println("tile " + (i + 1) + ": " + line);
        }
        // Robolectric only queues startService intents, so each one is built and started here
        // until the queue is empty, including any intents queued by the services run.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
            System.out.println("service started: " + service.getSimpleName());
        }
        // Advances the main looper's clock by one second and runs what falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // At xhdpi (2x) a 360 by 640 dp screen is 720 by 1280 px; a decor view not yet laid out,
        // with size 0, would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
