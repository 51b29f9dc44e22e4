/*
 * Drives the two change-number screens against the local server: each test opens a screen with a
 * banner extra, fills fields, taps buttons and waits for toasts or for codes the server recorded.
 * The codeFor helper reads the code recorded for a number or address, so the matching field must
 * be filled before it is called. A successful move ends with the screen starting LoginActivity;
 * logging in with the new number then proves the account moved, because its first row must carry
 * the area code and number joined by '@'. The empty-field tests rely on each tap toasting only the
 * first empty field.
 */
package com.brivato.fumanfamilyelectronic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.SCRActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.MailVerificationActivity;
import com.brivato.fumanfamilyelectronic.activity.bindphone.PhoneNumberVerificationActivity;
import com.brivato.fumanfamilyelectronic.bean.LogionVericationBean;

import org.junit.Test;

import java.util.List;

/** Moving the account to a new number, proven by the old number or by the bound e-mail. */
public class ChangePhoneTest extends AppTestBase {
    /**
     * Same banner URL that the bind-phone chooser passes for the phone screen in LoginTest; the
     * screens here are launched directly, so the extra is supplied by hand.
     */
    private static final String LOGO = "http://localhost:8765/banner2.png";

    private <T extends Activity> T open(Class<T> screen) {
        // The intent targets the screen's own class, so each call starts a fresh instance with
        // only the imageURL extra.
        return launch(screen, new Intent(app(), screen).putExtra("imageURL", LOGO));
    }

    /** Taps the code button and waits for the code the server sent to that number or address. */
    private String codeFor(Activity screen, int button, String to) throws InterruptedException {
        click(screen, button);
        // Waits for both the recorded code and a label ending in 's', the countdown form of the
        // button, so the screen has handled the reply before the test goes on.
        waitFor(() -> server.lastCode(to) != null && text(screen, button).endsWith("s"));
        // Phone codes are keyed as area code '@' number, e.g. "86@13900000001"; e-mail codes are
        // keyed by the plain address.
        return server.lastCode(to);
    }

    /** Taps the button with each field filled in turn; each tap toasts the first empty one. */
    private static void assertEachEmptyFieldToasts(Activity screen, int button, Object... fieldsAndToasts) {
        // Arguments come in pairs: even index is a field id, odd index its expected toast. With
        // (A,"a"),(B,"b") the first tap must toast "a" and then fills A with "1", the second must
        // toast "b" and fills B, so every listed field ends up holding "1".
        for (int i = 0; i < fieldsAndToasts.length; i += 2) {
            click(screen, button);
            assertEquals(fieldsAndToasts[i + 1], toast());
            type(screen, (Integer) fieldsAndToasts[i], "1");
        }
    }

    @SuppressWarnings("unchecked")
    private void assertLogsInAs(String phone, String areaCode) throws Exception {
        // logIn returns the intent the login screen started; its row list is a serializable extra,
        // hence the unchecked cast.
        List<LogionVericationBean.RowsBean> rows = (List<LogionVericationBean.RowsBean>) logIn(phone, areaCode).getSerializableExtra("LogionVericationBean");
        // Example: phone "13900000001" with area code "86" must come back as "86@13900000001".
        assertEquals(areaCode + "@" + phone, rows.get(0).getMobile());
    }

    @Test
    public void oldPhonesCodeAndNewPhonesCodeMoveTheAccount() throws Exception {
        PhoneNumberVerificationActivity screen = open(PhoneNumberVerificationActivity.class);
        type(screen, R.id.et_oldphonenum, PHONE);
        // The old-number code is keyed by MOBILE, the account number PHONE with its default area
        // code.
        type(screen, R.id.et_oldverificationcode, codeFor(screen, R.id.txt_timecount_old, MOBILE));
        type(screen, R.id.et_newphonenum, "13900000001");
        String newCode = codeFor(screen, R.id.txt_timecount_new, "86@13900000001");
        // Picks six digits sure to differ from the real code: "111111" if the real code is
        // "000000", otherwise "000000".
        type(screen, R.id.et_newverificationcode, newCode.equals("000000") ? "111111" : "000000");
        click(screen, R.id.txt_bindnewphone);
        waitForToast("新手机验证码错误");

        // Only the new code changes; the old number, old code and new number typed above are
        // reused, so the same codes still work after a refused attempt.
        type(screen, R.id.et_newverificationcode, newCode);
        click(screen, R.id.txt_bindnewphone);
        waitForToast("手机号码更换成功，请重新登录");
        // Following LoginActivity shows success sends the user back to log in again.
        follow(LoginActivity.class);
        assertLogsInAs("13900000001", "86");
    }

    @Test
    public void phoneScreenToastsEachEmptyField() {
        PhoneNumberVerificationActivity screen = open(PhoneNumberVerificationActivity.class);
        // The new-number code button checks only the new number, so one pair is enough.
        assertEachEmptyFieldToasts(screen, R.id.txt_timecount_new, R.id.et_newphonenum, "请输入新手机号码，请输入");
        assertEachEmptyFieldToasts(screen, R.id.txt_timecount_old, R.id.et_oldphonenum, "请输入旧手机号码，请输入");
        // Clears the numbers filled by the two calls above so the bind button starts with all four
        // fields empty.
        type(screen, R.id.et_oldphonenum, "");
        type(screen, R.id.et_newphonenum, "");
        // The toasts must come in this order: old number, old code, new number, new code.
        assertEachEmptyFieldToasts(screen, R.id.txt_bindnewphone,
                R.id.et_oldphonenum, "请输入旧手机号码", R.id.et_oldverificationcode, "请输入旧手机验证码",
                R.id.et_newphonenum, "请输入新手机号码", R.id.et_newverificationcode, "请输入新手机验证码");
    }

    @Test
    public void mailCodeAndNewPhonesCodeMoveTheAccount() throws Exception {
        MailVerificationActivity screen = open(MailVerificationActivity.class);
        // The tap opens the area picker; instead of running it, the test delivers its result, area
        // 852 with a flag image, as SCRActivity would.
        click(screen, R.id.ll_choicecountry_mail);
        shadowOf(screen).receiveResult(new Intent(screen, SCRActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("mobile", "852").putExtra("imgURL", "http://localhost:8765/flag_purple.png"));
        type(screen, R.id.et_putphonenum_mail, "61234567");
        type(screen, R.id.et_putmail_mail, "owner@example.com");
        type(screen, R.id.et_verification_bindmail, codeFor(screen, R.id.txt_timecount_mail, "owner@example.com"));
        type(screen, R.id.et_newphonenum_mail, "13900000002");
        // The new number keeps the default area code 86 because its picker is never used.
        type(screen, R.id.et_newverificationcode_mail, codeFor(screen, R.id.txt_timecount_newmail, "86@13900000002"));
        // Changing the address after its code was sent must make the bind fail with the
        // e-mail/code mismatch toast.
        type(screen, R.id.et_putmail_mail, "other@example.com");
        click(screen, R.id.txt_bindnewphone);
        waitForToast("邮箱或邮箱验证码错误");

        // Restoring the address lets the same two codes succeed, so a failed bind leaves them
        // valid.
        type(screen, R.id.et_putmail_mail, "owner@example.com");
        click(screen, R.id.txt_bindnewphone);
        waitForToast("手机号码更换成功，请重新登录");
        follow(LoginActivity.class);
        assertLogsInAs("13900000002", "86");
    }

    @Test
    public void codeButtonsComeBackWhenTheRequestFails() throws Exception {
        // Both screens stay open at once, so one offline block covers both requests.
        PhoneNumberVerificationActivity phone = open(PhoneNumberVerificationActivity.class);
        MailVerificationActivity mail = open(MailVerificationActivity.class);
        type(phone, R.id.et_oldphonenum, PHONE);
        type(mail, R.id.et_putphonenum_mail, PHONE);
        type(mail, R.id.et_putmail_mail, "me@example.com");
        // Each code request is made while offline, and waitForCodeButton must see each button
        // recover after its request fails.
        offline(() -> {
            click(phone, R.id.txt_timecount_old);
            waitForCodeButton(phone, R.id.txt_timecount_old);
            click(mail, R.id.txt_timecount_mail);
            waitForCodeButton(mail, R.id.txt_timecount_mail);
        });
    }

    @Test
    public void mailScreenToastsEachEmptyField() {
        MailVerificationActivity screen = open(MailVerificationActivity.class);
        // The new-number code button on the mail screen checks only that number.
        assertEachEmptyFieldToasts(screen, R.id.txt_timecount_newmail, R.id.et_newphonenum_mail, "请输入您的手机号码");
        // The mail code button checks the old number first, then the address.
        assertEachEmptyFieldToasts(screen, R.id.txt_timecount_mail,
                R.id.et_putphonenum_mail, "请输入您的旧手机号码", R.id.et_putmail_mail, "请输入您的邮箱");
        // Clears the three fields filled by the calls above so the bind button sees every field
        // empty.
        type(screen, R.id.et_putphonenum_mail, "");
        type(screen, R.id.et_putmail_mail, "");
        type(screen, R.id.et_newphonenum_mail, "");
        // Five fields are checked in order: old number, address, mail code, new number, new code.
        assertEachEmptyFieldToasts(screen, R.id.txt_bindnewphone,
                R.id.et_putphonenum_mail, "请输入您的旧手机号码", R.id.et_putmail_mail, "请输入您的邮箱",
                R.id.et_verification_bindmail, "请输入您的邮箱验证码", R.id.et_newphonenum_mail, "请输入您的手机号码",
                R.id.et_newverificationcode_mail, "请输入您的手机验证码");
    }
}
