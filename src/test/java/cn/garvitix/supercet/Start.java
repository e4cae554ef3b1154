package cn.garvitix.supercet;

import android.content.Intent;
import cn.garvitix.supercet.activity.LoadingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: "Start"): runs the launcher, LoadingActivity, and prints
 * each screen, dialog and toast that it reaches. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Screens.useServer();
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        new Screens(true).run(launcher, Long.getLong("quiet", 5000));
    }
}
