/*
 * Checks the start of someone who has already seen the first-run guide but has no stored login:
 * the guide flag is written to shared preferences, then the launcher intent runs through Screens
 * against the test server and must settle on LoginActivity.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import cn.garvitix.supercet.activity.LoadingActivity;
import cn.garvitix.supercet.activity.LoginActivity;
import cn.garvitix.supercet.activity.NavigaActivity;
import cn.garvitix.supercet.utils.FileUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoStoredPersonTheStartReachesLogin() throws Exception {
        Screens.useServer();
        FileUtil.addSharedPreferencesMsg(RuntimeEnvironment.getApplication(), NavigaActivity.KEY, "1"); // guide seen
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        // run follows the chain of activities the launcher starts and returns the one it settles
        // on, waiting up to 3000 ms; no user is stored here, so LoadingActivity has nobody to log
        // in.
        assertEquals(LoginActivity.class, new Screens(false).run(launcher, 3000).getClass());
    }
}
