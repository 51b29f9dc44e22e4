/*
 * Covers LoginActivity against the local server, and BindPhoneActivity reached from it. The banner
 * reply is stored under SpUtil key tagBanner, so tests wait for that key before assuming banner
 * pages exist, and a later launch reads it with the server stopped. The version check is steered
 * by rewriting this package's versionName in Robolectric's package manager before launching. A
 * successful login stores "1" under SpUtil key save, and a refused code leaves it empty. Tests
 * that stop the server restart it in finally, so the shared server field is live for later tests.
 */
package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.BindPhoneActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.MailVerificationActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.PhoneNumberVerificationActivity;
import com.brivato.fumanfamilyelectronic.bean.LogionVericationBean;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import appserver.AppServer;

/** The login screen: banner, version check, SMS code, login, and the bind-phone chooser. */
public class LoginTest extends AppTestBase {

    private LoginActivity loginWithBanner() throws InterruptedException {
        LoginActivity login = launch(LoginActivity.class, null);
        // The cached banner is the sign that the banner request finished; launch alone returns
        // before it does.
        waitFor(() -> !SpUtil.getString(app(), "tagBanner").isEmpty());
        return login;
    }

    @Test
    public void bannerShowsTheProductsAndOpensTheTappedOnesLink() throws Exception {
        // installBrowser is called before any tap that starts a link, here the banner page.
        installBrowser();
        LoginActivity login = loginWithBanner();
        // Page index 1 links to product id=2; in the chooser test below, page 2 links to id=3.
        ViewPager pager = showPage(login, R.id.banner, 1);
        assertEquals(3, pager.getAdapter().getCount());
        tapPage(pager);
        assertEquals("http://localhost:8765/product.html?id=2", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerComesFromItsCacheWithoutAsking() throws Exception {
        loginWithBanner();
        // Stopped only after the first launch has cached the banner, so the second launch can show
        // 3 pages from the cache alone.
        server.stop();
        try {
            LoginActivity again = launch(LoginActivity.class, null);
            assertEquals(3, showPage(again, R.id.banner, 0).getAdapter().getCount());
        } finally {
            server = AppServer.start();
        }
    }

    @Test
    public void bannerThatFailedIsAskedForAgainOnTheNextLaunch() throws Exception {
        offline(() -> {
            // Binds the same host and port the app's URLs use, and answers every path with a
            // one-element array whose success is false.
            HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            refusing.createContext("/", exchange -> {
                byte[] body = "[{\"success\":false,\"errorMsg\":\"暂无产品\"}]".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            refusing.start();
            try {
                launch(LoginActivity.class, null);
                // The app must show the reply's errorMsg as a toast.
                waitForToast("暂无产品");
            } finally {
                // Stop with no delay frees the port before the real server is used again.
                refusing.stop(0);
            }
        });
        // The fresh launch must fetch 3 pages, proving the failed reply was not cached.
        assertEquals(3, showPage(loginWithBanner(), R.id.banner, 0).getAdapter().getCount());
    }

    private static void runAsVersion(String version) {
        // Changes the versionName the app reads for itself; it affects every later launch in this
        // test.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = version;
    }

    @Test
    public void versionCheckHidesOffersOrRequiresTheUpdate() throws Exception {
        String download = "http://localhost:8765/download.html";
        LoginActivity current = launch(LoginActivity.class, null);
        // With the version unchanged, the check reports the latest version and keeps the update
        // row hidden.
        waitFor(() -> text(current, R.id.txt_versionup).equals("已是最新版本"));
        assertEquals(View.GONE, current.findViewById(R.id.rl_version_up).getVisibility());

        runAsVersion("0.9");
        // Version 0.9 gets only the optional update row, whose button opens the download page.
        LoginActivity older = launch(LoginActivity.class, null);
        waitFor(() -> older.findViewById(R.id.rl_version_up).getVisibility() == View.VISIBLE);
        click(older, R.id.rl_submint_version);
        assertEquals(download, shadowOf(older).getNextStartedActivity().getDataString());

        runAsVersion("0.5");
        // Version 0.5 gets a dialog that cannot be cancelled, naming 1.0 as the required version;
        // its positive button opens the same download page.
        LoginActivity tooOld = launch(LoginActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestDialog()).isCancelable());
        assertEquals("当前版本过低，请更新至 1.0", answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertEquals(download, shadowOf(tooOld).getNextStartedActivity().getDataString());
    }

    @Test
    public void codeButtonSendsTheCodeAndCountsDown() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.txt_timecount);
        assertEquals("手机号码不能为空，请输入", toast());
        // No code is recorded for "86@", the key an empty number would produce.
        assertNull(server.lastCode("86@"));

        type(login, R.id.et_putphonenum_logion, PHONE);
        click(login, R.id.txt_timecount);
        // The label changes as soon as the button is tapped, before any reply arrives.
        assertEquals(login.getString(R.string.getinline), text(login, R.id.txt_timecount));
        waitFor(() -> text(login, R.id.txt_timecount).endsWith("s"));
        assertTrue(server.lastCode(MOBILE).matches("\\d{6}"));
        assertFalse(login.findViewById(R.id.txt_timecount).isClickable());
        // Advancing the main looper clock by 61 seconds runs the countdown out, restoring the
        // button's label and click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(login.getString(R.string.getverificationnumber), text(login, R.id.txt_timecount));
        assertTrue(login.findViewById(R.id.txt_timecount).isClickable());
    }

    @Test
    public void codeForAnUnknownNumberOrWithNoServerToastsAndResetsTheButton() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // This number is not registered, so the server's refusal must be toasted and the button
        // reset at once.
        type(login, R.id.et_putphonenum_logion, "13900000000");
        click(login, R.id.txt_timecount);
        waitForToast("该手机号码未注册");
        assertEquals(login.getString(R.string.getverificationnumber), text(login, R.id.txt_timecount));
        assertTrue(login.findViewById(R.id.txt_timecount).isClickable());
        offline(() -> {
            click(login, R.id.txt_timecount);
            // Offline, the tap still shows the waiting label first; the button recovers only after
            // the request fails.
            assertEquals(login.getString(R.string.getinline), text(login, R.id.txt_timecount));
            waitForCodeButton(login, R.id.txt_timecount);
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginWithTheSentCodeOpensTheAccountsDocuments() throws Exception {
        Intent list = logIn(PHONE, "86");
        assertEquals("1", SpUtil.getString(app(), "save"));
        List<LogionVericationBean.RowsBean> rows = (List<LogionVericationBean.RowsBean>) list.getSerializableExtra("LogionVericationBean");
        // The first row carries the account's QR code and its mobile in area '@' number form.
        assertEquals("QR8613800000000", rows.get(0).getQrcode());
        assertEquals(MOBILE, rows.get(0).getMobile());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongCode() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Checks run in field order: number first, then code, each with its own toast.
        click(login, R.id.txt_logion);
        assertEquals("手机号码不能为空，请输入", toast());
        type(login, R.id.et_putphonenum_logion, PHONE);
        click(login, R.id.txt_logion);
        assertEquals("验证码不能为空，请输入", toast());
        type(login, R.id.et_putverificationcode_logion, "000000");
        click(login, R.id.txt_logion);
        waitForToast("验证码错误");
        // After a wrong code, the login button shows its label again and nothing is saved.
        assertEquals("登录", text(login, R.id.txt_logion));
        assertEquals("", SpUtil.getString(app(), "save"));
    }

    @Test
    public void bindLinkOpensTheChooserWhoseButtonsShowTheNextBannerImage() throws Exception {
        installBrowser();
        LoginActivity login = loginWithBanner();
        // The bind link starts the chooser, which the test then follows.
        click(login, R.id.txt_bundphonenum_logoin);
        BindPhoneActivity chooser = (BindPhoneActivity) follow(BindPhoneActivity.class);

        click(chooser, R.id.tv_verificationphone);
        Intent phone = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), phone.getComponent().getClassName());
        // With the chooser's pager as launched, the phone button passes banner2.png.
        assertEquals("http://localhost:8765/banner2.png", phone.getStringExtra("imageURL"));

        // After page 2 is shown, the mail button passes banner3.png and tapping the page opens
        // product id=3.
        ViewPager pager = showPage(chooser, R.id.ll_banner, 2);
        click(chooser, R.id.tv_verificationmail);
        Intent mail = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MailVerificationActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("http://localhost:8765/banner3.png", mail.getStringExtra("imageURL"));
        tapPage(pager);
        assertEquals("http://localhost:8765/product.html?id=3", shadowOf(chooser).getNextStartedActivity().getDataString());
    }
}
