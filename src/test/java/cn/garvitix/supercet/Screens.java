/*
 * Opens activities with Robolectric and logs each screen, dialog and toast as a list of bracketed
 * texts, printing only when built with print set. run opens a first intent and hands over to
 * follow. follow keeps idling the main looper, opening each activity the app asks to start and
 * noting new dialogs or toasts, until nothing new appears for the quiet interval. The reached list
 * and the last dialog and toast seen persist across calls, so one instance tracks one session.
 */
package cn.garvitix.supercet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.db.PersonDB;
import cn.garvitix.supercet.utils.UrlUtils;
import cn.garvitix.wanxue.encryption.SessionKey;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Server;

/** Drives the app under Robolectric as a person would see it: each screen it reaches, with its texts. */
public class Screens {
    /**
     * Every activity opened, in order; follow returns the last one, so at least one must have been
     * opened before it is called.
     */
    public final List<Activity> reached = new ArrayList<>();
    /**
     * The last dialog and toast already logged; the shadows keep returning the latest, and these
     * keep each one from being reported twice.
     */
    private Dialog lastDialog;
    private String lastToast;
    private final boolean print;

    public Screens(boolean print) {
        this.print = print;
    }

    /** Starts the server stand-in (once a JVM) and points the app at it. */
    public static Server useServer() throws java.io.IOException {
        Server server = Server.shared();
        UrlUtils.BASEURL = server.base();
        return server;
    }

    /** Stores the person as a login does, for the next start to log in again. */
    static void store(String name, String password) {
        Person p = new Person();
        p.setUsername(name);
        p.setPassword(SessionKey.encrypt(password));
        PersonDB.deleteAllPut(RuntimeEnvironment.getApplication(), p).close();
    }

    /** Starts the given screen, then follows every screen that the app starts until it is quiet for quietMillis. */
    public Activity run(Intent start, long quietMillis) throws InterruptedException {
        open(start);
        return follow(quietMillis);
    }

    /**
     * Each pass opens one pending activity or looks for a new dialog or toast, and either resets
     * the quiet clock. With quietMillis 500, it returns only after 500 ms in which nothing new
     * appeared.
     */
    public Activity follow(long quietMillis) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are not opened.
            if (next != null && next.getComponent() != null) {
                open(next);
                quietSince = System.currentTimeMillis();
            } else if (showOthers()) {
                quietSince = System.currentTimeMillis();
            }
            // The pause lets work on other threads finish and post to the looper before the next
            // idle.
            Thread.sleep(20);
        }
        return reached.get(reached.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The class is loaded by name from the intent's component; a name that is not on the
            // classpath ends the run with an IllegalStateException.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup drives the activity through create, start and resume, so its views are in place
        // when their texts are logged.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        reached.add(a);
        say("== screen: " + cls.getSimpleName() + texts(a.getWindow().getDecorView()));
    }

    private boolean showOthers() {
        boolean changed = false;
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can stay the latest one, so only a showing dialog that differs from
        // the last logged one counts.
        if (d != null && d != lastDialog && d.isShowing()) {
            lastDialog = d;
            say("== dialog:" + texts(d.getWindow().getDecorView()));
            changed = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Toasts are compared by text, so a new toast repeating the previous text is not reported.
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            say("== toast: " + toast);
            changed = true;
        }
        return changed;
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(String what, java.util.function.BooleanSupplier cond) throws InterruptedException {
        // If cond already holds, this returns without idling; otherwise it idles every 10 ms until
        // cond holds or 15000 ms pass.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The view with this id under v (only a shown one, when visible). */
    public static View find(View v, int id, boolean visible) {
        // The search is depth-first, so the first match in child order wins; with visible false, a
        // hidden match is returned too.
        if (v.getId() == id && (!visible || v.isShown())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, visible);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // An invisible or gone view hides its whole subtree, so its children's texts are skipped
        // as well.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a label beside a blank field gives just " [label]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
