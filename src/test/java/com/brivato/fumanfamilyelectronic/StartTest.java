/*
 * Robolectric tests of the app's entry screens: the splash chooses its next screen from the saved
 * login state and the locale, the link screen hands a URL to a browser or shows a toast, and back
 * on the login screen asks before leaving. Each test starts an activity with the inherited launch
 * helper and reads what it started from its Robolectric shadow.
 */
package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.brivato.fumanfamilyelectronic.activity.ElectroniclistActivity;
import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.StartActivity;
import com.brivato.fumanfamilyelectronic.activity.WebViewActivity;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

/** The splash, opening a link, and leaving the app. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginAfterTwoSecondsWithTheLocalesScript() throws Exception {
        // RequestCodeInfo.Lan is set from the default locale when the splash starts, so the locale
        // is changed first and restored in finally, so later tests keep it even if an assertion
        // fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        try {
            StartActivity start = launch(StartActivity.class, null);
            assertEquals("T", RequestCodeInfo.Lan);
            // The splash starts its next screen after a delay, so waitFor polls; peek leaves the
            // intent queued for getNextStartedActivity on the next line.
            waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
        launch(StartActivity.class, null);
        // This second launch expects "S", so it relies on the restored default locale not being
        // one that yields "T".
        assertEquals("S", RequestCodeInfo.Lan);
    }

    @Test
    public void splashOpensTheListOnceLoggedIn() throws Exception {
        // A "save" value of "1" counts as logged in, so the splash goes to the list instead of the
        // login screen.
        SpUtil.putString(app(), "save", "1");
        StartActivity start = launch(StartActivity.class, null);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(ElectroniclistActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkOpensInTheBrowserOrToasts() {
        String url = "http://localhost:8765/product.html";
        WebViewActivity web = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("stURL", url));
        // No browser is installed yet, so the link screen shows its error toast instead of
        // starting one.
        assertEquals("网址输入错误，请重新输入！", toast());

        installBrowser();
        // With a browser installed, the same URL now leaves as an ACTION_VIEW intent.
        web = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("stURL", url));
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        click(web, R.id.img_back_bindmail);
        assertTrue(web.isFinishing());
    }

    @Test
    public void backOnLoginAsksThenLeaves() {
        LoginActivity login = launch(LoginActivity.class, null);
        // True means the back key was consumed, so a dialog is shown instead of the screen
        // closing.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(login.getString(R.string.logout), answerDialog(DialogInterface.BUTTON_POSITIVE));
        // Confirming goes to the home screen and kills the app's own process, which Robolectric
        // records instead of doing.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
