package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivato.fumanfamilyelectronic.activity.ElectroniclistActivity;
import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.setting.BindMailActivity;
import com.brivato.fumanfamilyelectronic.activity.setting.LineCodeActivity;
import com.brivato.fumanfamilyelectronic.activity.setting.QrCodeActivity;
import com.brivato.fumanfamilyelectronic.activity.setting.SetttingActivity;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

/** Settings and the screens it opens: QR code, line code, bind e-mail, log out. */
public class SettingsTest extends AppTestBase {

    /** Settings, opened from the document list of the account logged in with this number. */
    private SetttingActivity settings(String phone, String areaCode) throws Exception {
        // Each call logs in afresh, so the settings shown belong to that account.
        ElectroniclistActivity list = launch(ElectroniclistActivity.class, logIn(phone, areaCode));
        click(list, R.id.img_myElist_el);
        return (SetttingActivity) follow(SetttingActivity.class);
    }

    private static String decode(ImageView image) throws Exception {
        // Assumes the image view holds a BitmapDrawable; the pixels are copied row by row with
        // stride equal to the width.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The ZXing reader throws if it finds no QR code in the image.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void settingsShowTheAccountAndLogOutAfterAsking() throws Exception {
        SetttingActivity settings = settings("61234567", "852");
        // The account label shows the area code in brackets before the number.
        assertEquals("(852)61234567", text(settings, R.id.txt_phonename_setting));
        assertEquals("owner@example.com", text(settings, R.id.txt_bindmail_setting));
        click(settings, R.id.img_logout_setting);
        // The confirm dialog text is R.string.quit; confirming returns to login and stores "0"
        // under save, where login stored "1".
        assertEquals(settings.getString(R.string.quit), answerDialog(DialogInterface.BUTTON_POSITIVE));
        follow(LoginActivity.class);
        assertEquals("0", SpUtil.getString(app(), "save"));
    }

    @Test
    public void qrCodeShowsTheAccountsCodeAndRedrawsItWithTheTimeOnPull() throws Exception {
        SetttingActivity settings = settings(PHONE, "86");
        click(settings, R.id.ll_qrcode_setting);
        QrCodeActivity qr = (QrCodeActivity) follow(QrCodeActivity.class);
        ImageView image = qr.findViewById(R.id.img_showcode_qrcode);
        // Before any pull, the image holds just the account's QR code.
        assertEquals("QR8613800000000", decode(image));
        assertTrue(pull(qr.findViewById(R.id.pr_fresh_qrcode), 100) > 0);
        waitFor(() -> image.getTranslationY() == 0);
        // After the pull redraws it, the code gains '_' and 14 digits.
        assertTrue(decode(image).matches("QR8613800000000_\\d{14}"));
    }

    @Test
    public void lineCodeLoadsOnOpeningAndAgainOnEachPull() throws Exception {
        SetttingActivity settings = settings(PHONE, "86");
        click(settings, R.id.ll_linecode_setting);
        LineCodeActivity line = (LineCodeActivity) follow(LineCodeActivity.class);
        waitFor(() -> text(line, R.id.tv_codename).matches("\\d{3}"));
        ((android.widget.TextView) line.findViewById(R.id.tv_codename)).setText("");
        assertTrue(pull(line.findViewById(R.id.pl_refreshLayout_linecode), 400) > 0);
        waitFor(() -> text(line, R.id.tv_codename).matches("\\d{3}"));
    }

    @Test
    public void bindMailSendsACodeThenBindsTheAddressThatSettingsShow() throws Exception {
        SetttingActivity settings = settings(PHONE, "86");
        click(settings, R.id.img_bindmail_setting);
        BindMailActivity bind = (BindMailActivity) follow(BindMailActivity.class);
        click(bind, R.id.txt_timecount);
        // Empty address is checked when a code is requested; an empty code is checked when
        // binding.
        assertEquals("邮箱号码不能为空，请输入", toast());
        type(bind, R.id.et_putbindmail_bindmail, "me@example.com");
        click(bind, R.id.txt_bindmail);
        assertEquals("验证码不能为空，请输入", toast());
        click(bind, R.id.txt_timecount);
        waitFor(() -> server.lastCode("me@example.com") != null);
        // Types six digits sure to differ from the real code, as in ChangePhoneTest.
        type(bind, R.id.et_verification_bindmail, "000000".equals(server.lastCode("me@example.com")) ? "111111" : "000000");
        click(bind, R.id.txt_bindmail);
        waitForToast("邮箱验证码错误");

        type(bind, R.id.et_verification_bindmail, server.lastCode("me@example.com"));
        click(bind, R.id.txt_bindmail);
        waitFor(bind::isFinishing);
        // A correct code finishes the screen with RESULT_OK; the test hands its result intent to
        // settings, which then shows the new address.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(settings).receiveResult(new Intent(settings, BindMailActivity.class), Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("me@example.com", text(settings, R.id.txt_bindmail_setting));
    }

    @Test
    public void bindMailSendsTheCodeToTheAddressAlreadyBound() throws Exception {
        SetttingActivity settings = settings("61234567", "852");
        click(settings, R.id.img_bindmail_setting);
        BindMailActivity bind = (BindMailActivity) follow(BindMailActivity.class);
        type(bind, R.id.et_putbindmail_bindmail, "new@example.com");
        click(bind, R.id.txt_timecount);
        // For an account already bound to an address, the code goes to that address, and nothing
        // is recorded for the typed one.
        waitFor(() -> server.lastCode("owner@example.com") != null);
        assertEquals(null, server.lastCode("new@example.com"));
    }

    @Test
    public void bindMailCodeButtonComesBackWhenTheRequestFails() throws Exception {
        // Launched directly with an unregistered number and no bound address, so the first code
        // request is refused.
        BindMailActivity bind = launch(BindMailActivity.class, new Intent(app(), BindMailActivity.class)
                .putExtra("stMobile", "86@13900000000").putExtra("stMail", ""));
        type(bind, R.id.et_putbindmail_bindmail, "me@example.com");
        click(bind, R.id.txt_timecount);
        waitForToast("该手机号码未注册");
        waitForCodeButton(bind, R.id.txt_timecount);
        // The same button must also recover when the request fails offline.
        offline(() -> {
            click(bind, R.id.txt_timecount);
            waitForCodeButton(bind, R.id.txt_timecount);
        });
    }
}
