package com.gm.ultraspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.gm.ultraspeed.activity.SplashActivity;
import com.gm.ultraspeed.shadowsocks.ProxyServer;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (run by name: mvn -B test -Dtest=StartApp), with the backend
 * stand-in and ss-server. It does the host's part only: builds SplashActivity, lets its timer
 * fire, follows the activities and services that the app starts, then prints what the main screen
 * shows and saves it to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        ProxyServer.ensureStarted();
        Host host = new Host();
        host.start(SplashActivity.class, null);
        host.run(4000);
        Activity main = host.top;
        System.out.println("Screen:       " + main.getClass().getSimpleName());
        System.out.println("User id:      " + text(main, R.id.userId_TV));
        System.out.println("Remaining:    " + text(main, R.id.remainTime));
        System.out.println("Connect hint: " + text(main, R.id.connect_hint_btn));
        System.out.println("Network:      " + text(main, R.id.netWorkTypeTextView));
        File png = new File("target/start-main.png");
        Host.save(main, png);
        System.out.println("Picture:      " + png.getAbsolutePath());
    }

    private static String text(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "(none)";
    }

    /** The host's part: starts what the app asks for and runs its main looper. */
    public static class Host {
        public Activity top;

        public void start(Class<? extends Activity> cls, Intent intent) {
            top = Robolectric.buildActivity(cls, intent).setup().get();
        }

        /** Runs the main looper for the given time, starting each activity and service asked for. */
        @SuppressWarnings("unchecked")
        public void run(long millis) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null) {
                        start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                    }
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (next.getComponent() == null) {
                        continue;
                    }
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                    Robolectric.buildService(cls, next).create().startCommand(0, 1);
                }
                Thread.sleep(50);
            }
        }

        public static void save(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
