/*
 * Robolectric tests that drive the app's start, login, registration, session, person-centre and
 * update flows end to end from the launcher, against the Server returned by Screens.useServer.
 * Each test follows activity launches through Screens. It polls with waitFor until background
 * server calls have produced a screen, toast or dialog, then asserts on views, the stored person,
 * the cache and InfoApp's static fields. setUp clears static URL and user state and marks the
 * guide as seen. tearDown waits for worker threads, then resets the server's version, failure
 * counter and base URL, so one test's changes do not reach the next.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.garvitix.supercet.Screens.store;
import static cn.garvitix.supercet.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.garvitix.supercet.activity.HtmlActivity;
import cn.garvitix.supercet.activity.LoadingActivity;
import cn.garvitix.supercet.activity.LoginActivity;
import cn.garvitix.supercet.activity.MainActivity;
import cn.garvitix.supercet.activity.NavigaActivity;
import cn.garvitix.supercet.activity.PerfectActivity;
import cn.garvitix.supercet.activity.PersonActivity;
import cn.garvitix.supercet.activity.PersonInfoActivity;
import cn.garvitix.supercet.activity.RegisterActivity;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.db.PersonDB;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.UrlUtils;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.wanxue.encryption.SessionKey;
import java.io.File;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Server;

/** J1-J8 of shared/JOBS.md (start and account), run from LoadingActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Tests change its published version, failNext counter and expired sessions; tearDown puts the
     * version and counter back.
     */
    Server server;
    /**
     * Replaced by each start(), so after a second start it tracks only that run's screens; j1
     * relies on this when it reads reached.get(0).
     */
    Screens screens;

    @Before
    public void setUp() throws Exception {
        server = Screens.useServer();
        // Static fields keep their values between tests in the same JVM, so the URL table and the
        // user are cleared before each test.
        UrlUtils.urls = null;
        InfoApp.USER = null;
        // j8 writes the downloaded APK under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks the guide as seen with "1", so start() lands on login or main;
        // j1FirstRunGoesThroughTheGuide deletes this to see the guide.
        FileUtil.addSharedPreferencesMsg(app(), NavigaActivity.KEY, "1");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits before resetting, so a late server call does not run against the next test's
        // settings.
        settle();
        // j1StartBranches calls tearDown midway, and these resets also undo its unreachable base
        // URL.
        server.publishVersion("1.0", false);
        server.failNext.set(0);
        UrlUtils.BASEURL = server.base();
        UrlUtils.urls = null;
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the launcher until it has opened the next screen or shown a dialog. */
    Activity start() throws Exception {
        screens = new Screens(false);
        Activity a = screens.run(new Intent(app(), LoadingActivity.class), 100);
        long end = System.currentTimeMillis() + 20000;
        // LoadingActivity stays in front while it shows an update dialog, so a showing dialog also
        // ends the wait; after 20 seconds the assert fails the test.
        while (a instanceof LoadingActivity && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
            assertTrue("still starting", System.currentTimeMillis() < end);
            a = screens.follow(100);
        }
        return a;
    }

    /** Follows the app until it opens a screen of the given class (after a server call). */
    Activity reach(Class<? extends Activity> screen) throws InterruptedException {
        // Gives the app 20 seconds to reach the wanted screen, fetching the newest screen on each
        // pass.
        long end = System.currentTimeMillis() + 20000;
        Activity a = screens.follow(100);
        while (a.getClass() != screen) {
            assertTrue("no " + screen.getSimpleName() + ", still " + a, System.currentTimeMillis() < end);
            a = screens.follow(100);
        }
        return a;
    }

    /** Waits until the app's own worker threads (server calls) have ended. */
    static void settle() throws InterruptedException {
        // Threads are matched by class name, so only Thread subclasses declared in the app's
        // package count; a plain java.lang.Thread running app code is not seen.
        waitFor("the worker threads", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith("cn.garvitix.supercet.")));
    }

    /** Clicks and waits for the toast that the click leads to. */
    static String clickForToast(View v) throws InterruptedException {
        // Reset first, so that a toast from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first slot's title, once the main screen has filled it. */
    static String slotTitle(Activity main) throws InterruptedException {
        TextView title = (TextView) main.findViewById(R.id.main_ll_one).findViewById(R.id.main_tv_title);
        // The title is filled only after a server or cache load, so it is polled until it is
        // non-empty.
        waitFor("the first slot", () -> title.getText().length() > 0);
        return title.getText().toString();
    }


    // J1: a stored person is logged in again -> MainActivity; the splash image is kept and shown on the next start.
    @Test
    public void j1StoredPersonReachesMainAndTheSplashIsKept() throws Exception {
        // Stores a person as if from an earlier login, so start() takes the automatic login path.
        store("student", "secret1");
        Activity main = start();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(InfoApp.USER.getIsOnline());
        assertEquals("AppBase", InfoApp.USER.getProduceVersion());
        assertEquals("student", new CacheUtils<Person>().getCacheOne("person").getUsername());
        // The splash image is saved only after the main screen opens, and its path is kept in
        // shared preferences under LoadingActivity.LOADING.
        waitFor("the splash image", () -> FileUtil.getSharedPreferencesMsg(app(), LoadingActivity.LOADING) != null);
        assertTrue(new File(FileUtil.getSharedPreferencesMsg(app(), LoadingActivity.LOADING)).length() > 0);
        start();
        // reached.get(0) is the first screen of the second run, the launcher, whose background
        // must now be the saved bitmap.
        assertTrue(screens.reached.get(0).findViewById(R.id.main_rl_loading).getBackground() instanceof BitmapDrawable);
    }

    // J1: login refused -> LoginActivity; server unreachable -> MainActivity offline, from the cache; deprecated -> forced dialog.
    @Test
    public void j1StartBranches() throws Exception {
        store("student", "secret1");
        String title = slotTitle(start());

        // Port 1 on the loopback address refuses connections, so this start takes the offline
        // path.
        UrlUtils.BASEURL = "http://127.0.0.1:1/";
        UrlUtils.urls = null;
        Activity offline = start();
        assertEquals(MainActivity.class, offline.getClass());
        assertFalse(InfoApp.USER.getIsOnline());
        assertEquals(title, slotTitle(offline));
        // Restores the server URL for the remaining branches.
        tearDown();

        // A stored person with the wrong password is refused and sent to the login screen.
        store("student", "wrong");
        assertEquals(LoginActivity.class, start().getClass());

        // Publishing 9.0 with true gives the forced dialog checked below; USER is cleared so that
        // assertNull shows the start did not log in.
        server.publishVersion("9.0", true);
        store("student", "secret1");
        InfoApp.USER = null;
        Activity loading = start();
        assertEquals(LoadingActivity.class, loading.getClass());
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        TextView out = (TextView) forced.findViewById(R.id.version_later);
        assertEquals(app().getString(R.string.out), out.getText().toString());
        assertNull(InfoApp.USER);
        out.performClick();
        // The button labelled R.string.out finishes the launcher.
        assertTrue(loading.isFinishing());
    }

    // J1: the first start shows the guide, whose last page goes on to the screen that the start chose.
    @Test
    public void j1FirstRunGoesThroughTheGuide() throws Exception {
        FileUtil.delSharedPreferencesMsg(app(), NavigaActivity.KEY);
        Activity guide = start();
        assertEquals(NavigaActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Jumps to the third guide page without animation; idling the main looper lets the pager
        // lay that page out, so its button can be found.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.find(pager, R.id.naviga_bnt_ok, true).performClick();
        assertEquals(LoginActivity.class, screens.follow(100).getClass());
        // The guide stores "1" when it is left, so the next start skips it.
        assertEquals("1", FileUtil.getSharedPreferencesMsg(app(), NavigaActivity.KEY));
        assertEquals(LoginActivity.class, start().getClass());
    }

    // J2: log in from the login screen; the person is stored and cached. Then its checks.
    @Test
    public void j2LogIn() throws Exception {
        Activity login = start();
        View button = login.findViewById(R.id.login_main_bnt_login);
        // The checks come one at a time: an empty username first, then an empty password, then the
        // server's refusal.
        assertEquals(app().getString(R.string.hint_username_not_null), clickForToast(button));
        type(login, R.id.login_username, "student");
        assertEquals(app().getString(R.string.hint_password_not_null), clickForToast(button));
        type(login, R.id.login_password, "nope");
        assertEquals("用户名或密码错误", clickForToast(button));
        // A refused login stores nothing.
        assertNull(PersonDB.getPerson(app()));

        type(login, R.id.login_password, "secret1");
        button.performClick();
        reach(MainActivity.class);
        Person stored = PersonDB.getPerson(app());
        assertEquals("student", stored.getUsername());
        // The password is stored encrypted, and SessionKey.decrypt must give back what was typed.
        assertEquals("secret1", SessionKey.decrypt(stored.getPassword()));
        assertEquals("student", new CacheUtils<Person>().getCacheOne("person").getUsername());
    }

    // J3 + J4: register in two steps (grade and region picked from the server's lists, SMS code), then log in.
    @Test
    public void j3j4Register() throws Exception {
        Activity login = start();
        login.findViewById(R.id.login_main_tv_register).performClick();
        Activity register = screens.follow(100);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.register_username, "reader_1");
        type(register, R.id.register_password, "pw123");
        type(register, R.id.register_repassword, "pw123");
        ((CheckBox) register.findViewById(R.id.register_checkBox)).setChecked(true);
        register.findViewById(R.id.login_main_bnt_register).performClick();
        Activity perfect = reach(PerfectActivity.class);

        // Items are zero-based: item 1 of the grade list ends up as grade ID "2", and item 2 of
        // the region list as region ID "3", which the last asserts check.
        pick(perfect, R.id.perfect_bn_year, 1);
        pick(perfect, R.id.perfect_bn_area, 2);
        assertEquals("大二", ((TextView) perfect.findViewById(R.id.perfect_sp_year)).getText().toString());
        type(perfect, R.id.perfect_et_phone, "13912345678");
        assertEquals(app().getString(R.string.hint_phone_sender),
                clickForToast(perfect.findViewById(R.id.perfect_bnt_senderCode)));
        // The code is read from what the server recorded for this phone number, so the test need
        // not know it in advance.
        type(perfect, R.id.perfect_et_code, server.sms.get("13912345678"));
        perfect.findViewById(R.id.perfect_bnt_oks).performClick();
        Activity back = reach(LoginActivity.class);
        assertEquals("reader_1", ((TextView) back.findViewById(R.id.login_username)).getText().toString());
        assertEquals(app().getString(R.string.hint_register_success), ShadowToast.getTextOfLatestToast());
        // Success finishes all three screens and opens a fresh login screen with the new name
        // filled in.
        assertTrue(register.isFinishing() && perfect.isFinishing() && login.isFinishing());

        type(back, R.id.login_password, "pw123");
        back.findViewById(R.id.login_main_bnt_login).performClick();
        reach(MainActivity.class);
        assertEquals("13912345678", InfoApp.USER.getPhone());
        assertEquals("2", InfoApp.USER.getGradeID());
        assertEquals("3", InfoApp.USER.getRegionID());
    }

    static void pick(Activity perfect, int button, int item) throws InterruptedException {
        // Until the lists arrive a click opens no dialog, so the click itself is retried on each
        // poll.
        waitFor("the grade and region lists", () -> { // the lists arrive from the server after the screen opens
            perfect.findViewById(button).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // clickOnItem selects by zero-based position, and idling runs the resulting main-thread
        // work so the screen shows the choice.
        shadowOf(d).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J3: the checks of the first step, in the order the code makes them; a taken name is refused by the server.
    @Test
    public void j3RegisterChecks() throws Exception {
        start().findViewById(R.id.login_main_tv_register).performClick();
        Activity register = screens.follow(100);
        View button = register.findViewById(R.id.login_main_bnt_register);
        assertEquals(app().getString(R.string.hint_username_not_null), clickForToast(button));
        // Each value passes every check before the one under test, so each toast comes from the
        // next check in order.
        type(register, R.id.register_username, "abc");
        assertEquals(app().getString(R.string.hint_username_length), clickForToast(button));
        type(register, R.id.register_username, "ab cd");
        assertEquals(app().getString(R.string.hint_username_gist), clickForToast(button));
        type(register, R.id.register_username, "student");
        assertEquals(app().getString(R.string.hint_password_not_null), clickForToast(button));
        type(register, R.id.register_password, "pw1");
        type(register, R.id.register_repassword, "pw2");
        assertEquals(app().getString(R.string.hint_two_password_no_like), clickForToast(button));
        type(register, R.id.register_repassword, "pw1");
        assertEquals(app().getString(R.string.hint_agreement), clickForToast(button));
        ((CheckBox) register.findViewById(R.id.register_checkBox)).setChecked(true);
        // Only when every local check passes does the request reach the server, which answers that
        // the name is taken.
        assertEquals("用户名已存在", clickForToast(button));
        // A refusal keeps the register screen open.
        assertEquals(RegisterActivity.class, screens.follow(100).getClass());
    }

    // J4: the checks of the second step: phone rule, a code must be fetched and typed, and it must be the sent one,
    // also when an SMS fills it in; the SMS receiver listens while the screen is started, once.
    @Test
    public void j4PerfectChecks() throws Exception {
        Person p = new Person();
        p.setUsername("reader_2");
        p.setPassword("pw");
        // Built directly with a Person extra, skipping the first step; setup takes the screen
        // through create, start and resume.
        ActivityController<PerfectActivity> screen = Robolectric.buildActivity(PerfectActivity.class,
                new Intent(app(), PerfectActivity.class).putExtra("person", p)).setup();
        Activity perfect = screen.get();
        View ok = perfect.findViewById(R.id.perfect_bnt_oks);
        assertEquals(app().getString(R.string.hint_phone_no_null), clickForToast(ok));
        // 12912345678 is refused by the phone rule, while 15912345678 passes it.
        type(perfect, R.id.perfect_et_phone, "12912345678");
        assertEquals(app().getString(R.string.hint_phone_no), clickForToast(ok));
        type(perfect, R.id.perfect_et_phone, "15912345678");
        assertEquals(app().getString(R.string.hint_phoneCode_no_null), clickForToast(ok));
        type(perfect, R.id.perfect_et_code, "0000");
        // A typed code before any code has been requested gets its own message.
        assertEquals(app().getString(R.string.hint_no_getPhoneCode), clickForToast(ok));
        clickForToast(perfect.findViewById(R.id.perfect_bnt_senderCode));
        String sent = server.sms.get("15912345678");
        // Picks whichever of "0000" and "0001" differs from the sent code: if "0000" was sent,
        // "0001" is typed, so the typed code is always wrong.
        type(perfect, R.id.perfect_et_code, sent.equals("0000") ? "0001" : "0000");
        assertEquals(app().getString(R.string.hint_phone_code_novalidata), clickForToast(ok));

        // A message with no code in it must not leave a dialog showing.
        sms("10690000000000001", "【示范培训】欢迎使用");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String earlier = sent.equals("1234") ? "4321" : "1234"; // the code of an earlier request
        // An SMS carrying a code fills the field even when that code was not the one just sent,
        // and the check then refuses it like a typed code.
        sms("10690000000000001", "【示范培训】您的短信验证码为" + earlier + "，两分钟内有效");
        assertEquals(earlier, ((TextView) perfect.findViewById(R.id.perfect_et_code)).getText().toString());
        assertEquals(app().getString(R.string.hint_phone_code_novalidata), clickForToast(ok));
        screen.stop();
        // Stopping unregisters the receiver and starting registers it again exactly once, so
        // receivers do not pile up.
        assertEquals(0, smsReceivers());
        screen.start();
        assertEquals(1, smsReceivers());
    }

    /** Delivers an SMS as the phone would broadcast it, as a GSM PDU with a UCS-2 body. */
    static void sms(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(4); // SMS-DELIVER
        // This length is the count of digits, not of bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F. For example, "10690000000000001" has 17 digits, so F is appended; the first pair "10"
        // becomes 0x01 and the last pair "1F" becomes 0xF1.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(8); // UCS-2
        for (int b : new int[] {0x42, 0x10, 0x10, 0, 0, 0, 0}) { // sent 2024-01-01 00:00:00
            pdu.write(b);
        }
        // UTF-16BE gives two bytes per character, and the single length byte counts those bytes,
        // so a body fits only up to 127 characters.
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // The PDU goes in the "pdus" extra as a one-element array, and idling the main looper
        // delivers the broadcast before the method returns.
        app().sendBroadcast(new Intent(PerfectActivity.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu.toByteArray()}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long smsReceivers() {
        // Counts every registered receiver whose filter has the SMS action, whatever its class.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(PerfectActivity.SMS_RECEIVED_ACTION)).count();
    }

    // J5: inner requests carry the session's sig; VALIDATA logs in again and repeats the request;
    // APPLICATIONERROR is retried (three answers in all); the cached person stands in for a lost InfoApp.USER;
    // with no person at all, VALIDATA is the answer.
    @Test
    public void j5Session() throws Exception {
        store("student", "secret1");
        assertEquals(MainActivity.class, start().getClass());
        settle();
        // The session key after login, compared later to show that a new login happened.
        String key = InfoApp.key;

        // After expiry the next request gets VALIDATA, which the app answers by logging in again
        // with a new key.
        server.expireSession("student");
        assertEquals(ResponseCode.SUCCESS.getCode(), contents().getCode());
        assertNotEquals(key, InfoApp.key);

        // failNext makes the server answer APPLICATIONERROR that many times: two failures still
        // end in success on the third answer, while three use up every answer.
        server.failNext.set(2);
        assertEquals(ResponseCode.SUCCESS.getCode(), contents().getCode());
        server.failNext.set(3);
        assertEquals(ResponseCode.APPLICATIONERROR.getCode(), contents().getCode());

        // With USER gone, the new login takes the person from the cache and puts it back in USER.
        InfoApp.USER = null;
        server.expireSession("student");
        assertFalse(contents().getInfos().isEmpty());
        assertEquals("student", InfoApp.USER.getUsername());

        InfoApp.USER = null;
        // With neither USER nor a cached person, no new login is possible.
        CacheUtils.deleteAllCache();
        assertEquals(ResponseCode.VALIDATA.getCode(), contents().getCode());
    }

    static cn.garvitix.supercet.bean.Result<Content> contents() throws Exception {
        // A single LEARNSORT list request made on the test thread; its result code shows how the
        // session handling ended.
        return Content.getSimple(null, UrlUtils.LEARNSORT, null, "1", "5");
    }

    // J6 + J7: the person centre from the main screen: name, the history that opening two items made, reopen, about, log out.
    @Test
    public void j6j7PersonCentre() throws Exception {
        store("student", "secret1");
        Activity main = start();
        java.util.List<Content> four = contents().getInfos();
        // Index 3 is the HTML item; one byte at its cache path lets it open from the local file.
        File zip = DownLoadFile.Instance(four.get(3)).getCacheFile(); // 四级真题解析, downloaded
        zip.getParentFile().mkdirs();
        java.nio.file.Files.write(zip.toPath(), new byte[] {1});
        HtmlActivity.startSlef(main, four.get(3), InfoApp.USER);
        FBReader.startSlef(main, four.get(0), InfoApp.USER, null, 0); // 四级阅读精选, not read yet
        // Drops the launches that the two openings queued, so getNextStartedActivity below sees
        // only the reopen.
        shadowOf(app()).clearNextStartedActivities();
        main.findViewById(R.id.person_iv).performClick();
        Activity person = screens.follow(100);
        assertEquals(PersonActivity.class, person.getClass());
        assertEquals("student", ((TextView) person.findViewById(R.id.person_tv_personName)).getText().toString());
        android.widget.ListView history = (android.widget.ListView) person.findViewById(R.id.person_gv_histoty);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            rows.add(Screens.texts(row.findViewById(R.id.person_tv_book_name)) + Screens.texts(row.findViewById(R.id.person_tv_book_percent)));
        }
        // Each opened item leaves one history row, and a row's text joins the name and percent
        // texts.
        assertEquals(2, rows.size());
        // The HTML row's position is looked up rather than assumed, and the other row is then 1 -
        // html.
        int html = rows.indexOf(" [四级真题解析]");
        assertTrue(rows.toString(), html >= 0);
        assertEquals(" [四级阅读精选] [完成0%]", rows.get(1 - html));
        shadowOf(history).performItemClick(html);
        Intent reopen = shadowOf(app()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), reopen.getComponent().getClassName());
        // Reopening goes straight to html1/index.htm inside the downloaded file's folder.
        assertEquals(new File(zip.getParentFile(), "html1/index.htm").getPath(), reopen.getStringExtra("url"));

        person.findViewById(R.id.person_iv_info).performClick();
        Activity about = screens.follow(100);
        assertEquals(PersonInfoActivity.class, about.getClass());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.info_version)).getText().toString());

        person.findViewById(R.id.person_tv_logout).performClick();
        // Logging out first asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure_imgbtn).performClick();
        assertEquals(LoginActivity.class, screens.follow(100).getClass());
        assertNull(PersonDB.getPerson(app()));
        assertNull(InfoApp.USER);
        // Confirming clears the stored and in-memory person and finishes the screens behind it.
        assertTrue(main.isFinishing() && person.isFinishing());
    }

    // J8: the update dialog downloads the APK with progress; an APK that is not the app's own is refused;
    // a person logged in at the start gets the offer on the main screen.
    @Test
    public void j8UpdateRefusesAForeignApk() throws Exception {
        // Publishing 2.0 with false gives an offer rather than a forced dialog, as the later
        // button below shows.
        server.publishVersion("2.0", false);
        start();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.checked_app) + "2.0",
                ((TextView) update.findViewById(R.id.version_title)).getText().toString());
        // The download runs to the end before the refusal: the bar and its text read full, and the
        // file's length equals the bar's max.
        assertEquals(app().getString(R.string.hint_down_error), clickForToast(update.findViewById(R.id.version_now)));
        ProgressBar bar = (ProgressBar) update.findViewById(R.id.pgb);
        assertEquals("100%", ((TextView) update.findViewById(R.id.down_tv)).getText().toString());
        assertEquals(bar.getMax(), bar.getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "WXReader.apk");
        assertEquals(bar.getMax(), apk.length());
        assertFalse(update.isShowing());
        // No install screen is launched for the refused file.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A stored person now reaches the main screen, and the offer shows there.
        store("student", "secret1");
        Activity main = start();
        assertEquals(MainActivity.class, main.getClass());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app().getString(R.string.later), ((TextView) offer.findViewById(R.id.version_later)).getText().toString());
        offer.findViewById(R.id.version_later).performClick();
        // The later button closes only the dialog; the main screen stays open.
        assertFalse(offer.isShowing() || main.isFinishing());
    }
}
