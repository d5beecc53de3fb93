package com.teltator.up;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.time.Duration;

// The program's start, kept out of the normal test run: the host's part under Robolectric. It
// starts the API replacement, installs a few apps of its catalogue, builds and resumes
// MainActivity, starts the services it asked for, lets its threads and the main looper run, then
// prints the tiles and writes target/main-screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static final int[] grades = { R.id.cate_grade1, R.id.cate_grade2, R.id.cate_grade3,
            R.id.cate_grade4, R.id.cate_grade5 };
    private static final int[] icons = { R.id.cate_img, R.id.cate_img1, R.id.cate_img2,
            R.id.cate_img3, R.id.cate_img4 };

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat", "org.sample.mail", "org.sample.talk",
                "org.sample.friends", "org.sample.music", "org.sample.video", "org.sample.shop",
                "org.sample.news", "org.sample.puzzle", "org.sample.cards", "org.sample.runner",
                "org.sample.torch");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(MainActivityTest.tileFilled(activity, 4));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, 1);
            System.out.println("service started: " + service.getSimpleName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (int i = 0; i < AppConfig.cateLayoutIds.length; i++) {
            View tile = activity.findViewById(AppConfig.cateLayoutIds[i]);
            int grade = 0;
            for (int id : grades) {
                int res = shadowOf(tile.findViewById(id).getBackground()).getCreatedFromResId();
                grade += res == R.drawable.grade_none ? 0 : 1;
            }
            int shown = 0;
            for (int id : icons) {
                shown += ((ImageView) tile.findViewById(id)).getDrawable() == null ? 0 : 1;
            }
            System.out.println("tile " + (i + 1) + ": "
                    + ((TextView) tile.findViewById(R.id.cate_text)).getText() + ", grade "
                    + grade + "/5, " + shown + " app icons");
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/main-screen.png");
    }
}
