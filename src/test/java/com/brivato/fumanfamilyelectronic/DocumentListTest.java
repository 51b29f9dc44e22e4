/*
 * Exercises ElectroniclistActivity: paging by pulling the layout up at the list's end, refreshing
 * by pulling down, recovering from a first load made with the server down, opening a row's page,
 * and the back key with and without login extras. rowsOf polls until the adapter holds an exact
 * count, so the counts here pin down paging: 20 rows first, 25 after one pull-up, and no change
 * once a page comes back empty.
 */
package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivato.fumanfamilyelectronic.activity.ElectroniclistActivity;
import com.brivato.fumanfamilyelectronic.activity.ShowPDFActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import appserver.AppServer;

/** The document list and opening a document. */
public class DocumentListTest extends AppTestBase {

    private static ListView rowsOf(ElectroniclistActivity list, int count) throws InterruptedException {
        ListView rows = list.findViewById(R.id.listView_ectronicdocument);
        // Waits for an exact count, not a minimum, so a page that loaded twice or not at all makes
        // the wait fail to finish.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    private static float pullUpAtTheEnd(ListView rows, ViewGroup layout) {
        // Selecting the last row and idling the main looper puts the list at its end before the
        // pull, so the layout treats the drag as a load-more pull.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // pull returns how far the layout moved; negative means it accepted an upward pull, zero
        // that it refused it.
        return pull(layout, -400);
    }

    @Test
    public void listLoadsPagesByPullingUpUntilOneIsEmptyAndRefreshesByPullingDown() throws Exception {
        ElectroniclistActivity list = launch(ElectroniclistActivity.class, logIn(PHONE, "86"));
        ViewGroup layout = list.findViewById(R.id.pl_laout_ectronicdocument);
        ListView rows = rowsOf(list, 20);

        // First pull-up loads 5 more rows (20 to 25); the second is still accepted and returns an
        // empty page.
        assertTrue(pullUpAtTheEnd(rows, layout) < 0);
        rowsOf(list, 25);
        assertTrue(pullUpAtTheEnd(rows, layout) < 0);
        waitFor(() -> rows.getTranslationY() == 0);
        // Once the layout has settled, a third pull-up moves nothing and the count stays at 25:
        // loading has stopped.
        assertEquals(0, pullUpAtTheEnd(rows, layout), 0);
        assertEquals(25, rows.getAdapter().getCount());

        // Back at the top, a downward pull refreshes to the first 20 rows, and paging works again
        // from there.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pull(layout, 400) > 0);
        rowsOf(list, 20);
        assertTrue(pullUpAtTheEnd(rows, layout) < 0);
        rowsOf(list, 25);
    }

    @Test
    public void listThatFailedToLoadIsReleasedAndLoadsOnTheNextPull() throws Exception {
        Intent fromLogin = logIn(PHONE, "86");
        // The login reply is taken first, then the server is stopped so the list's own first load
        // fails.
        server.stop();
        ElectroniclistActivity list = launch(ElectroniclistActivity.class, fromLogin);
        ViewGroup layout = list.findViewById(R.id.pl_laout_ectronicdocument);
        // With nothing loaded, both a pull down and a pull up are still accepted, and each must
        // spring back to zero rather than stay held.
        assertTrue(pull(layout, 400) > 0);
        waitFor(() -> layout.getChildAt(0).getTranslationY() == 0);
        assertTrue(pull(layout, -400) < 0);
        waitFor(() -> layout.getChildAt(0).getTranslationY() == 0);
        // After the restart, one pull-up must load exactly 5 rows, not the 20 of a fresh first
        // load.
        server = AppServer.start();
        assertTrue(pull(layout, -400) < 0);
        rowsOf(list, 5);
    }

    @Test
    public void tappedDocumentOpensItsPage() throws Exception {
        ElectroniclistActivity list = launch(ElectroniclistActivity.class, logIn(PHONE, "86"));
        ListView rows = rowsOf(list, 20);
        // Taps the fourth row (index 3) through the list's click path.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        ShowPDFActivity pdf = (ShowPDFActivity) follow(ShowPDFActivity.class);
        WebView page = pdf.findViewById(R.id.wb_view);
        // The page URL carries the account's QR code and the tapped row's board ID as query
        // parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?Qrcode=QR8613800000000&&BoardID=B0004"));
    }

    @Test
    public void listOpenedWithoutExtrasShowsTheCachedAccountAndAsksBeforeLeaving() throws Exception {
        ElectroniclistActivity fromLogin = launch(ElectroniclistActivity.class, logIn(PHONE, "86"));
        rowsOf(fromLogin, 20);
        // Opened from login, back is handled and finishes the list at once.
        assertTrue(fromLogin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(fromLogin.isFinishing());

        // A null intent leaves the list to use the account cached by the login above; it must
        // still show 20 rows.
        ElectroniclistActivity cached = launch(ElectroniclistActivity.class, null);
        rowsOf(cached, 20);
        assertTrue(cached.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Without login extras, back asks first; the dialog text is R.string.logout, and the
        // positive answer goes to the home screen and kills the process.
        assertEquals(cached.getString(R.string.logout), answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shadowOf(cached).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
