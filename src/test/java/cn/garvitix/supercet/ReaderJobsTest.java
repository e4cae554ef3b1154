/*
 * Robolectric tests for the built-in reader on the served plain text book: opening it from the
 * main screen and from the history, its menu, contents with bookmarks and notes, search, page
 * settings, the progress bar, pull-down page bookmarks, the note editor and the page header and
 * footer, plus the rules these rest on. Most tests begin with `openFromHistory`, which signs a
 * person in, copies the book into the files folder, saves a history row for item 101 and taps that
 * row. `until` then follows the screens the app starts. `app()` reads the `FBReaderApp` singleton,
 * whose state the tests use both to drive the reader (page jumps, bookmarks, selections) and to
 * check where it stands. Taps, long presses and pulls are built as `MotionEvent`s on the reader's
 * views, with the main looper idled afterwards so posted work runs.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import cn.garvitix.supercet.activity.LoadingActivity;
import cn.garvitix.supercet.activity.MainActivity;
import cn.garvitix.supercet.activity.NavigaActivity;
import cn.garvitix.supercet.activity.PersonActivity;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.db.BookInfoBeanDB;
import cn.garvitix.supercet.db.BookPageInfoBeanDB;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.ycreader.activity.LabelActivity;
import cn.garvitix.supercet.ycreader.activity.MyMenuActivity;
import cn.garvitix.supercet.ycreader.activity.SearchResultActivity;
import cn.garvitix.supercet.ycreader.activity.TocMyActivity;
import cn.garvitix.supercet.ycreader.view.MenuPopWindow;
import cn.garvitix.supercet.ycreader.view.TitleView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ShowMenuAction;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader (J22-J30): the served plain text book in FBReader and the app's screens around it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * The same bytes the server sends as `book1.txt`, read relative to the working directory.
     */
    private static final File BOOK = new File("stubs/server/data/files/book1.txt");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test follows its own chain of started
     * screens.
     */
    private final Screens screens = new Screens(false);

    // ---- the jobs ----

    @Test
    public void j22OpenFromMainScreenAndHistoryAndCloseRefreshesPercent() throws Exception {
        Screens.useServer();
        Screens.store("student", "secret1");
        FileUtil.addSharedPreferencesMsg(app, NavigaActivity.KEY, "seen");
        screens.run(new Intent(app, LoadingActivity.class), 50);
        MainActivity main = (MainActivity) until(MainActivity.class);
        // the main screen's download leaves the served book as the cache file of its content
        Content content = firstContent(main);
        // Instead of a real download, the served book is copied to the content's cache file and
        // marked complete, so the slot tap opens the reader at once.
        DownLoadFile file = DownLoadFile.Instance(content);
        file.getCacheFile().getParentFile().mkdirs();
        Files.copy(BOOK.toPath(), file.getCacheFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.downloadComplete();
        main.findViewById(R.id.main_ll_one).performClick();
        FBReader reader = (FBReader) until(FBReader.class);
        assertTrue(pageText(reader).startsWith("Chapter 1 Reading for the"));
        // A tap at 90% of the width turns to page 2; the back button then closes the reader, which
        // stores the reading percent.
        tap(reader, 0.9f);
        menu(reader).findViewById(R.id.ib_head_back).performClick();
        BookInfoBean stored = BookInfoBeanDB.getBookInfoBean(app, content.getId(), "student");
        String percent = stored.getPercent();
        // `percent(2)` rounds 2 × 100 / Total; with 7 pages that is 28.57, so "29%".
        assertEquals(percent(2), percent);

        main.findViewById(R.id.person_iv).performClick();
        PersonActivity history = (PersonActivity) until(PersonActivity.class);
        ListView list = (ListView) history.findViewById(R.id.person_gv_histoty);
        // Lays out the rows so their texts can be read and clicked.
        shadowOf(list).populateItems();
        assertTrue(Screens.texts(list).contains(percent));
        shadowOf(list).performItemClick(0);
        reader = (FBReader) until(FBReader.class);
        assertEquals(2, app().getTextView().pagePosition().Current); // reopens where it was left
        // One more turn from page 2 gives page 3, and the history row shows the new percent once
        // the reader closes.
        tap(reader, 0.9f);
        menu(reader).findViewById(R.id.ib_head_back).performClick();
        idle();
        shadowOf(list).populateItems();
        assertTrue(Screens.texts(list).contains(percent(3)));
    }

    @Test
    public void j23MenuOpensContentsAndLeaves() throws Exception {
        FBReader reader = openFromHistory();
        MyMenuActivity menu = menu(reader);
        menu.findViewById(R.id.mulu_textview_home_menu).performClick();
        TocMyActivity toc = (TocMyActivity) until(TocMyActivity.class);
        // Opening the contents closes the menu screen.
        assertTrue(menu.isFinishing());
        assertEquals("四级阅读精选", ((TextView) toc.findViewById(R.id.toc_title)).getText().toString());
        toc.finish();
        menu = menu(reader);
        menu.findViewById(R.id.share_textview_home_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(menu.isFinishing());
        // the older bottom menu, with the reader and app that the "menu" action holds, builds its
        // page and progress popups on the first tap
        MenuPopWindow bottom = new MenuPopWindow(ShowMenuAction.BaseActivity, ShowMenuAction.Reader);
        bottom.createPopWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottom.getContentView().findViewById(R.id.page_textview_home_menu).performClick();
        assertTrue(bottom.getPagePopWindow().isShowing());
        bottom.getContentView().findViewById(R.id.progress_textview_home_menu).performClick();
        assertTrue(bottom.getProgressPopWindow().isShowing());
        menu = menu(reader);
        menu.findViewById(R.id.ib_head_back).performClick();
        assertTrue(menu.isFinishing());
        // Back in the menu closes the menu and the reader with it.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void j24ContentsBookmarksAndNotesJumpToEntry() throws Exception {
        FBReader reader = openFromHistory();
        FBReaderApp fb = app();
        // Gives the book a page bookmark on page 2 and a note with text "要点" on the selected first
        // line, then goes home so each later jump can be seen.
        fb.getTextView().gotoPage(2);
        fb.addInvisibleBookmark(40);
        fb.getTextView().selectLine(0);
        fb.addSelectionBookmark2(fb.getTextView().getSelectedText(), "要点", fb.getTextView().getSelectionStartPosition(),
                fb.getTextView().getSelectionEndPosition());
        fb.getTextView().gotoHome();
        MyMenuActivity menu = menu(reader);
        menu.findViewById(R.id.mulu_textview_home_menu).performClick();
        TocMyActivity toc = (TocMyActivity) until(TocMyActivity.class);
        assertEquals(Arrays.asList("Chapter 1 Reading for the Main Idea", "Chapter 2 Finding Details",
                "Chapter 3 Words in Context"), rows(tocList(toc, 0)));
        toc.findViewById(R.id.menu_2).performClick();
        idle();
        ListView marks = tocList(toc, 1);
        assertTrue(toc.findViewById(R.id.menu_2).isSelected());
        assertEquals(2, rows(marks).size());
        // The bookmark's time is under a minute old, so it is shown as "刚刚" (see
        // `relativeTimeText`).
        assertTrue(Screens.texts(marks).contains("刚刚"));
        toc.findViewById(R.id.menu_3).performClick();
        idle();
        assertTrue(Screens.texts(tocList(toc, 2)).contains("要点"));
        // Row 1 of the bookmarks tab jumps to page 2 and closes the contents.
        shadowOf(marks).performItemClick(1);
        assertTrue(toc.isFinishing());
        assertEquals(2, fb.getTextView().pagePosition().Current);
        toc = reopenContents(reader);
        // Row 2 of the contents is the third chapter.
        shadowOf(tocList(toc, 0)).performItemClick(2);
        assertTrue(pageText(reader).contains("Chapter 3 Words in Context"));
    }

    @Test
    public void j25SearchWithPagedResultsAndJumpToHit() throws Exception {
        FBReader reader = openFromHistory();
        MyMenuActivity menu = menu(reader);
        ((EditText) menu.findViewById(R.id.et_search)).setText("the");
        menu.findViewById(R.id.ib_head_search).performClick();
        SearchResultActivity search = (SearchResultActivity) until(SearchResultActivity.class);
        // Search marks each hit in the text model, so the number of marks is the number of hits.
        int count = app().getTextView().getModel().getMarks().size();
        assertTrue(count > 10);
        assertEquals("搜索结果:" + count, switcherText(search));
        PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_listview);
        ListView list = pull.getRefreshableView();
        // The first page of results holds 10 rows, not counting header and footer rows.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        pullList(pull);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == Math.min(20, count));
        // Hit 14 is on the second page of results, so it can be tapped only after the pull loaded
        // it.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 14);
        assertTrue(search.isFinishing());
        assertEquals(400, shadowOf(search).getResultCode());
        // The result is handed back to the reader by hand, as it would be on return from the
        // search screen.
        shadowOf(reader).receiveResult(new Intent(reader, SearchResultActivity.class), 400, shadowOf(search).getResultIntent());
        assertEquals(FBReaderApp.SEARCH_POPUP, app().getActivePopup());
        int hitParagraph = app().getTextView().getModel().getMarks().get(14).ParagraphIndex;
        // The hit's paragraph lies between the first and last shown paragraphs, so it is on the
        // page now shown.
        assertTrue(app().getTextView().getStartCursor().getParagraphIndex() <= hitParagraph);
        assertTrue(app().getTextView().getEndCursor().getParagraphIndex() >= hitParagraph);
    }

    @Test
    public void j26BackgroundNightBrightnessAndFontSizeKeptPerBook() throws Exception {
        FBReader reader = openFromHistory();
        MyMenuActivity menu = menu(reader);
        menu.findViewById(R.id.page_textview_home_menu).performClick();
        View page = latestPopup().getContentView();
        ((RadioButton) page.findViewById(R.id.night_rb)).performClick();
        // The day profile keeps the blue wallpaper after night mode is picked.
        assertEquals("wallpapers/bg_blue.png", ColorProfile.get(ColorProfile.DAY).WallpaperOption.getValue());
        int before = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        page.findViewById(R.id.increase_font_textview_page_menu).performClick();
        int after = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        assertTrue(after > before);
        // A larger font is stored for this book and person under the new size.
        assertNotNull(BookPageInfoBeanDB.getBookPageInfoBeanDB(app, 101, "student", after));
        SeekBar brightness = (SeekBar) page.findViewById(R.id.seekbar_system_page_menu);
        brightness.setProgress(30);
        // The listener is called directly; progress 30 becomes a window brightness of 0.3.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        reader.finish();
        reader = openFromHistory();
        // Reopening the book brings back its brightness and font size.
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(after, (int) ((TextView) reader.findViewById(R.id.main_view)).getTextSize());
    }

    @Test
    public void j27ProgressSeekBarTurnsToPage() throws Exception {
        FBReader reader = openFromHistory();
        MyMenuActivity menu = menu(reader);
        menu.findViewById(R.id.progress_textview_home_menu).performClick();
        View progress = latestPopup().getContentView();
        SeekBar bar = (SeekBar) progress.findViewById(R.id.seekbar_system_page_menu);
        int total = app().getTextView().pagePosition().Total;
        // Progress is 0-based and pages are 1-based: with 7 pages the bar's maximum is 6, and
        // progress 6 shows page 7 with the label "7/7  Chapter…".
        assertEquals(total - 1, bar.getMax());
        assertEquals(0, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, total - 1, true);
        assertEquals(total, app().getTextView().pagePosition().Current);
        assertTrue(((TextView) progress.findViewById(R.id.tv_progress)).getText().toString()
                .startsWith(total + "/" + total + "  Chapter"));
    }

    @Test
    public void j28PullingThePageDownAddsAndRemovesAPageBookmark() throws Exception {
        FBReader reader = openFromHistory();
        pullDown(reader, 500);
        List<Bookmark> marks = app().getInvisibleBookmark(100);
        assertEquals(1, marks.size());
        // The bookmark holds the page's text; the first 20 characters are compared.
        assertTrue(pageText(reader).startsWith(marks.get(0).getText().substring(0, 20)));
        pullDown(reader, 180); // short of the threshold: the bookmark stays as it is
        assertEquals(1, app().getInvisibleBookmark(100).size());
        // A second full pull on the same page removes the bookmark again.
        pullDown(reader, 500);
        assertEquals(0, app().getInvisibleBookmark(100).size());
    }

    @Test
    public void j29NoteEditorAndBookmarkActions() throws Exception {
        FBReader reader = openFromHistory();
        // The first long press on the line opens the note editor with that line as its text.
        longPressFirstLine(reader);
        LabelActivity label = (LabelActivity) until(LabelActivity.class);
        assertEquals("Chapter 1 Reading for the Main Idea", ((TextView) label.findViewById(R.id.tv_orginal)).getText().toString());
        ((EditText) label.findViewById(R.id.et_content)).setText("主旨");
        label.findViewById(R.id.btn_ok).performClick();
        assertEquals("主旨", app().getVisibleBookmarks().get(0).getNote());

        // The line now has a note, so a long press shows the actions popup instead.
        longPressFirstLine(reader);
        View actions = latestPopup().getContentView();
        actions.findViewById(R.id.copy_button_sun_pop_note_appearance).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Chapter 1 Reading for the Main Idea", clipboard.getText().toString());
        assertEquals("“Chapter 1 Reading for the Main Idea”已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        longPressFirstLine(reader);
        latestPopup().getContentView().findViewById(R.id.note_button_sun_pop_note_appearance).performClick();
        label = (LabelActivity) until(LabelActivity.class);
        assertEquals("主旨", ((EditText) label.findViewById(R.id.et_content)).getText().toString());
        ((EditText) label.findViewById(R.id.et_content)).setText("主旨句");
        label.findViewById(R.id.btn_ok).performClick();
        assertEquals("主旨句", app().getVisibleBookmarks().get(0).getNote());

        longPressFirstLine(reader);
        latestPopup().getContentView().findViewById(R.id.search_button_sun_pop_note_appearance).performClick();
        SearchResultActivity search = (SearchResultActivity) until(SearchResultActivity.class);
        // Searching for the selected line finds it only once in the book.
        assertEquals("搜索结果:1", switcherText(search));

        longPressFirstLine(reader);
        // Clearing removes the note, so no visible bookmark is left.
        latestPopup().getContentView().findViewById(R.id.clear_button_sun_pop_note_appearance).performClick();
        assertEquals(0, app().getVisibleBookmarks().size());
    }

    @Test
    public void j30PageHeaderAndFooter() throws Exception {
        openFromHistory();
        app().getTextView().gotoPage(2);
        final List<String> drawn = new ArrayList<>();
        // Records what the page draws, on a 320 × 480 surface where each character is 8 pixels
        // wide.
        app().getTextView().paint(new ZLPaintContext() {
            public int getWidth() { return 320; }
            public int getHeight() { return 480; }
            public int getStringWidth2(String text) { return text.length() * 8; }
            public void drawDottedline(int x1, int y1, int x2, int y2) { drawn.add("line"); }
            public void drawString2(int x, int y, float size, String text, TitleView.TextType type) {
                drawn.add(type + ":" + text);
            }
            public void drawBookMark(int x) { drawn.add("mark"); }
        }, ZLView.PageIndex.current);
        int total = app().getTextView().pagePosition().Total;
        String title = app().getCurrentTOCElement().getText();
        assertTrue(title.startsWith("Chapter"));
        // Drawing order: chapter title in the header, two dotted lines, then the page as "2/Total
        // " in the footer.
        assertEquals(Arrays.asList("Title:" + title, "line", "line", "Foot:2/" + total + " "), drawn.subList(0, 4));
        // The last draw is the clock in the footer as hh:mm.
        assertTrue(drawn.get(4).matches("Foot:[0-2]\\d:[0-5]\\d")); // the clock
        // Exactly five draws: no bookmark sign is drawn, as this page has no page bookmark in this
        // test.
        assertEquals(5, drawn.size());
    }

    // ---- the rules they rest on ----

    @Test
    public void bookmarksAreGroupedUnderTheirChapterTitleOnce() throws Exception {
        openFromHistory();
        TocMyActivity toc = (TocMyActivity) screens.run(new Intent(app, TocMyActivity.class), 50);
        // paragraphs 0, 4 and 7 are the chapter headings; a bookmark in the last chapter is kept too
        List<Bookmark> marks = new ArrayList<>();
        // Each bookmark spans offsets 0 to 3 of its paragraph: 1 and 2 fall in chapter 1, 5 in
        // chapter 2 and 8 and 9 in chapter 3.
        for (int paragraph : new int[] {1, 2, 5, 8, 9}) {
            marks.add(new Bookmark(-1, 101, "p" + paragraph, "", new ZLTextPosition(paragraph, 0, 0),
                    new ZLTextPosition(paragraph, 3, 0), new Date(), false));
        }
        List<Object> rows = toc.calcListDatas(marks, toc.getTOCMap());
        // Each chapter title comes once, just before its bookmarks, in paragraph order.
        assertEquals(Arrays.<Object>asList("Chapter 1 Reading for the Main Idea", marks.get(0), marks.get(1),
                "Chapter 2 Finding Details", marks.get(2), "Chapter 3 Words in Context", marks.get(3), marks.get(4)), rows);
    }

    @Test
    public void relativeTimeText() throws Exception {
        openFromHistory();
        TocMyActivity toc = (TocMyActivity) screens.run(new Intent(app, TocMyActivity.class), 50);
        long now = System.currentTimeMillis();
        // Under a minute is "刚刚", then whole minutes, hours and days up to 29; 65 days gives "2月前"
        // (65 / 30 rounded down).
        assertEquals("刚刚", toc.clacTime(new Date(now - 59_000)));
        assertEquals("5分钟前", toc.clacTime(new Date(now - 5 * 60_000 - 1000)));
        assertEquals("3小时前", toc.clacTime(new Date(now - 3 * 3600_000L - 1000)));
        assertEquals("29天前", toc.clacTime(new Date(now - 29 * 86400_000L - 1000)));
        assertEquals("2月前", toc.clacTime(new Date(now - 65 * 86400_000L)));
    }

    @Test
    public void contentsAndNoteEditorClampTheReadersBrightness() throws Exception {
        openFromHistory();
        // Each pair is the brightness handed in and the percent shown: 0 is raised to 1, 150 is
        // lowered to 100, and 55 stays.
        for (int[] c : new int[][] {{0, 1}, {55, 55}, {150, 100}}) {
            Intent toc = new Intent(app, TocMyActivity.class).putExtra("fbreader.screen.brightness", c[0]);
            Activity a = screens.run(toc, 50);
            assertEquals(c[1] / 100f, a.getWindow().getAttributes().screenBrightness, 0.001f);
            Intent label = new Intent(app, LabelActivity.class).putExtra("fbreader.screen.brightness", c[0]);
            a = screens.run(label, 50);
            assertEquals(c[1] / 100f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        }
    }

    @Test
    public void searchPagingStopsAtTheLastHitAndHighlightsAnyCase() throws Exception {
        openFromHistory();
        SearchResultActivity search = (SearchResultActivity) screens.run(
                new Intent(app, SearchResultActivity.class).putExtra("searchText", "the"), 50);
        int count = app().getTextView().getModel().getMarks().size();
        PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_listview);
        ListView list = pull.getRefreshableView();
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // With 23 hits, pulls at 10 and 20 show 20 and 23 rows, and a pull at 30 still shows 23,
        // so paging stops at the last hit.
        for (int shown = 10; shown < count + 10; shown += 10) {
            pullList(pull);
            final int expected = Math.min(shown + 10, count);
            waitFor(() -> list.getAdapter().getCount() - extra == expected && !pull.isRefreshing());
        }
        assertEquals(count, list.getAdapter().getCount() - extra);
        // a hit on "The" is coloured like one on "the"
        List<ZLTextMark> marks = app().getTextView().getModel().getMarks();
        int i = 0;
        // Finds the first hit that starts with capital "The" at its offset in its paragraph.
        while (!app().getTextView().getModel().getParagraphText(marks.get(i).ParagraphIndex).startsWith("The", marks.get(i).Offset)) {
            i++;
        }
        TextView row = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)
                .findViewById(R.id.tv_search_result_item);
        android.text.Spanned text = (android.text.Spanned) row.getText();
        int at = marks.get(i).getAroundContent().indexOf("The");
        // Exactly one colour span covers the "The" in the row's text, the same colouring as a
        // lower-case hit.
        assertEquals(1, text.getSpans(at, at + 3, android.text.style.ForegroundColorSpan.class).length);
    }

    // ---- helpers ----

    private static FBReaderApp app() {
        // The application object of the running reader, as set when `FBReader` opened.
        return (FBReaderApp) ZLApplication.Instance();
    }

    /** The reader on the served book, opened from the reading history of a signed-in person. */
    private FBReader openFromHistory() throws Exception {
        Person p = new Person();
        p.setUsername("student");
        // The person is set directly as the signed-in user, without logging in.
        InfoApp.USER = p;
        File book = new File(app.getFilesDir(), "book1.txt");
        Files.copy(BOOK.toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The row is saved only when missing, so a percent stored by an earlier step stays.
        if (BookInfoBeanDB.getBookInfoBean(app, 101, "student") == null) {
            BookInfoBean bean = new BookInfoBean();
            bean.setId(101);
            bean.setUsername("student");
            bean.setTitle("四级阅读精选");
            bean.setType("book");
            bean.setPath(book.getAbsolutePath());
            BookInfoBeanDB.saveBookInfoBean(app, bean);
        }
        // The history lists item 101 first; tapping it opens the reader on the copied book.
        PersonActivity history = (PersonActivity) screens.run(new Intent(app, PersonActivity.class), 50);
        ListView list = (ListView) history.findViewById(R.id.person_gv_histoty);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        return (FBReader) until(FBReader.class);
    }

    /** A tap in the middle of the page runs the "menu" action. */
    private MyMenuActivity menu(FBReader reader) throws Exception {
        // A tap at half the width, mid-height, runs the "menu" action and starts the menu screen.
        tap(reader, 0.5f);
        return (MyMenuActivity) until(MyMenuActivity.class);
    }

    private TocMyActivity reopenContents(FBReader reader) throws Exception {
        MyMenuActivity menu = menu(reader);
        menu.findViewById(R.id.mulu_textview_home_menu).performClick();
        return (TocMyActivity) until(TocMyActivity.class);
    }

    private static View widget(Activity reader) {
        return reader.findViewById(R.id.main_view);
    }

    private static String pageText(Activity reader) {
        // Newlines become spaces and double spaces are halved in one pass, so three spaces become
        // two.
        return ((TextView) widget(reader)).getText().toString().replace("\n", " ").replace("  ", " ");
    }

    private static String percent(int page) {
        // Rounds the share of pages read, 2 of 7 gives 29%; used to match the percent in the
        // history.
        return Math.round(page * 100f / app().getTextView().pagePosition().Total) + "%";
    }

    private static void tap(Activity reader, float xFraction) {
        View w = widget(reader);
        float x = w.getWidth() * xFraction;
        float y = w.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart make a tap, not a long press.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void longPressFirstLine(Activity reader) {
        View w = widget(reader);
        // Just below the top padding, on the first line of the page.
        float y = w.getPaddingTop() + 2;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        // Idles the main looper for one second so the long-press timer fires before the finger is
        // lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, y, 0));
        idle();
    }

    /** Pulls the page down from y 100 to y "to" and lets it go, through the BookMarkView that holds it. */
    private static void pullDown(Activity reader, int to) {
        View root = reader.findViewById(R.id.root_view);
        float x = root.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Moves in 20-pixel steps from 120 to `to`: for 180 that is 120, 140, 160 and 180.
        for (int y = 120; y <= to; y += 20) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, to, 0));
        // Two seconds of looper time let the release animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Pulls the results list down from its top and lets it go. */
    private static void pullList(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves from y 40 to y 400 in 20-pixel steps before the release; callers then wait for the
        // new rows.
        for (int y = 40; y <= 400; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static PopupWindow latestPopup() {
        // Asserts that a popup exists and is showing, so the caller can read its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String switcherText(SearchResultActivity search) {
        // The `TextSwitcher` shows its text in its current child view.
        return ((TextView) ((TextSwitcher) search.findViewById(R.id.tv_count)).getCurrentView()).getText().toString();
    }

    /** The list of a tab of the contents screen: 0 contents, 1 bookmarks, 2 notes (each with rows). */
    private static ListView tocList(TocMyActivity toc, int tab) {
        ViewPager pager = (ViewPager) toc.findViewById(R.id.toc_viewpager);
        pager.setCurrentItem(tab);
        idle();
        // The pager's children need not be in tab order, so each list is told apart by its items:
        // contents start with a `TOCTree`, notes hold a visible bookmark, and the bookmarks tab is
        // neither, as is an empty list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.toc_list);
            List<Object> items = new ArrayList<>();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                items.add(list.getAdapter().getItem(j));
            }
            boolean contents = !items.isEmpty() && items.get(0) instanceof TOCTree;
            boolean notes = items.stream().anyMatch(o -> o instanceof Bookmark && ((Bookmark) o).isVisible());
            if (tab == 0 ? contents : !contents && notes == (tab == 2)) {
                shadowOf(list).populateItems();
                return list;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Strips a leading " [" and a trailing "]" from the text `Screens.texts` gives for a
            // row.
            rows.add(Screens.texts(list.getChildAt(i)).replaceAll("^ \\[|\\]$", ""));
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s; each round runs 100 ms of main looper time and sleeps 20 ms so
        // background threads can go on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Follows the screens the app starts until one of the class is reached (10 s at most). */
    private Activity until(Class<? extends Activity> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Activity last = screens.follow(50);
        // A finishing screen of the class, such as a menu that is closing, is skipped and
        // following goes on.
        while (!cls.isInstance(last) || last.isFinishing()) {
            assertTrue("no " + cls.getSimpleName() + " after " + last, System.currentTimeMillis() < end);
            last = screens.follow(100);
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Content firstContent(MainActivity main) throws Exception {
        // The list is private and filled after a load, so it is read by reflection and polled for
        // up to 10 s until it has an item.
        Field f = MainActivity.class.getDeclaredField("mFourContents");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 10_000;
        while (f.get(main) == null || ((List<Content>) f.get(main)).isEmpty()) {
            assertTrue("no contents", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
        return ((List<Content>) f.get(main)).get(0);
    }
}
