/*
 * Drives the word-pack screens end to end under Robolectric. Each job downloads a zip from the
 * test server with the app's own DownLoadTools, opens it on SuperWordMainActivity with the intent
 * ViewUtils.openWord builds, and waits for the dict to be parsed into the database. It then taps
 * through the word book, the plan screen and smart learning, checking views, toasts, dialogs and
 * stored records. The rule tests call Plan, WordHandler, LearnProgressManager and Word.parseList
 * directly on the parsed pack. Statics such as Guide.isShowing, ConsWords.IgnoreGroup4 and the
 * SuperWord singleton span tests, so freshProcess resets them before each test and closePack tears
 * the pack down after it.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.robolectric.shadows.ShadowInstrumentation;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.LearnProgressManager;
import cn.garvitix.supercet.superword.SuperWordMainActivity;
import cn.garvitix.supercet.superword.activtiy.LearnPlanActivity;
import cn.garvitix.supercet.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.supercet.superword.activtiy.WordsSmartActivity;
import cn.garvitix.supercet.superword.bean.ErorrWord;
import cn.garvitix.supercet.superword.bean.GroupStep;
import cn.garvitix.supercet.superword.bean.NewWord;
import cn.garvitix.supercet.superword.bean.Option;
import cn.garvitix.supercet.superword.bean.Plan;
import cn.garvitix.supercet.superword.bean.SmartWord;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.TempSaveWord;
import cn.garvitix.supercet.superword.bean.UserLearnRecord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.utils.SmartWordConfig;
import cn.garvitix.supercet.superword.utils.WordHandler;
import cn.garvitix.supercet.superword.view.WheelView;
import cn.garvitix.supercet.utils.Guide;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadTools;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.xmlpull.v1.XmlPullParserException;

/** J16-J21: a word pack downloaded from the main screen, opened the way ViewUtils.openWord opens it. */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {
    /**
     * Passed as the title extra by open and expected back on the main screen's title view.
     */
    private static final String CET4 = "四级核心词汇";
    /**
     * Follows the activities each test starts; freshProcess makes a new one for every test, so no
     * test sees another's screens.
     */
    private Screens s;

    @Before
    public void freshProcess() {
        // What a new process starts with; these statics outlive a Robolectric test.
        Guide.isShowing = false;
        // true skips step 4, the re-test of wrong words, in a standard group; j20 turns it off
        // through the skip dialog and stepsGroupsAndWrongWordLevels sets it directly.
        ConsWords.IgnoreGroup4 = true;
        // the device decodes the packs' one-frame mp3s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(26, 0));
        // false is what the StartTest check also passes; only Start passes true.
        s = new Screens(false);
    }

    @After
    public void closePack() {
        // Runs after every test, passed or failed, so each test opens its pack anew on the
        // SuperWord singleton.
        SuperWord.getInstance().destory();
    }

    // ---- jobs ----

    @Test
    public void j16OpeningAPackParsesItsDictIntoTheDatabase() throws Exception {
        // words1 with id 102 is the pack most tests use; downloaded fetches it only when it is not
        // already on disk.
        Activity main = open(downloaded("words1", 102));
        assertEquals(CET4, text(main, R.id.tv_word_title));
        loaded(main);
        assertTrue(((ProgressBar) main.findViewById(R.id.progress_bar)).getProgress() > 0);
        // The dict yields 32 words with 4 options each, hence 32 × 4 = 128 option rows.
        assertEquals(32, Word.queryTotal(Word.class));
        assertEquals(128, Option.queryTotal(Option.class));
        // A DownLoadFile rebuilt from the same Content reports that the pack has been set up.
        assertTrue(DownLoadFile.Instance(content("words1", 102)).isInit());

        // a volume key leaves the screen open
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(main.isFinishing());

        // the pack opened again while its load still runs: the newest screen shows the progress
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is parked in held instead of run, so the load from the first open is
        // still pending when the second open checks its progress layout.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity again;
        try {
            open(DownLoadFile.Instance(content("words1", 102)));
            again = open(DownLoadFile.Instance(content("words1", 102)));
            assertEquals(View.VISIBLE, again.findViewById(R.id.loading_progress_bar_layout).getVisibility());
        } finally {
            // Puts the default executor back, runs the parked tasks and idles even when the
            // assertion fails, so the loads finish and the wait in loaded(again) can succeed.
            ShadowPausedAsyncTask.reset();
            for (Runnable r : held) {
                r.run();
            }
            idle();
        }
        loaded(again);
    }

    @Test
    public void j16ABrokenPackShowsItsMessages() throws Exception {
        // A pack of its own, words2 with id 202, is the one cut short here.
        DownLoadFile f = downloaded("words2", 202);
        try (RandomAccessFile zip = new RandomAccessFile(f.getCacheFile(), "rw")) {
            // Only the zip's first 40 bytes are kept, leaving no readable dict; the screen then
            // toasts that parsing failed.
            zip.setLength(40);
        }
        Activity main = open(f);
        until(() -> "数据解析失败，请退出词霸重新下载进入".equals(ShadowToast.getTextOfLatestToast()));
        // With no words loaded, natural mode toasts that the data is empty and, as the next line
        // checks, starts no activity.
        main.findViewById(R.id.imgbtn_natural_mode).performClick();
        assertEquals("数据为空请退出重新初始化", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void j17WordBookAndNewWordBook() throws Exception {
        // openParsed leaves the main screen with all 32 words loaded.
        Activity main = openParsed();
        main.findViewById(R.id.imgbtn_natural_mode).performClick();
        Activity book = s.follow(300);
        until(() -> ((ListView) book.findViewById(R.id.list_word)).getCount() == 50); // 32 words, 18 letters
        ListView list = book.findViewById(R.id.list_word);
        assertEquals("单词本", text(book, R.id.tv_word_title));
        // Row 0 is the A header, so the first word, abandon, sits at row 1.
        assertEquals("A", text(list.getChildAt(0), R.id.tv_letter_item));
        View abandon = list.getChildAt(1);
        assertEquals("abandon", text(abandon, R.id.tv_word_text));
        // The item's image reveals the explanation that is hidden until then.
        abandon.findViewById(R.id.imgbtn_over_image).performClick();
        assertEquals(View.VISIBLE, abandon.findViewById(R.id.tv_explain_text).getVisibility());
        assertTrue(new File(SuperWord.getInstance().getVoiceLocal("abandon")).length() > 0); // voice taken out of the zip
        // The option button adds the word to the new-word book and hides itself; the new-word book
        // below then holds just this word.
        abandon.findViewById(R.id.imgbtn_item_option).performClick();
        assertEquals(View.GONE, abandon.findViewById(R.id.imgbtn_item_option).getVisibility());

        // The title's right button switches to the new-word book: 2 rows, the A header and
        // abandon.
        book.findViewById(R.id.btn_title_right_image).performClick();
        until(() -> list.getCount() == 2);
        assertEquals("生词本", text(book, R.id.tv_word_title));
        assertEquals("删除生词", text(book, R.id.tv_title_option));
        // In the new-word book the same option button deletes the word, leaving the NewWord table
        // empty.
        list.getChildAt(1).findViewById(R.id.imgbtn_item_option).performClick();
        assertEquals(0, NewWord.queryAll().size());

        // the letter wheel dragged to C jumps the list to the C header; the position is kept
        book.findViewById(R.id.btn_title_right_image).performClick();
        // The right button switches back, and the full 50 rows return.
        until(() -> list.getCount() == 50);
        WheelView wheel = book.findViewById(R.id.wheelview_word_initial);
        // Child 2 of the wheel's content is the entry for C.
        View c = ((ViewGroup) wheel.getChildAt(0)).getChildAt(2);
        // A touch down first, as at the start of a real drag, before the wheel is scrolled.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Scrolls so the middle of C meets the middle of the wheel: C's top plus half its height,
        // less half the wheel's height.
        wheel.scrollTo(0, c.getTop() + c.getHeight() / 2 - wheel.getHeight() / 2);
        // 600 ms of fake time runs what the wheel posted with a delay, which moves the list to the
        // C header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("C", text(list.getChildAt(0), R.id.tv_letter_item));
        // Pausing the word book stores the list position; 12 is the row the wheel jumped to.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(book);
        assertEquals(12, UserLearnRecord.getUserRecord(InfoApp.USER).getNatrualWordPostion());

        // the letter overlay goes with the screen
        assertTrue(letterOverlay(book));
        // Destroying the word book takes its TextView window off the window manager.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(book);
        assertFalse(letterOverlay(book));
    }

    @Test
    public void j18PlanChooseStartAndReset() throws Exception {
        Activity main = openParsed();
        main.findViewById(R.id.imgbtn_smart_mode).performClick();
        Activity plan = s.follow(300);
        assertEquals(LearnPlanActivity.class, plan.getClass());
        // The plan screen opens on the 180-day default; the view with id 4 picks the 45-day plan.
        assertTrue(text(plan, R.id.tv_plan_message).startsWith("共180天"));
        plan.findViewById(R.id.planview_choice_layout).findViewById(4).performClick(); // 超人计划
        assertTrue(text(plan, R.id.tv_plan_message).startsWith("共45天"));
        // Starting stores plan id 4 and divides all 32 words into SmartWord rows.
        plan.findViewById(R.id.btn_start_learn).performClick();
        assertEquals(WordsSmartActivity.class, s.follow(300).getClass());
        assertEquals("4", UserLearnRecord.getInstance().getPlanId());
        assertEquals(32, SmartWord.queryTotal());

        // five days on, 6 of 32 words learned: behind the plan, and the running plan cannot be started again
        UserLearnRecord.getInstance().setStartDateTime(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
        // Moves the record six words past the plan's start word, so 6 of 32 count as learned.
        UserLearnRecord.getInstance().setWordId(SmartWord.queryStartWord().getWordId() + 6);
        UserLearnRecord.getInstance().saveToDb();
        // After this resume the main screen shows the check-plan button for the running plan.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgbtn_check_plan).getVisibility());
        main.findViewById(R.id.imgbtn_check_plan).performClick();
        Activity again = s.follow(300);
        // Words left: 32 − 6 = 26; progress: 6 of 32 is 18.75%, shown as 18%. A running plan hides
        // its start button.
        assertEquals("滞       后", text(again, R.id.tv_plan_state));
        assertEquals("还剩\n37天 18%", text(again.findViewById(R.id.bar_1), R.id.tv_center_text) + " " + text(again.findViewById(R.id.bar_1), R.id.tv_right_up_text));
        assertEquals("还剩\n26个 18%", text(again.findViewById(R.id.bar_2), R.id.tv_center_text) + " " + text(again.findViewById(R.id.bar_2), R.id.tv_right_up_text));
        assertEquals(View.GONE, again.findViewById(R.id.btn_start_learn).getVisibility());

        // with no plan in the config the plan screen still opens, in the normal state
        SmartWordConfig.getInstance().getmPlanConfig().clear();
        main.findViewById(R.id.imgbtn_check_plan).performClick();
        assertEquals("正       常", text(s.follow(300), R.id.tv_plan_state));
        // Loads the plan config cleared above again before the reset runs.
        SmartWordConfig.getInstance().init(main);

        // Reset asks through a dialog; confirming toasts success, clears the stored plan id and
        // shows the start button again.
        again.findViewById(R.id.btn_plan_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure_imgbtn).performClick();
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserLearnRecord.getUserRecord(InfoApp.USER).getPlanId());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_start_learn).getVisibility());
    }

    @Test
    public void j19SmartLearningThroughAGroupKeepsWrongWordsAndProgress() throws Exception {
        DownLoadFile pack = downloaded("words1", 102);
        WordsSmartActivity smart = startPlan(pack);
        // The first group is a standard group that begins at abandon.
        assertEquals("标准组", text(smart, R.id.tv_smart_title));
        assertEquals("abandon", text(smart, R.id.tv_remenber_word));
        // the word's picture survives the screen going off and on
        ImageView picture = (ImageView) Screens.find(smart.getWindow().getDecorView(), R.id.iv_remenber_img, true);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(smart);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(smart);
        // Pausing and resuming the screen must leave the picture's bitmap usable.
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
        // The exam button moves from remembering to the exam pages; idle lets the switch finish.
        smart.findViewById(R.id.btn_smart_exam).performClick();
        idle();
        assertEquals(ConsWords.LearnState.exam, smart.currentLearnState());
        // One wrong answer, then an upward swipe on the last page, leads to step 3, remembering
        // the wrong words.
        answer(smart, false);
        swipeUp(smart);
        assertEquals("错词补充记忆", text(smart, R.id.tv_smart_title));
        assertEquals(ConsWords.LearnState.remenber, smart.currentLearnState());
        smart.findViewById(R.id.btn_smart_exam).performClick(); // step 4 skipped: next group
        idle();
        assertEquals("ability", text(smart, R.id.tv_remenber_word));
        // abandon is recorded as word id 1 at error level 1, and the next group begins at ability.
        assertEquals(Arrays.asList("1:1"), errors());

        // Back plus the confirm dialog ends the screen; after the pause the stored group position
        // is polled until it reads 1.
        smart.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure_imgbtn).performClick();
        assertTrue(smart.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(smart);
        until(() -> UserLearnRecord.getUserRecord(InfoApp.USER).getCurrentGroupPostion() == 1);

        // Reopening the pack and smart mode resumes at the saved group, on ability.
        Activity main = loaded(open(DownLoadFile.Instance(content("words1", 102))));
        main.findViewById(R.id.imgbtn_smart_mode).performClick();
        Activity resumed = s.follow(300);
        until(() -> "ability".equals(text(resumed, R.id.tv_remenber_word)));
    }

    @Test
    public void j20SkipStepSwitchAndAutoTestLoop() throws Exception {
        DownLoadFile pack = downloaded("words1", 102);
        Activity main = open(pack);
        // A long press on the title opens the skip dialog; its first item turns step 4 back on.
        main.findViewById(R.id.tv_word_title).performLongClick();
        AlertDialog skip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要跳过的组", shadowOf(skip).getTitle().toString());
        // Idling lays out the dialog's list, so getChildAt(0) has a row to click.
        idle();
        skip.getListView().performItemClick(skip.getListView().getChildAt(0), 0, 0);
        assertFalse(ConsWords.IgnoreGroup4);

        WordsSmartActivity smart = startPlanFrom(loaded(main));
        smart.findViewById(R.id.btn_smart_exam).performClick();
        idle();
        answer(smart, false);
        swipeUp(smart);
        smart.findViewById(R.id.btn_smart_exam).performClick(); // step 4 now runs: the wrong word tested again
        idle();
        assertEquals("错词补充记忆", text(smart, R.id.tv_smart_title));
        assertEquals(ConsWords.LearnState.exam, smart.currentLearnState());

        // A long press on the back button opens the auto-test dialog; its two fields get 500 and
        // 100 before OK starts it.
        smart.findViewById(R.id.btn_smart_back).performLongClick();
        AlertDialog auto = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(auto).getView()).getChildAt(0)).setText("500");
        ((EditText) ((ViewGroup) shadowOf(auto).getView()).getChildAt(1)).setText("100");
        auto.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 40 steps of 250 ms run 10 seconds of fake time for the auto test.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The default plan gives one word a group (32 words over 180 days, see planArithmetic), so
        // groupOf reads the group from the word on screen.
        int group = groupOf(smart);
        assertTrue("auto test moved on to group " + group, group >= 3);
        assertEquals(0, errors().size()); // every auto answer right, the re-tested word too

        // After back, 2.5 more seconds of fake time must leave the group unchanged: the auto test
        // stops with the screen.
        smart.onBackPressed();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(group, groupOf(smart));
    }

    @Test
    public void j21GuideOverlaysShowOnce() throws Exception {
        Activity main = openParsed();
        main.findViewById(R.id.imgbtn_natural_mode).performClick();
        Activity book = s.follow(300);
        // The word book shows its guide on the first opening; a tap dismisses it, and the second
        // opening shows none.
        View guide = guide(book);
        assertNotNull(guide);
        guide.performClick();
        assertNull(guide(book));
        book.finish();
        main.findViewById(R.id.imgbtn_natural_mode).performClick();
        assertNull(guide(s.follow(300)));

        // Smart learning has its own guides: one on the remember page and a different one on the
        // exam page.
        WordsSmartActivity smart = startPlanFrom(main);
        View remember = guide(smart);
        assertNotNull(remember);
        remember.performClick();
        smart.findViewById(R.id.btn_smart_exam).performClick();
        idle();
        View exam = guide(smart);
        assertNotNull(exam);
        assertTrue(exam != remember);
    }

    // ---- rules ----

    @Test
    public void planArithmeticAndTheDivisionIntoGroupsAndPackages() throws Exception {
        openParsed();
        List<Plan> plans = SmartWordConfig.getInstance().getmPlanConfig();
        // The config holds five plans whose ids run 0 to 4 in list order.
        assertEquals(5, plans.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, plans.get(i).getId());
            assertEquals(12, plans.get(i).getPackageSize()); // the 12 new groups of smart_learn_group.xml
        }
        assertEquals(1, plans.get(2).getWordSize()); // 32 words, 180 days, two groups a day
        assertEquals(32, plans.get(2).getGroupSize());

        Plan fast = new Plan(0, "x", 0, 0, 0, 1); // one day: two groups of 16
        Plan.init(Arrays.asList(fast), SmartWordConfig.getInstance().getmGroupConfig());
        assertEquals(16, fast.getWordSize());
        assertEquals(2, fast.getGroupSize());
        Plan seven = new Plan(0, "x", 0, 0, 0, 7); // 32 / 14 -> groups of 3, 11 groups
        Plan.init(Arrays.asList(seven), SmartWordConfig.getInstance().getmGroupConfig());
        // The expected sizes fit rounding up: 32 / 14 rounds up to 3 words a group, and 32 / 3
        // rounds up to 11 groups; the 180-day plan likewise gets 1 word and 32 groups.
        assertEquals(3, seven.getWordSize());
        assertEquals(11, seven.getGroupSize());

        // dividePackage writes the SmartWord rows; 12 groups to a package holds all 11 groups in
        // package 0, leaving package 1 empty.
        WordHandler.dividePackage(seven, SuperWord.getInstance().getWords());
        assertEquals(32, SmartWord.queryTotal());
        assertEquals(3, SmartWord.queryWordGroup(0).size());
        assertEquals(2, SmartWord.queryWordGroup(10).size()); // 32 = 10 groups of 3 + one of 2
        // Each stored word keeps its 4 options.
        assertEquals(4, SmartWord.queryWordGroup(1).get(0).getOptions().size());
        assertEquals(32, SmartWord.queryWordPackage(0).size());
        assertEquals(0, SmartWord.queryWordPackage(1).size());
    }

    @Test
    public void stepsGroupsAndWrongWordLevels() throws Exception {
        openParsed();
        UserLearnRecord record = UserLearnRecord.getInstance();
        Plan plan = new Plan(0, "x", 0, 0, 0, 1); // 2 groups of 16: group 0 and 1 of package 0
        Plan.init(Arrays.asList(plan), SmartWordConfig.getInstance().getmGroupConfig());
        WordHandler.dividePackage(plan, SuperWord.getInstance().getWords());
        LearnProgressManager lpm = LearnProgressManager.getInstance();

        // standard group: remember, exam, remember the wrong ones, (step 4 skipped) -> next group
        GroupStep step = lpm.loadingRecord();
        assertEquals(ConsWords.LearnState.remenber, step.getLearnState());
        assertEquals(16, step.getWords().size());
        step = lpm.NextStep();
        // Before any answer the exam cannot move on from page 0; after all 16 answers it can from
        // page 15.
        assertFalse(step.isNext(0));
        answerAll(step, 2); // the first two wrong
        assertTrue(step.isNext(15));
        step = lpm.NextStep();
        // Position 2 is step 3, remembering the wrong words, and it holds just the two answered
        // wrong.
        assertEquals(2, step.getPostion());
        assertEquals(Arrays.asList("abandon", "ability"), words(step.getWords()));
        step = lpm.NextStep();
        // Step 4 is skipped, so position 0 of group 1 follows, with both wrong words at level 1.
        assertEquals(0, step.getPostion());
        assertEquals(17, step.getWords().get(0).getId()); // group 1 starts at word 17
        assertEquals(Arrays.asList("1:1", "2:1"), errors());

        // with step 4 on, the wrong words are tested again and only those still wrong are kept
        ConsWords.IgnoreGroup4 = false;
        step = lpm.NextStep();
        answerAll(step, 1);
        lpm.NextStep();
        step = lpm.NextStep();
        // Position 3 is step 4, the re-test of the one word group 1 got wrong.
        assertEquals(3, step.getPostion());
        assertEquals(1, step.getWords().size());
        answerAll(step, 0);
        step = lpm.NextStep(); // groups 2-11 hold no words: on to the strengthen group
        assertEquals(ConsWords.GroupLevel.strengthen, step.getGroupLevel());
        assertEquals(Arrays.asList("abandon", "ability"), words(step.getWords()));

        // strengthen: still wrong -> hard level; hard: still wrong -> back to the strengthen level
        answerAll(step, 1);
        lpm.NextStep();
        answerAll(lpm.NextStep(), 1);
        step = lpm.NextStep();
        assertEquals(ConsWords.GroupLevel.hard, step.getGroupLevel());
        assertEquals(Arrays.asList("abandon"), words(step.getWords()));
        assertEquals(Arrays.asList("1:1", "2:1", "1:2"), errors());
        answerAll(step, 1);
        lpm.NextStep();
        answerAll(lpm.NextStep(), 1);
        step = lpm.NextStep();
        // After the hard level comes the review group over all 32 words, with one wrong-word row
        // left.
        assertEquals(ConsWords.GroupLevel.review, step.getGroupLevel());
        assertEquals(32, step.getWords().size());
        assertEquals(Arrays.asList("1:1"), errors());

        // progress saved mid-exam comes back with its answers
        answerAll(step, 0);
        // saveUserRecord stores the answers so far as TempSaveWord rows, which appear only later,
        // hence the wait for all 32; the group position saved is 14.
        lpm.saveUserRecord(0);
        until(() -> TempSaveWord.queryTotal(TempSaveWord.class) == 32);
        assertEquals(14, record.getCurrentGroupPostion());
        // Loading the record again brings back all 32 answered words.
        GroupStep back = lpm.loadingRecord();
        assertEquals(32, back.getOptionWord().size());
    }

    @Test
    public void dictParsingKeepsOrderDecodesAndDropsWordsWithoutAnId() throws Exception {
        // Four entries: one complete, one with no id, one with a non-numeric id and one whose
        // explanation has a line break.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><words>"
                + "<word id=\"7\" word=\"rock#26;roll\" explanation=\"n. 摇滚\" option1=\"摇滚\" option2=\" \" option3=\"爵士\" answer=\"1\"/>"
                + "<word word=\"orphan\" explanation=\"n. 孤儿\" option1=\"孤儿\"/>"
                + "<word id=\"x\" word=\"bad\" explanation=\"adj. 坏的\"/>"
                + "<word id=\"3\" word=\"zebra\" explanation=\"n.\n斑马\"/>"
                + "</words>";
        List<Word> words = Word.parseList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Only entries with a numeric id survive, in file order, and the escape in the first word
        // comes out as &.
        assertEquals(Arrays.asList("rock&roll", "zebra"), words(words));
        // The blank option2 is dropped, so option3 becomes the second of 2 options.
        assertEquals(2, words.get(0).getOptions().size());
        assertEquals("爵士", words.get(0).getOptions().get(1).getOptionText());
        // The line break in the explanation becomes a space.
        assertEquals("n. 斑马", words.get(1).getExplanation());

        // a dict cut short is a parse error, not a shorter word list
        try {
            // The first 200 characters end inside the markup, so the parser throws instead of
            // returning the words read so far.
            Word.parseList(new ByteArrayInputStream(xml.substring(0, 200).getBytes(StandardCharsets.UTF_8)));
            fail("a cut dict parsed");
        } catch (XmlPullParserException e) {
            // the caller sees it
        }
    }

    // ---- helpers ----

    /** The pack as the main screen leaves it: the user signed in, the zip fetched by the app's DownLoadTools. */
    private static DownLoadFile downloaded(String name, int id) throws Exception {
        // InfoApp.USER becomes a Person named student, the user the tests' learning records are
        // read under.
        Person p = new Person();
        p.setUsername("student");
        InfoApp.USER = p;
        DownLoadFile f = DownLoadFile.Instance(content(name, id));
        // A zip already on disk from an earlier test is reused; otherwise the app's download runs
        // and is polled until complete.
        if (!f.exist()) {
            DownLoadTools.getInstance().downLoad(f, RuntimeEnvironment.getApplication());
            until(() -> f.getState() == DownLoadFile.DownLoadState.complete);
        }
        return DownLoadFile.Instance(content(name, id));
    }

    private static Content content(String name, int id) throws Exception {
        Content c = new Content();
        c.setId(id);
        c.setType("2");
        // The url points at files of the server Screens.useServer starts, so every pack comes from
        // the test server.
        c.setUrl(Screens.useServer().base() + "files/" + name + ".zip");
        c.setVersion(1);
        return c;
    }

    /** Opens the pack with the intent that ViewUtils.openWord builds. */
    private Activity open(DownLoadFile f) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SuperWordMainActivity.class);
        // The DownLoadFile goes in under SuperWordMainActivity.flag; the title extra shows on the
        // screen's title view.
        i.putExtra(SuperWordMainActivity.flag, f);
        i.putExtra(Intent.EXTRA_TITLE, CET4);
        return s.run(i, 300);
    }

    private Activity openParsed() throws Exception {
        return loaded(open(downloaded("words1", 102)));
    }

    /** Waits until the pack's words are loaded and the loading views gone. */
    private static Activity loaded(Activity main) throws Exception {
        // Loaded means the SuperWord data is non-empty and both loading layouts are hidden.
        until(() -> !SuperWord.getInstance().isDataEmpty()
                && main.findViewById(R.id.loading_bar_layout).getVisibility() == View.GONE
                && main.findViewById(R.id.loading_progress_bar_layout).getVisibility() == View.GONE);
        return main;
    }

    private WordsSmartActivity startPlan(DownLoadFile pack) throws Exception {
        return startPlanFrom(loaded(open(pack)));
    }

    /** 智能学习 -> the default plan -> 开始学习 -> the first page. */
    private WordsSmartActivity startPlanFrom(Activity main) throws Exception {
        main.findViewById(R.id.imgbtn_smart_mode).performClick();
        // The plan screen opens on its default plan, so the start button begins that one; a
        // non-null plan id shows the start was stored.
        s.follow(200).findViewById(R.id.btn_start_learn).performClick();
        until(() -> UserLearnRecord.getInstance().getPlanId() != null);
        WordsSmartActivity smart = (WordsSmartActivity) s.follow(300);
        // The smart screen is ready once it holds words and its progress bar is gone.
        until(() -> smart.getWordSize() > 0 && smart.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return smart;
    }

    /** Taps an option on the current exam page: the right one or a wrong one. */
    private static void answer(WordsSmartActivity smart, boolean right) throws Exception {
        Word w = smart.getWord(smart.getCurrentItem());
        // A wrong pick moves the answer on by one within 1..4: answer 4 gives 4 % 4 + 1 = 1,
        // answer 2 gives 3, never the answer itself.
        int pick = right ? w.getAnswer() : w.getAnswer() % 4 + 1;
        // Exam pages carry the id 100 plus their index, and each option the id of its number 1 to
        // 4.
        View page = smart.findViewById(100 + smart.getCurrentItem());
        page.findViewById(pick).performClick();
        idle();
    }

    /** An upward swipe on the last page. */
    private static void swipeUp(Activity a) throws Exception {
        View pager = a.findViewById(R.id.vertical_view_pager);
        long t = SystemClock.uptimeMillis();
        // Starts 10 px above the pager's bottom and ends 200 px higher 50 ms later, a quick upward
        // fling.
        int y = pager.getHeight() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y - 200, 0));
        idle();
    }

    /** Answers every word of an exam step, the first `wrong` of them wrongly. */
    private static void answerAll(GroupStep step, int wrong) {
        for (int i = 0; i < step.getWords().size(); i++) {
            Word w = step.getWords().get(i);
            // The same wrong pick as in answer; the option is set before addOption hands the word
            // to the step.
            w.setSelectOption(i < wrong ? w.getAnswer() % 4 + 1 : w.getAnswer());
            step.addOption(w);
        }
    }

    private static List<String> words(List<Word> list) {
        List<String> out = new ArrayList<>();
        for (Word w : list) {
            out.add(w.getWord());
        }
        return out;
    }

    /** The user's wrong words as "wordId:level". */
    private static List<String> errors() throws Exception {
        List<String> out = new ArrayList<>();
        for (ErorrWord e : ErorrWord.queryAll(ErorrWord.class)) {
            out.add(e.getWordId() + ":" + e.getErrorLevel());
        }
        return out;
    }

    /** The standard group on screen: with one word a group, group k shows word k+1. */
    private static int groupOf(WordsSmartActivity smart) {
        // Word ids start at 1, so group k holds word k + 1 and the id less one is the group.
        return smart.getWord(0).getId() - 1;
    }

    /** The guide overlay window on top of an activity, if one shows. */
    private static View guide(Activity a) {
        idle();
        // The shadow of the activity's WindowManager lists the views added as windows.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            // A guide window is told apart by the guide_image view inside it.
            if (v.findViewById(R.id.guide_image) != null) {
                return v;
            }
        }
        return null;
    }

    /** Whether the word book's letter overlay (a bare TextView window) is on the window manager. */
    private static boolean letterOverlay(Activity book) {
        ShadowWindowManagerImpl wm = Shadow.extract(book.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            // A window whose root view is itself a TextView counts as the letter overlay.
            if (v instanceof TextView) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView t = root.findViewById(id);
        // null when the id is absent, so the caller's assertEquals fails with a message instead of
        // a NullPointerException.
        return t == null ? null : t.getText().toString();
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper; delayed ones wait until fake time
        // moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(Callable<Boolean> c) throws Exception {
        // Up to 1000 rounds of idling and a 10 ms real sleep, about ten seconds, give the download
        // and AsyncTask threads time to post back.
        for (int i = 0; i < 1000 && !c.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Calling the condition once more makes a timeout fail the test instead of passing
        // silently.
        assertTrue(c.call());
    }
}
