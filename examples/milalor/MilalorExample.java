package milalor;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milalor.mobile.sdk.MilalorSdk;
import com.milalor.mobile.sdk.MilalorSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import collector.CollectorServer;

/**
 * The host app's part: an Activity initializes the SDK with the local collector's address, is
 * touched, begins tracking, sets a user id and key values, reports its lifecycle, ends tracking,
 * and prints what the collector received.
 */
@RunWith(RobolectricTestRunner.class)
public class MilalorExample {

    @Test
    public void run() throws Exception {
        try (CollectorServer collector = CollectorServer.start()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MilalorSdk.initialize(activity, MilalorSettings.newBuilder("example-token", MilalorSettings.MilalorFlavor.DEVELOPMENT)
                    .withEndpoint(collector.url()));

            MilalorSdk.beginTracking("checkout");
            MilalorSdk.setUserId("user-42");
            MilalorSdk.setKeyValues("level", "3");
            settle();

            // A swipe of 60 moves: more touches than the 50 that split a tracking segment.
            View decor = activity.getWindow().getDecorView();
            long down = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
            for (int i = 1; i <= 60; i++) {
                SystemClock.sleep(10);
                decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10f + i, 20f + 2 * i, 0));
            }
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 70f, 140f, 0));

            MilalorSdk.onPause();
            MilalorSdk.onResume();
            MilalorSdk.onStop();
            settle();

            // 1 s later the touch check sends the TOUCH segment; 15 s later the tracking check splits.
            SystemClock.sleep(1000);
            settle();
            SystemClock.sleep(15000);
            settle();
            MilalorSdk.endTracking();
            settle();

            List<JSONObject> segments = collector.await(4, 10000);
            for (JSONObject segment : segments) {
                JSONObject payload = segment.getJSONObject("payload");
                System.out.println("segment " + segment.opt("seg_name") + " seg_count=" + segment.get("seg_count")
                        + " cnt_motion=" + segment.get("cnt_motion") + " user_id=" + payload.opt("user_id")
                        + " label=" + payload.opt("label") + " key_values=" + payload.get("key_values")
                        + " lifecycle=" + payload.get("lifecycle"));
                System.out.println("  touch " + payload.get("touch"));
            }
        }
    }

    /**
     * Lets the SDK's threads (segments, network) finish what is due by the fake clock, as time would
     * on a device.
     */
    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }
}
