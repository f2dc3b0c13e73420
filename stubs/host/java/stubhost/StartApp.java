package stubhost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubserver.WenwenServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device (the host): starts the replacement server, points the app at it, launches
 * the manifest's launcher activity in the manifest's application, lets its start-up run and prints
 * the screen it lands on with its visible texts. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WenwenServer server = WenwenServer.start(0);
        String host = "http://127.0.0.1:" + server.port();
        System.setProperty("wenwen.ROOT", host + "/");
        System.setProperty("wenwen.BASEURL", host + "/api/v1.1.0");
        System.setProperty("wenwen.FileServer", host);
        System.setProperty("wenwen.ENDPOINT", host);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        System.out.println("launched " + screen.getClass().getName());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = start(next);
        }
        System.out.println("landed on " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // let the screen's delayed start-up work run, as the device's clock would
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
