package cn.garvitix.supercet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import cn.garvitix.supercet.activity.LoadingActivity;
import cn.garvitix.supercet.activity.NavigaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: "Start"): runs the launcher, LoadingActivity, and prints
 * each screen, dialog and toast that it reaches; on the first-run guide it pages to the end and taps OK,
 * as a person does. With -Dscreen=NAME (an activity of cn.garvitix.supercet.activity) the start is that
 * of a person who logged in before (-Duser, -Dpassword), and then opens that screen with -DsubjectId.
 * Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Screens.useServer();
        String screen = System.getProperty("screen");
        if (screen != null) {
            Screens.store(System.getProperty("user", "student"), System.getProperty("password", "secret1"));
        }
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        Screens screens = new Screens(true);
        long quiet = Long.getLong("quiet", 5000);
        Activity a = screens.run(launcher, quiet);
        if (a instanceof NavigaActivity) {
            ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            Screens.find(pager, R.id.naviga_bnt_ok, true).performClick();
            screens.follow(quiet);
        }
        if (screen != null) {
            Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.garvitix.supercet.activity." + screen);
            Activity s = screens.run(open.putExtra("subjectId", System.getProperty("subjectId", "1")), quiet);
            System.out.println("== " + screen + " when quiet:" + Screens.texts(s.getWindow().getDecorView()));
        }
    }
}
