package at.selvarex.tuwien;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import at.selvarex.tuwien.activity.AuthenticateActivity;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;
import stubs.server.TissServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its users do and drives the paused main looper for the tests and the start command. */
public class AppDriver {

    public static final String USER = "e12345678", PASSWORD = "tiss!2026$";

    /**
     * MainApplication, then MainActivity as the launcher, with the TISS stand-in running in its
     * data file's state; statics a previous test left are cleared first.
     */
    public static MainActivity start() {
        settlePreviousTest();
        TissServer.start();
        TissServer.reset();
        ReflectionHelpers.setStaticField(WebViewHttpHelper.class, "busy", false);
        ReflectionHelpers.setStaticField(WebViewHttpHelper.class, "lock", -1);
        AuthenticateActivity.authenticated = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Lets requests a previous test left running end (the web view is shared by static state),
     * so that their relogins and logouts can't reach this test: waits until the web view has been
     * free for half a second, at most 15 s.
     */
    private static void settlePreviousTest() {
        long end = System.currentTimeMillis() + 15000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ReflectionHelpers.<Boolean>getStaticField(WebViewHttpHelper.class, "busy")
                    || ReflectionHelpers.<Integer>getStaticField(WebViewHttpHelper.class, "lock") != -1) {
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
    }

    /** Starts with a stored token, as a user who stayed logged in. */
    public static MainActivity startLoggedIn() {
        prefs().edit().putString("zidToken", "token").commit();
        return start();
    }

    /** Logs in through the login screen (J2) and waits for the menu. */
    public static MainActivity startSignedIn(boolean stayLoggedIn) {
        MainActivity activity = start();
        logIn(activity, USER, PASSWORD, stayLoggedIn);
        until(() -> activity.findViewById(R.id.grid_view) != null, 20000);
        return activity;
    }

    public static void logIn(MainActivity activity, String user, String password, boolean stayLoggedIn) {
        activity.<TextView>findViewById(R.id.input_login_username).setText(user);
        activity.<TextView>findViewById(R.id.input_login_password).setText(password);
        activity.findViewById(R.id.input_login_check_policy).performClick();
        if (stayLoggedIn) activity.findViewById(R.id.input_login_check_stay_loggedin).performClick();
        activity.findViewById(R.id.btn_login_submit).performClick();
    }

    public static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper for the given time while worker threads go on. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Visible text of the activity's window, one line per shown text view. */
    public static String screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) lines.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }

    /** The first shown view of the given class whose text (or hint) is the given one. */
    public static <T extends TextView> T findText(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root.isShown() && (text.contentEquals(((TextView) root).getText())
                || text.contentEquals(String.valueOf(((TextView) root).getHint())))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
