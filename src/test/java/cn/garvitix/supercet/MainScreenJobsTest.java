/*
 * Robolectric tests that start the app from its launcher against a local `Server` and check the
 * main screen's five slots on both tabs, the slot downloads with progress and resume, opened HTML
 * items, the learning list, sharing, back-key handling and updates. `setUp` keeps one temporary
 * external storage for the whole JVM, empties the app folder inside it and resets the static
 * download and user state through `newProcess`. It then points the app at the server and stores a
 * login. `start` walks from `LoadingActivity` to `MainActivity` and builds the
 * `DownLoadingService` that the launch asked for, so a test taps slots only after calling it. Some
 * tests call `newProcess` and `start` again to act out a process restart, or point
 * `UrlUtils.BASEURL` at an unreachable port to reach the cached lists, and they restore the
 * address in `finally`.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.garvitix.supercet.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import cn.garvitix.supercet.activity.HtmlActivity;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.activity.fragment.fragment.MainFragmentForLearn;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.superword.SuperWordMainActivity;
import cn.garvitix.supercet.activity.LearnActivity;
import cn.garvitix.supercet.activity.LoadingActivity;
import cn.garvitix.supercet.activity.VerticalHtmlActivity;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.db.BookInfoBeanDB;
import cn.garvitix.supercet.view.CustomShareDialog;
import cn.garvitix.supercet.activity.MainActivity;
import cn.garvitix.supercet.bean.Type;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.UrlUtils;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadTools;
import java.util.List;
import cn.garvitix.supercet.utils.download.DownLoadingService;
import cn.garvitix.supercet.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.Server;

/** Jobs J9-J15 (main screen, downloads and content), from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * The five slot layouts in screen order; the `slot` or `i` taken by `slotTitle`, `coverPixel`,
     * `bar` and `tap` is an index into this array, so 0 to 4.
     */
    private static final int[] SLOTS = {R.id.main_ll_one, R.id.main_ll_two, R.id.main_ll_three, R.id.main_ll_four, R.id.main_ll_five};
    /** The external storage (the download folders), one for the whole JVM: the download classes keep its paths in statics. */
    private static File ext;
    /**
     * The server that `Screens.useServer` returns; tests hold its file answers through `slowFiles`
     * and read the `Range` header of the last request from `lastRange`.
     */
    private Server server;
    private Context app;
    /**
     * Set only by tests that hold a download halfway; `tearDown` counts it down so a held file
     * answer is let go even when the test fails.
     */
    private CountDownLatch slow;
    /**
     * The service as `start` built it; j15 destroys it the way the system ends a stopped service.
     */
    private org.robolectric.android.controller.ServiceController<DownLoadingService> downloads;

    @Before
    public void setUp() throws Exception {
        // Made once only: the paths of the first test stay in the download classes' statics, so
        // later tests reuse the folder and only empty it.
        if (ext == null) {
            ext = Files.createTempDirectory("sdcard").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // Removes the files, the download record and the downloaded items left by an earlier test,
        // then remakes the download folder that the record is written into.
        delete(new File(ext, "cn.garvitix.supercet"));
        new File(ext, "cn.garvitix.supercet/cache/download").mkdirs();
        // The static state is reset before the server and login are set, so the login stored next
        // is the only user state the app sees.
        newProcess();
        server = Screens.useServer();
        app = RuntimeEnvironment.getApplication();
        Screens.store("student", "secret1");
        cn.garvitix.supercet.utils.FileUtil.addSharedPreferencesMsg(app, "naviga", "1"); // the first-run guide was seen
    }

    @After
    public void tearDown() {
        if (slow != null) {
            slow.countDown();
        }
        server.slowFiles = null;
        ImageLoader.getInstance().destroy();
    }

    /** What a new process of the app starts with: no downloads in memory, no user, the CET-4 tab. */
    private static void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DownLoadTools.class, "mDownLoadFiles")).clear();
        DownLoadTools.getThreadhandlers().clear();
        // A stop flag set by an earlier test (j15 stops the service) would otherwise carry over
        // into this one.
        ReflectionHelpers.setStaticField(DownLoadTools.class, "stopDownLoading", false);
        ReflectionHelpers.setStaticField(cn.garvitix.supercet.utils.file.FileManager.class, "mLoaclFileMap", null);
        InfoApp.USER = null;
        MainActivity.mType = Type.FOUR;
    }

    /**
     * Deletes depth first so each folder is empty when its own `delete` runs; `listFiles` gives
     * null for a plain file or a missing path, which ends the recursion there.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** The launcher, as a person starts the app: LoadingActivity, its service (created as the system would), then the main screen. */
    private Activity start() throws Exception {
        Screens screens = new Screens(false);
        // Runs the launcher with a 500 ms wait; `follow(200)` then returns each further screen
        // that the app starts, until the main screen comes or 20 s pass.
        Activity started = screens.run(new Intent(app, LoadingActivity.class), 500);
        long end = System.currentTimeMillis() + 20000;
        while (!(started instanceof MainActivity) && System.currentTimeMillis() < end) {
            started = screens.follow(200);
        }
        Activity a = started;
        Intent service;
        do { // (the statistics library may ask for services of other apps as well)
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service.getComponent() == null || !service.getComponent().getClassName().equals(DownLoadingService.class.getName()));
        // The service is created from the very intent the app sent and given one start command
        // (flags 0, start id 1), as the system would do.
        downloads = Robolectric.buildService(DownLoadingService.class, service).create().startCommand(0, 1);
        assertEquals(MainActivity.class, a.getClass());
        // A title in the fifth slot means the list has loaded and been bound to all five slots.
        waitFor("the five slots", () -> slotTitle(a, 4).length() > 0);
        return a;
    }

    private static String slotTitle(Activity a, int i) {
        return ((TextView) a.findViewById(SLOTS[i]).findViewById(R.id.main_tv_title)).getText().toString();
    }

    private static int coverPixel(Activity a, int i) {
        Drawable d = ((ImageView) a.findViewById(SLOTS[i]).findViewById(R.id.main_iv)).getDrawable();
        // Reads the pixel at (4, 4) of the cover bitmap; 0 stands for "no bitmap yet", and the
        // tests wait on it before judging the colour.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(4, 4) : 0;
    }

    private static boolean grey(int px) {
        // Compares the blue, green and red bytes and ignores alpha: 0xFF808080 is grey, 0xFF8080FF
        // is not.
        return (px & 0xff) == ((px >> 8) & 0xff) && (px & 0xff) == ((px >> 16) & 0xff);
    }

    private static RoundProgressBar bar(Activity a, int i) {
        return (RoundProgressBar) a.findViewById(SLOTS[i]).findViewById(R.id.person_progressbar_book);
    }

    private static int progress(RoundProgressBar bar) {
        // `progress` is a private field of `RoundProgressBar`, read by reflection.
        return (Integer) ReflectionHelpers.getField(bar, "progress");
    }

    private File cacheFile(String dir, String name) {
        return new File(ext, "cn.garvitix.supercet/cache/" + dir + "/" + name);
    }

    private static byte[] served(String name) throws Exception {
        // The bytes the server sends for a name, read from its data folder relative to the working
        // directory; used to compare against what was downloaded or decrypted.
        return Files.readAllBytes(new File("stubs/server/data/files/" + name).toPath());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next;
    }

    private void tap(Activity a, int slot) {
        a.findViewById(SLOTS[slot]).performClick();
        // Runs the work that the click posted to the main looper, so toasts and started activities
        // can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a slot and waits until its download has finished (its progress views gone, its file complete). */
    private void download(Activity a, int slot, File file) throws Exception {
        tap(a, slot);
        // All three must hold: the file has bytes, the slot's progress view is gone, and
        // `DownLoadTools` no longer tracks the URL built from the file name; the name passed must
        // therefore be the served name.
        waitFor("download of " + file.getName(), () -> file.length() > 0 && bar(a, slot).getVisibility() == View.GONE
                && DownLoadTools.getDownLoadingFile(UrlUtils.BASEURL + "files/" + file.getName()) == null);
    }

    @Test
    public void j09_mainScreenFillsBothTabsGreysCoversUntilDownloadedAnswersFromCacheAndTicks() throws Exception {
        Activity main = start();
        String[] four = {"四级阅读精选", "四级核心词汇", "四级听力训练", "四级真题解析", "四级报名指南"};
        for (int i = 0; i < 5; i++) {
            assertEquals(four[i], slotTitle(main, i));
        }
        // Covers are drawn grey while their item is not downloaded, and slot 0 turns to colour
        // once its book is.
        waitFor("covers", () -> coverPixel(main, 4) != 0 && coverPixel(main, 0) != 0);
        assertTrue(grey(coverPixel(main, 0)) && grey(coverPixel(main, 4)));
        download(main, 0, cacheFile("books", "book1.txt"));
        waitFor("the downloaded cover in colour", () -> !grey(coverPixel(main, 0)));

        ((RadioButton) main.findViewById(R.id.cet_six)).performClick();
        waitFor("the CET-6 slots", () -> slotTitle(main, 4).equals("六级报名指南"));
        assertEquals("六级阅读精选", slotTitle(main, 0));
        // the screen made again (as a rotation does) shows the CET-4 tab, and its slots open CET-4 items
        Activity turned = open(new Intent(app, MainActivity.class));
        waitFor("the slots again", () -> slotTitle(turned, 4).length() > 0);
        tap(turned, 4);
        // Slot 4 is an item of another kind; a tap shows its URL as a toast instead of opening it.
        assertEquals(UrlUtils.BASEURL + "files/guide1.htm", toast());

        // The main screen schedules a repeating alarm every 1000 ms that sends action "repeat" to
        // `TimerReceiver`.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        assertEquals(1000, tick.getIntervalMs());
        Intent repeat = shadowOf(tick.operation).getSavedIntent();
        assertEquals("repeat", repeat.getAction());
        assertEquals(cn.garvitix.supercet.receiver.TimerReceiver.class.getName(), repeat.getComponent().getClassName());

        // the server goes away: the next start shows the cached lists, a sixth item past the five slots as well
        main.finish();
        // The CET-4 list is cached under "MainActivity1"; a copy of its first item is added so the
        // cached list has six entries, more than the five slots.
        CacheUtils<Content> cache = new CacheUtils<Content>();
        List<Content> cached = cache.getCacheCollection("MainActivity1");
        cached.add(cached.get(0));
        cache.addCache("MainActivity1", cached);
        String base = UrlUtils.BASEURL;
        // Port 1 refuses the connection, so every request fails and the app has only its cache;
        // `finally` puts the address back for later tests even if an assertion fails.
        UrlUtils.BASEURL = "http://127.0.0.1:1/";
        try {
            newProcess();
            Activity offline = start();
            assertEquals("四级阅读精选", slotTitle(offline, 0));
            ((RadioButton) offline.findViewById(R.id.cet_six)).performClick();
            waitFor("the cached CET-6 slots", () -> slotTitle(offline, 0).equals("六级阅读精选"));
        } finally {
            UrlUtils.BASEURL = base;
        }
    }

    @Test
    public void j10_slotTapDownloadsWithProgressResumesAfterRestartOpensAndOtherShowsUrl() throws Exception {
        Activity main = start();
        File book = cacheFile("books", "book1.txt");
        // a storage with no usable space (here a folder that is not there: its usable space reads 0) refuses the download and gets no file
        File full = new File(ext.getPath() + "-full");
        ShadowEnvironment.setExternalStorageDirectory(full.toPath());
        tap(main, 0);
        waitFor("the refusal", () -> "内存空间不足~！".equals(toast()));
        // Gives the refused attempt time to create folders before the test checks that nothing was
        // made.
        Thread.sleep(300);
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        assertTrue(!full.exists());

        // With the latch set, the server holds the file answer partway, so progress stays at 50
        // and the download stays running.
        slow = new CountDownLatch(1);
        server.slowFiles = slow;
        tap(main, 0);
        waitFor("half the book", () -> progress(bar(main, 0)) == 50);
        assertEquals(View.VISIBLE, bar(main, 0).getVisibility());
        // the repeating tick keeps the record of the running download
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the tick once makes the download state be written to `downloadRecord.txt`, with
        // the byte position reached as `lastPos`.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        File record = new File(ext, "cn.garvitix.supercet/cache/download/downloadRecord.txt");
        waitFor("the download record", record::exists);
        assertTrue(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).contains("\"lastPos\":550"));

        // the process dies; the next start reloads the record and a tap resumes where it stopped
        server.slowFiles = null;
        newProcess();
        Activity again = start();
        download(again, 0, book);
        // The resumed request asks only for the bytes from 550 on, the position kept in the
        // record, and the joined file still equals the served book.
        assertEquals("bytes=550-", server.lastRange);
        assertArrayEquals(served("book1.txt"), Files.readAllBytes(book.toPath()));
        // A second tap on a downloaded book starts the reader instead of a download.
        tap(again, 0);
        assertEquals("org.geometerplus.android.fbreader.FBReader", nextStarted().getComponent().getClassName());

        tap(again, 4);
        assertEquals(UrlUtils.BASEURL + "files/guide1.htm", toast());
    }

    @Test
    public void j11_htmlItemIsUnzippedDecryptedShownRecordedAndShared() throws Exception {
        Activity main = start();
        download(main, 3, cacheFile("books", "html1.zip"));
        tap(main, 3);
        // Slot 3 holds a zipped HTML item; once downloaded, a tap starts `HtmlActivity`, which
        // unzips it and writes a decrypted `index_tmp.htm`.
        Activity html = open(nextStarted());
        assertEquals(HtmlActivity.class, html.getClass());
        File page = cacheFile("books", "html1/index_tmp.htm");
        WebView web = (WebView) html.findViewById(R.id.html_wv);
        waitFor("the decrypted page", () -> (HtmlActivity.HEAD + page.getPath()).equals(shadowOf(web).getLastLoadedUrl()));
        assertArrayEquals(served("html1/index.htm"), Files.readAllBytes(page.toPath()));
        // The reading history gets a row for item 104 of type "html" whose path is the unzipped
        // `index.htm`, not the temporary page.
        BookInfoBean row = BookInfoBeanDB.getBookInfoBean(app, 104, "student");
        assertEquals("html", row.getType());
        assertEquals(cacheFile("books", "html1/index.htm").getPath(), row.getPath());
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Builds the activity named by the intent's component and takes it through create, start
        // and resume; the intent's extras reach the activity this way.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The learning list of CET-4 in its host, started on its own (the person is logged in by the start). */
    private Activity learnList() throws Exception {
        // `start` logs the person in; the list screen is then opened on its own for subject "1".
        start();
        Activity host = open(new Intent(app, LearnActivity.class).putExtra("subjectId", "1"));
        // The row count includes the list's header and the headline row, so more than 2 + 8 rows
        // means the items have arrived.
        waitFor("the list", () -> list(host).getAdapter().getCount() > 2 + 8);
        return host;
    }

    private static ListView list(Activity host) {
        return (ListView) host.findViewById(R.id.xListView_sun_big_category_layout11);
    }

    /** A row of the list (0: the list's own header, 1: the headline, then the items), tapped. */
    private static View tapRow(ListView lv, int position) {
        // A fresh row is built for the position (`convertView` null), and the click carries that
        // row and the adapter's id, as a real tap would.
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void j12_headlineRowOpensThePlainPage() throws Exception {
        Activity host = learnList();
        tapRow(list(host), 1);
        Intent intent = nextStarted();
        Activity page = open(intent);
        assertEquals(VerticalHtmlActivity.class, page.getClass());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.html_wv)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.sun_html_share).getVisibility());
    }

    private static CatalogAdapter items(ListView lv) {
        // Unwraps the header adapter, so counts and positions here leave out the two header rows:
        // list row 2 is item 0, list row 9 is item 7.
        return (CatalogAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void j13_learningListRefreshesLoadsMoreMarksPercentChecksPrivilegeAndRoutesTaps() throws Exception {
        BookInfoBean read = new BookInfoBean(); // the reader's history row of item 101
        read.setId(101);
        read.setUsername("student");
        read.setType("book");
        read.setPercent("35%");
        BookInfoBeanDB.saveBookInfoBean(app, read);
        Activity host = learnList();
        ListView lv = list(host);
        TextView headline = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_head);
        waitFor("the headline", () -> headline.getText().toString().equals("四级冲刺：每天三十个词"));
        // List row 2 is item 101, the one saved above, so it shows the saved percent.
        assertEquals("35%", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.person_tv_book_percent)).getText().toString());
        MainFragmentForLearn list = (MainFragmentForLearn) ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        list.onRefresh();
        // `isLoad` is private and turns false when a refresh or a load-more has finished; the next
        // step waits for it so the two loads don't overlap.
        waitFor("the refresh", () -> !(Boolean) ReflectionHelpers.getField(list, "isLoad"));
        list.onLoadMore();
        waitFor("more", () -> !(Boolean) ReflectionHelpers.getField(list, "isLoad"));
        assertEquals(8, items(lv).getCount());
        assertEquals("四级翻译技巧", ((Content) items(lv).getItem(7)).getName());

        tapRow(lv, 8); // 107 needs AppAdvance; the student has AppBase
        assertEquals(host.getString(R.string.no_permissions), toast());
        tapRow(lv, 6); // OTHER
        assertEquals(UrlUtils.BASEURL + "files/guide1.htm", toast());
        tapRow(lv, 7); // a BOOK that is a catalogue
        Activity catalog = open(nextStarted());
        ListView chapters = (ListView) catalog.findViewById(R.id.xListView);
        // The catalogue screen lists its chapters from the server; two chapter rows are expected.
        waitFor("the chapters", () -> items(chapters).getCount() == 2);
        assertEquals("四级写作第一章", ((Content) items(chapters).getItem(0)).getName());
        File words = cacheFile("words", "words1.zip");
        // The first tap downloads the word pack, and the second, after it is complete, opens the
        // word trainer with the item's title.
        tapRow(lv, 3); // the word pack: downloaded, then opened in the word trainer
        waitFor("the word pack", () -> words.length() > 0 && DownLoadTools.getDownLoadingFile(UrlUtils.BASEURL + "files/words1.zip") == null);
        tapRow(lv, 3);
        Intent word = nextStarted();
        assertEquals(SuperWordMainActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("四级核心词汇", word.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void j14_shareDialogSaysThatWeChatIsMissing() throws Exception {
        Activity main = start();
        download(main, 3, cacheFile("books", "html1.zip"));
        tap(main, 3);
        Activity html = open(nextStarted());
        html.findViewById(R.id.sun_html_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof CustomShareDialog && share.isShowing());
        // The share target here needs WeChat, which is not installed, so a toast is shown and the
        // dialog closes.
        share.findViewById(R.id.share_ib_person).performClick();
        assertEquals("你还有没安装微信!", toast());
        assertTrue(!share.isShowing());
    }

    @Test
    public void j15_backTwiceLeavesAndARunningDownloadAsksToContinueInTheBackground() throws Exception {
        Activity host = learnList();
        tapRow(list(host), 1);
        Activity page = open(nextStarted());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast and keeps the page; a second back finishes it. The
        // same event is sent both times.
        page.dispatchKeyEvent(back);
        assertEquals(page.getString(R.string.press_again), toast());
        assertTrue(!page.isFinishing());
        page.dispatchKeyEvent(back);
        assertTrue(page.isFinishing());

        // The download is held so it is still running when the list screen's backs come.
        slow = new CountDownLatch(1);
        server.slowFiles = slow;
        tapRow(list(host), 2);
        waitFor("the download", DownLoadTools::hasDownLoadingFile);
        host.dispatchKeyEvent(back);
        host.dispatchKeyEvent(back);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("当前还有下载任务后未完成，是否在后台继续下载"));
        // The negative button stops `DownLoadingService` and leaves the screen, with the download
        // left paused in the record.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownLoadingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(host.isFinishing());
        downloads.destroy(); // as the system does with a stopped service: the download is paused and kept
        File record = new File(ext, "cn.garvitix.supercet/cache/download/downloadRecord.txt");
        assertTrue(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).contains("\"state\":\"pause\""));

        // the main screen: a second back ends the process (kept alive here), and the repeating tick with it
        Activity main = start();
        main.dispatchKeyEvent(back);
        // Swaps in a security manager that allows everything except `System.exit`, which it turns
        // into an exception, so the JVM running the tests does not end.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Only reached when the second back did not try to exit.
            throw new AssertionError("the process goes on");
        } catch (SecurityException exit) {
        } finally {
            System.setSecurityManager(system);
        }
        // After the exit attempt the repeating alarm is cancelled, so none is scheduled.
        assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void anUpdateFetchesTheWordPackIncrementOneVersionAheadAndTheWholeBookOtherwise() throws Exception {
        Activity main = start();
        File words = cacheFile("words", "words1.zip");
        File book = cacheFile("books", "book1.txt");
        download(main, 1, words);
        download(main, 0, book);
        // Each item gets a newer version on the server, so the next start sees an update for both.
        server.publishItem(102);
        server.publishItem(101);
        main.finish();
        Activity again = start();
        @SuppressWarnings("unchecked")
        List<Content> four = (List<Content>) ReflectionHelpers.getField(again, "mFourContents");
        File increment = cacheFile("words", "words1-inc.zip");
        // The word pack one version behind fetches only the increment file, and the app toasts
        // that an update is downloading.
        download(again, 1, increment);
        assertEquals("下载更新文件~！", toast());
        // The download entry carries the new version, the increment URL and the old pack's path,
        // and the old pack stays on disk.
        DownLoadFile pack = DownLoadFile.Instance(four.get(1));
        assertEquals(four.get(1).getVersion(), pack.getVersion());
        assertEquals(words.getPath(), pack.getOldFilePath());
        assertEquals(four.get(1).getIncrementUrl(), pack.getUrl());
        assertTrue(words.exists());

        // A modified time of 0 lets the test see when the book file is written again.
        book.setLastModified(0);
        tap(again, 0);
        waitFor("the new book", () -> book.lastModified() != 0 && DownLoadTools.getDownLoadingFile(four.get(0).getUrl()) == null);
        assertEquals(four.get(0).getVersion(), DownLoadFile.Instance(four.get(0)).getVersion());
        // The book has no increment, so the whole book is fetched again and no old path is kept.
        assertEquals(null, DownLoadFile.Instance(four.get(0)).getOldFilePath());
        tap(again, 0);
        assertEquals("org.geometerplus.android.fbreader.FBReader", nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLearningListAnswersFromItsCacheWhenTheServerIsDown() throws Exception {
        Activity host = learnList();
        ListView lv = list(host);
        TextView headline = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_head);
        // The headline arriving means the list has loaded from the server once, which fills its
        // cache.
        waitFor("the headline", () -> headline.getText().length() > 0);
        host.finish();
        String base = UrlUtils.BASEURL;
        UrlUtils.BASEURL = "http://127.0.0.1:1/";
        try {
            Activity offline = open(new Intent(app, LearnActivity.class).putExtra("subjectId", "1"));
            // With the server unreachable, the eight items come from the cache and a network error
            // toast is shown.
            waitFor("the cached rows", () -> items(list(offline)).getCount() == 8);
            ListView cached = list(offline);
            assertEquals(headline.getText().toString(),
                    ((TextView) cached.getAdapter().getView(1, null, cached).findViewById(R.id.tv_head)).getText().toString());
            assertEquals(offline.getString(R.string.hint_net_error), toast());
        } finally {
            UrlUtils.BASEURL = base;
        }
    }
}
