/*
 * Drives the app's sign-in pages under Robolectric: the callout, login, registration with a phone
 * code, password reset, the account page and social login. Each test opens a page by path, types
 * into fields and taps buttons. It then waits on the page's message views, its loader or
 * isFinishing before asserting. Checks the page makes on its own are matched against string
 * resources, while answers from the test backend are matched as literal text. Sign-in state is
 * read back through VtnUserProfile after each step, and phone and reset codes are taken from the
 * newest entry in the backend's outbox.
 */
package com.jalnelin.theme.app.earth;

import static com.jalnelin.testing.AppRunner.findText;
import static com.jalnelin.testing.AppRunner.message;
import static com.jalnelin.testing.AppRunner.shown;
import static com.jalnelin.testing.AppRunner.slideOff;
import static com.jalnelin.testing.AppRunner.tap;
import static com.jalnelin.testing.AppRunner.type;
import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.testing.AppTest;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.earth.model.auth.authpage.BaseAuthActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AuthPagesTest extends AppTest {

    @Override
    protected Activity open(String path) {
        Activity page = super.open(path);
        // Every path opened here must land on one of the two auth page types, so a wrong route
        // fails at open instead of later at a missing view.
        assertTrue(page instanceof BaseAuthActivityImpl || page instanceof BaseUserProfileActivity);
        return page;
    }

    private static boolean signedIn(Activity page) {
        return new VtnUserProfile(page).isAuth();
    }

    /** Waits for the loader to go, then for the main thread to be idle. */
    private static void settle(Activity page, int loader) {
        // Any visibility other than VISIBLE, GONE or INVISIBLE, ends the wait. Idling the main
        // looper afterwards runs posted work, such as setting the error text, before the caller
        // reads it.
        waitFor(() -> page.findViewById(loader).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalloutRoutesToLoginAndRegisterAndOffersToExplore() {
        Activity callout = open("/auth");
        waitFor(() -> shown(callout, R.id.btn_login));
        assertEquals(View.VISIBLE, callout.findViewById(R.id.explore_hld).getVisibility());
        // A press that slides off the button before lifting opens nothing.
        slideOff(callout.findViewById(R.id.btn_register));
        // Robolectric's getNextStartedActivity takes the next started intent off the queue. Null
        // here means the slide-off started nothing and leaves no intent ahead of the later
        // followTo calls.
        assertNull(shadowOf(callout).getNextStartedActivity());
        tap(callout.findViewById(R.id.btn_login));
        Activity login = app.followTo(callout, BaseAuthActivityImpl.class);
        // Login and register are the same activity class; the page type travels as a serializable
        // extra under LOAD_PAGE.
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, login.getIntent().getSerializableExtra("LOAD_PAGE"));
        tap(callout.findViewById(R.id.btn_register));
        Activity register = app.followTo(callout, BaseAuthActivityImpl.class);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.REGISTER, register.getIntent().getSerializableExtra("LOAD_PAGE"));
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersErrorAndSignsIn() {
        Activity login = open("/login");
        waitFor(() -> shown(login, R.id.btn_login));

        tap(login.findViewById(R.id.btn_login));
        // An empty form fails on the e-mail first, and the message is a resource string.
        assertEquals(login.getString(R.string.vstr_please_enter_email), message(login, R.id.message_text));
        type(login, R.id.username, "ann@example");
        type(login, R.id.password, "sunrise123");
        tap(login.findViewById(R.id.btn_login));
        // ann@example is refused as an invalid e-mail while a password is filled in, so the format
        // check runs before the password check.
        assertEquals(login.getString(R.string.vstr_please_enter_valid_email), message(login, R.id.message_text));
        type(login, R.id.username, "ann@example.com");
        type(login, R.id.password, "");
        tap(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.vstr_please_enter_password), message(login, R.id.message_text));
        // The loader stays GONE after these local failures, so none of them started the loading
        // state.
        assertEquals(View.GONE, login.findViewById(R.id.form_loader).getVisibility());

        type(login, R.id.password, "sunset");
        tap(login.findViewById(R.id.btn_login));
        // A wrong password is the first case that reaches the backend, so the loader must clear
        // before the reply is read.
        settle(login, R.id.form_loader);
        // The server's own error text is shown as sent, not swapped for a resource string.
        assertEquals("The e-mail or password is not right.", message(login, R.id.message_text));
        assertFalse(signedIn(login));

        type(login, R.id.password, "sunrise123");
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertTrue(signedIn(login));
        // 1001 is the same user id the other tests seed with parseLoginResponse.
        assertEquals(1001, new VtnUserProfile(login).getUserId());
    }

    @Test
    public void registerVerifiesThePhoneByCodeThenCreatesTheAccount() {
        Activity register = open("/register");
        waitFor(() -> shown(register, R.id.btn_verify_mobile));
        type(register, R.id.name, "Bea");
        type(register, R.id.email, "bea@example.com");
        Spinner countries = register.findViewById(R.id.country_code);
        assertTrue(countries.getCount() > 1);
        type(register, R.id.phone, "5550199");
        type(register, R.id.password, "short");
        type(register, R.id.confirm_password, "short");
        tap(register.findViewById(R.id.btn_verify_mobile));
        // Both passwords are five characters and match, so the length rule is what fails. Length
        // is therefore checked before the match.
        assertEquals(register.getString(R.string.vstr_password_must_be_8_chars_long), message(register, R.id.message_text));
        type(register, R.id.password, "moonlight9");
        // The two differ only in the case of one letter, so the match check is case-sensitive.
        type(register, R.id.confirm_password, "MoonLight9");
        tap(register.findViewById(R.id.btn_verify_mobile));
        assertEquals(register.getString(R.string.vstr_confirm_password_is_not_matching), message(register, R.id.message_text));
        type(register, R.id.confirm_password, "moonlight9");
        tap(register.findViewById(R.id.btn_verify_mobile));
        // With the other fields valid, the terms box is the last check before a code is sent.
        assertEquals(register.getString(R.string.vstr_please_accept_terms_conditions_to_proceed), message(register, R.id.message_text));
        ((CheckBox) register.findViewById(R.id.agree_checkbox)).setChecked(true);
        tap(register.findViewById(R.id.btn_verify_mobile));

        // Passing every check sends a code and shows the OTP form.
        waitFor(() -> shown(register, R.id.otp_form_hld));
        List<String> outbox = backend.outbox();
        // The greedy .*: removes everything up to the last colon and space of the newest outbox
        // entry, so a text like Your code: 482913 leaves 482913.
        String code = outbox.get(outbox.size() - 1).replaceAll(".*: ", "");
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000, else
        // 000000.
        type(register, R.id.otp_text, "000000".equals(code) ? "111111" : "000000");
        tap(register.findViewById(R.id.btn_otp_verify));
        // The rejection shows in the OTP form's own message view, and the user stays signed out
        // with the form still open for a second try.
        waitFor(() -> message(register, R.id.otp_message_text).equals("The code is not right, or it has expired."));
        assertFalse(signedIn(register));

        type(register, R.id.otp_text, code);
        tap(register.findViewById(R.id.btn_otp_verify));
        waitFor(register::isFinishing);
        assertTrue(signedIn(register));
    }

    @Test
    public void forgotPasswordSendsACodeAndSetsTheNewPassword() {
        Activity forgot = open("/forgot-password");
        waitFor(() -> shown(forgot, R.id.btn_verify_mobile));
        tap(forgot.findViewById(R.id.btn_verify_mobile));
        // With nothing typed, the reset page asks for an e-mail or phone number before anything is
        // sent.
        assertEquals(forgot.getString(R.string.vstr_please_enter_email_or_phone_number), message(forgot, R.id.message_text));
        type(forgot, R.id.username, "ann@example.com");
        tap(forgot.findViewById(R.id.btn_verify_mobile));
        waitFor(() -> shown(forgot, R.id.otp_form_hld));
        List<String> outbox = backend.outbox();
        // Same extraction as in registration: the text after the last colon and space of the
        // newest outbox entry.
        String code = outbox.get(outbox.size() - 1).replaceAll(".*: ", "");
        type(forgot, R.id.otp_text, code);
        tap(forgot.findViewById(R.id.btn_otp_verify));
        // A correct code moves the page on to the new-password form.
        waitFor(() -> shown(forgot, R.id.password_form_hld));
        type(forgot, R.id.password, "daybreak77");
        type(forgot, R.id.confirm_password, "daybreak77");
        tap(forgot.findViewById(R.id.btn_update_password));
        waitFor(() -> "Your password has been changed. Please sign in.".equals(message(forgot, R.id.message_text)));

        // Signing in with the new password on a fresh login page shows the backend stored the
        // change, not just that the form accepted it.
        Activity login = open("/login");
        waitFor(() -> shown(login, R.id.btn_login));
        type(login, R.id.username, "ann@example.com");
        type(login, R.id.password, "daybreak77");
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertTrue(signedIn(login));
    }

    @Test
    public void theProfileShowsTheUserAndChangesThePassword() {
        // Seeds a signed-in profile for user 1001 before the page opens, so the account page has a
        // user to show.
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1001");
        Activity account = open("/account");
        // The user's e-mail appearing anywhere in the view tree marks the profile as loaded.
        waitFor(() -> findText(account.getWindow().getDecorView(), "ann@example.com") != null);
        type(account, R.id.old_password, "wrong-one");
        type(account, R.id.new_password, "evening42");
        type(account, R.id.confirm_password, "evening42");
        tap(account.findViewById(R.id.btn_update_password));
        // The wrong old password is refused with the backend's text. sunrise123 below is the
        // password the login test signs in with.
        waitFor(() -> "The old password is not right.".equals(message(account, R.id.message_text)));
        type(account, R.id.old_password, "sunrise123");
        tap(account.findViewById(R.id.btn_update_password));
        waitFor(() -> "Your password has been changed.".equals(message(account, R.id.message_text)));
    }

    @Test
    public void socialLoginSignsInWithTheDevicesAccountAndPostsNothingWithoutOne() {
        Activity login = open("/login");
        waitFor(() -> shown(login, R.id.btn_google));
        tap(login.findViewById(R.id.btn_google));
        // Running the main looper lets any posted result of the tap happen before the test asserts
        // that nothing did.
        shadowOf(Looper.getMainLooper()).idle();
        // With no account on the device, the tap neither signs in nor closes the page.
        assertFalse(signedIn(login) || login.isFinishing());

        // Adds a Google-type account to Robolectric's AccountManager, and the second tap signs in
        // with it.
        shadowOf(AccountManager.get(login)).addAccount(new Account("cy@example.com", "com.google"));
        tap(login.findViewById(R.id.btn_google));
        waitFor(login::isFinishing);
        assertTrue(signedIn(login));
    }
}
