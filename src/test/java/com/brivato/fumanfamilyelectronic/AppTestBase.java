package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.SCRActivity;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * What the app's tests share: the server stand-in on this machine, and the moves a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000000";
    /**
     * The form the login reply uses: area code, "@", number.
     */
    protected static final String MOBILE = "86@" + PHONE;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Lan is static and outlives a test; reset so each test starts with Simplified.
        RequestCodeInfo.Lan = "S";
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, in step with the clock, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make 10 s. The real sleep lets request threads answer; idleFor runs
        // their messages and the timers.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more, so a condition met in the last round passes.
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server gone, as with no network, then brings it back. */
    protected void offline(Steps steps) throws Exception {
        // Requests now fail to connect and reach handlers as failures.
        server.stop();
        try {
            steps.run();
        } finally {
            // In finally, so @After has a server to stop even when the steps fail.
            server = AppServer.start();
        }
    }

    /** Waits until the code button asks for a code again and can be tapped. */
    protected static void waitForCodeButton(Activity activity, int id) throws InterruptedException {
        // Both checks, as TimeCountUtils.onFinish restores the text and the clickability.
        waitFor(() -> text(activity, id).equals(activity.getString(R.string.getverificationnumber))
                && activity.findViewById(id).isClickable());
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // Without an intent, a plain one for the class; setup runs the activity up to resumed.
        return Robolectric.buildActivity(activity, intent == null ? new Intent(app(), activity) : intent).setup().get();
    }

    /** The activity the last one started, launched as Android would. */
    protected static Activity follow(Class<? extends Activity> expected) {
        // Takes the intent off the queue, so each started activity is followed once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertTrue(next.toString(), next.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when no listener is set, so a dead button fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast that says this. */
    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    /** Taps a button of the dialog in front; returns the dialog's message. */
    protected static String answerDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(button).performClick();
        // Runs what the tap posted before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The banner's pager, after showing the page at this index. */
    protected static ViewPager showPage(Activity activity, int bannerId, int index) {
        // The pager is the banner's first child.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(bannerId)).getChildAt(0);
        // No smooth scroll, so the page is in place after one idle.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /** Taps the banner page on screen. */
    protected static void tapPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge is at the scroll position is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Drags a finger down (dy > 0) or up over the view and lifts it; returns where its content stays. */
    protected static float pull(ViewGroup layout, float dy) {
        long time = android.os.SystemClock.uptimeMillis();
        // A pull down starts at y 10; a pull up starts low enough to end at y 10, e.g. dy -100
        // goes from 110 to 10.
        float y = dy > 0 ? 10 : 10 - dy;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of a tenth of dy each, 10 ms apart.
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 50, y + dy * step / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Read right after the lift, with no looper run in between.
        return layout.getChildAt(0).getTranslationY();
    }

    /** Lets a browser open web addresses, so that the app's checks find one. */
    protected static void installBrowser() {
        // Only the intent filter below matters for resolving.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only http addresses; https ones still find no app.
        filter.addDataScheme("http");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Logs in with a code the server sent; returns the intent that opens the document list. */
    protected Intent logIn(String phone, String areaCode) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Other codes go through the picker; 86 is taken as the screen's starting code.
        if (!areaCode.equals("86")) {
            click(login, R.id.ll_choicecountry_login);
            // Delivers the picker's result directly, as SCRActivity would, without showing it.
            shadowOf(login).receiveResult(new Intent(login, SCRActivity.class), Activity.RESULT_OK,
                    new Intent().putExtra("mobile", areaCode).putExtra("imgURL", "http://localhost:8765/flag_purple.png"));
        }
        type(login, R.id.et_putphonenum_logion, phone);
        click(login, R.id.txt_timecount);
        waitFor(() -> server.lastCode(areaCode + "@" + phone) != null);
        type(login, R.id.et_putverificationcode_logion, server.lastCode(areaCode + "@" + phone));
        click(login, R.id.txt_logion);
        // peek leaves the intent queued for the getNextStartedActivity below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().hasExtra("LogionVericationBean"));
        return shadowOf(app()).getNextStartedActivity();
    }
}

