/*
 * Tests SCRActivity, the area-code picker, as started for a result from LoginActivity and from
 * both area rows on each change-number screen. openPicker taps the caller's row, checks the
 * request code, and launches the picker with the very intent the caller started; returnPick hands
 * the picker's result back, after which the caller's area label must show '+' and the code. The
 * picker's indexableLayout holds the region RecyclerView as child 0 and the letter strip as child
 * 1. Zones are cached per RequestCodeInfo.Lan value, so a script not yet fetched shows no list
 * while the server is down.
 */
package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.SCRActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.MailVerificationActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.PhoneNumberVerificationActivity;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import appserver.AppServer;

/** The area-code picker and the four places it returns to. */
public class PickerTest extends AppTestBase {

    private static RecyclerView list(SCRActivity picker) {
        // Child 0 of indexableLayout is the region list; PickerTest reads the strip as child 1.
        return (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(0);
    }

    private static ListView hotRegions(SCRActivity picker) throws InterruptedException {
        // The hot-region header is looked up only once the list has rows, since the rows show the
        // zones have arrived.
        waitFor(() -> list(picker).getChildCount() > 0);
        return picker.findViewById(R.id.item_header_city_gridview);
    }

    /** Opens the picker as the caller's tap did; returns the request code it was started with. */
    private static SCRActivity openPicker(Activity caller, int button, int requestCode) {
        click(caller, button);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // Each caller has its own request code: 2 for login, 5 to 8 for the change-number rows in
        // the table below.
        assertEquals(requestCode, request.requestCode);
        // Launching with the caller's own intent lets the picker see whatever extras the caller
        // added.
        return launch(SCRActivity.class, request.intent);
    }

    private static void returnPick(Activity caller, SCRActivity picker) {
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result as if the system returned it; the check above makes sure it
        // set RESULT_OK.
        shadowOf(caller).receiveResult(new Intent(caller, SCRActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void hotRegionPickReturnsItsCodeAndFlagToLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Login starts with area +86 before any pick.
        assertEquals("+86", text(login, R.id.txt_areanum_logion));
        SCRActivity picker = openPicker(login, R.id.ll_choicecountry_login, 2);
        ListView hot = hotRegions(picker);
        assertEquals(4, hot.getAdapter().getCount());
        // Picking hot region 1 returns its area name and flag URL; after the return, the login
        // label reads +852.
        hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
        Intent pick = shadowOf(picker).getResultIntent();
        assertEquals("中国香港", pick.getStringExtra("area"));
        assertEquals("http://localhost:8765/flag_purple.png", pick.getStringExtra("imgURL"));
        returnPick(login, picker);
        assertEquals("+852", text(login, R.id.txt_areanum_logion));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void letterStripFindsTheGroupWhosePickReturnsToEachCaller() throws Exception {
        // Each row: caller screen, area row to tap, expected request code, label that must show
        // the picked code.
        Object[][] callers = {
                {PhoneNumberVerificationActivity.class, R.id.ll_choicecountry_old, 6, R.id.txt_areanum_old},
                {PhoneNumberVerificationActivity.class, R.id.ll_choicecountry_new, 5, R.id.txt_areanum_new},
                {MailVerificationActivity.class, R.id.ll_choicecountry_mail, 8, R.id.txt_areanum_mail},
                {MailVerificationActivity.class, R.id.ll_choicecountry_newmail, 7, R.id.txt_areanum_newmail}};
        for (Object[] caller : callers) {
            Activity screen = launch((Class<? extends Activity>) caller[0], null);
            SCRActivity picker = openPicker(screen, (Integer) caller[1], (Integer) caller[2]);
            hotRegions(picker);
            ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(1);
            // The strip's first entry is the hot-regions header, ahead of the letters.
            assertEquals("热门", ((TextView) strip.getChildAt(0)).getText().toString());
            for (int i = 0; i < strip.getChildCount(); i++) {
                // Tapping the strip's R entry scrolls the list to that group, bringing the wanted
                // row into view.
                if (((TextView) strip.getChildAt(i)).getText().toString().equals("R")) {
                    strip.getChildAt(i).performClick();
                }
            }
            // The row may not be laid out right after the tap, so the test waits until rowNamed
            // finds it.
            waitFor(() -> rowNamed(picker, "日本") != null);
            rowNamed(picker, "日本").performClick();
            returnPick(screen, picker);
            // The picked row must set +81 on whichever label belongs to the row that opened the
            // picker.
            assertEquals("+81", text(screen, (Integer) caller[3]));
        }
    }

    private static View rowNamed(SCRActivity picker, String name) {
        RecyclerView list = list(picker);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txt_name_region);
            // Header rows have no name label, so the null check skips them; rows scrolled above
            // the top are skipped too, so only a visible match is returned.
            if (label != null && label.getText().toString().equals(name) && list.getChildAt(i).getTop() >= 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void zonesAreCachedPerScript() throws Exception {
        // First launch fetches the zones and caches them under the current script.
        hotRegions(launch(SCRActivity.class, null));
        server.stop();
        try {
            SCRActivity cached = launch(SCRActivity.class, null);
            // With the server stopped, the cache alone gives the same 4 hot regions.
            assertEquals(4, hotRegions(cached).getAdapter().getCount());
            RequestCodeInfo.Lan = "T";
            SCRActivity uncached = launch(SCRActivity.class, null);
            // A script with no cache shows no list at all while the server is down.
            assertNull(list(uncached).getAdapter());
        } finally {
            server = AppServer.start();
        }
        // After the restart the picker fetches zones for the new script, and the first hot region
        // uses that script's name.
        ListView hot = hotRegions(launch(SCRActivity.class, null));
        assertEquals("中國", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.txt_name_region)).getText().toString());
    }
}
