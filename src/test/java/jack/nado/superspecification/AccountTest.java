/*
 * Robolectric tests of the account flows, driven through the app's real activities against the
 * Backend class, whose JSON store and sent SMS codes the tests read and edit directly. Each test
 * launches the main activity, moves between screens with click and next, fills fields with type,
 * and checks outcomes through the toast that tap waits for, whether an activity is finishing, and
 * what the "mine" tab shows. Shared helpers such as launch, tab, waitShows and restoreLogin are
 * inherited from AppTestBase. The private helpers here combine them into login, quick-login and
 * tab-refresh steps.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import jack.nado.superspecification.activities.ActivityLogin;
import jack.nado.superspecification.activities.ActivityLoginEasy;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.activities.ActivityRegister;
import jack.nado.superspecification.activities.ActivityResetPwd;
import jack.nado.superspecification.fragments.FragmentUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 帐号：注册、密码登录（含淘宝授权）、短信快捷登录、重置密码、启动时恢复登录。 */
public class AccountTest extends AppTestBase {

    @Before
    public void resetBuyer() {
        // The buyer id is a static field, so it would survive from one test's login into the next
        // unless cleared before each test.
        ActivityLogin.buyer_id = null;
        // 手机号、密码和验证码只走 https：明文 http 走不通，帐号的事照样办得成
        System.setProperty("http.proxyPort", "1");
    }

    @Test
    public void registerWithSmsCodeThenLogInAsNewUser() throws Exception {
        ActivityMain main = launch();
        ActivityLogin login = openLogin(main);
        click(login, R.id.tv_activity_login_register);
        ActivityRegister reg = next(login, ActivityRegister.class);
        type(reg, R.id.et_activity_register_phone, "13900000009");
        tap(reg, R.id.tv_activity_register_send_code, "验证码发送成功！");
        // The code is read from the backend's record for this phone, so the test doesn't depend on
        // how codes are generated.
        type(reg, R.id.et_activity_register_code, Backend.lastCode("13900000009"));
        type(reg, R.id.et_activity_register_pwd, "abcdef");
        type(reg, R.id.et_activity_register_nicename, "新用户");
        tap(reg, R.id.tv_activity_register_ok, "注册成功！");
        assertTrue(reg.isFinishing());
        // 回到登录界面，用新帐号登录，「我的」显示新昵称
        logIn(login, "13900000009", "abcdef");
        showUserTab(main);
        waitShows(main, "新用户");
    }

    @Test
    public void registerRefusesRegisteredPhoneWrongOrExpiredCodeAndShortPassword() throws Exception {
        ActivityLogin login = openLogin(launch());
        click(login, R.id.tv_activity_login_register);
        ActivityRegister reg = next(login, ActivityRegister.class);
        // 已注册的手机：不发验证码，也不能注册
        type(reg, R.id.et_activity_register_phone, "13800000001");
        tap(reg, R.id.tv_activity_register_send_code, "该手机已经注册过！");
        type(reg, R.id.et_activity_register_code, "123456");
        type(reg, R.id.et_activity_register_pwd, "abcdef");
        type(reg, R.id.et_activity_register_nicename, "重名");
        tap(reg, R.id.tv_activity_register_ok, "该手机已经注册过了！");
        // 新手机：替身只认它发出的验证码，且验证码会过期
        type(reg, R.id.et_activity_register_phone, "13900000009");
        // Sending again only works once the countdown from the earlier send has run out, so the
        // clock is advanced first.
        waitCountdown();
        tap(reg, R.id.tv_activity_register_send_code, "验证码发送成功！");
        String code = Backend.lastCode("13900000009");
        // Picks a code certain to be wrong: 000000, or 111111 when the real code happens to be
        // 000000.
        type(reg, R.id.et_activity_register_code, code.equals("000000") ? "111111" : "000000");
        tap(reg, R.id.tv_activity_register_ok, "验证码错误！");
        // Setting the stored send time to 0 makes the code old enough to have expired, so the
        // correct code is now refused as expired.
        Backend.store.getJSONObject("sms").getJSONObject("13900000009").put("time", 0L);
        type(reg, R.id.et_activity_register_code, code);
        tap(reg, R.id.tv_activity_register_ok, "验证码过期！");
        type(reg, R.id.et_activity_register_pwd, "abc");
        tap(reg, R.id.tv_activity_register_ok, "密码不能少于6位");
        // None of the refused attempts left a user with the new phone in the store.
        assertFalse(Backend.store.getJSONArray("users").toString().contains("13900000009"));
    }

    @Test
    public void logInWithPasswordAndTaobaoShowsUserOnMyTab() throws Exception {
        ActivityMain main = launch();
        tab(main, 3);
        assertTrue(shown(main).contains("点击头像登录"));
        ActivityLogin login = openLogin(main);
        logIn(login, "13800000001", "123456");
        assertEquals("2088000000000001", FragmentUser.user.getbuyerid()); // 替身淘宝帐号
        showUserTab(main);
        waitShows(main, "小明");
        assertFalse(shown(main).contains("点击头像登录"));
    }

    @Test
    public void logInRefusesEmptyWrongPasswordAndUnknownPhone() throws Exception {
        ActivityLogin login = openLogin(launch());
        type(login, R.id.et_activity_login_phone, "13800000001");
        tap(login, R.id.tv_activity_login_ok, "请输入密码！");
        type(login, R.id.et_activity_login_pwd, "000000");
        tap(login, R.id.tv_activity_login_ok, "密码错误！");
        type(login, R.id.et_activity_login_phone, "13999999999");
        tap(login, R.id.tv_activity_login_ok, "帐号不存在！");
        // Failed attempts must leave no logged-in user behind.
        assertEquals(null, FragmentUser.user);
    }

    @Test
    public void quickLoginWithSmsCodeShowsUserOnMyTab() throws Exception {
        ActivityMain main = launch();
        ActivityLogin login = openLogin(main);
        ActivityLoginEasy easy = openEasy(login);
        type(easy, R.id.et_activity_login_easy_phone, "13800000002");
        tap(easy, R.id.tv_activity_login_easy_send_code, "验证码发送成功！");
        type(easy, R.id.et_activity_login_easy_code, Backend.lastCode("13800000002"));
        click(easy, R.id.tv_activity_login_easy_ok);
        finishWithResult(login, easy);
        showUserTab(main);
        waitShows(main, "小红");
    }

    @Test
    public void quickLoginRefusesWrongAndExpiredCodeAndSignsUpNewPhone() throws Exception {
        ActivityMain main = launch();
        ActivityLogin login = openLogin(main);
        ActivityLoginEasy easy = openEasy(login);
        type(easy, R.id.et_activity_login_easy_phone, "13900000007");
        tap(easy, R.id.tv_activity_login_easy_ok, "请输入验证码");
        tap(easy, R.id.tv_activity_login_easy_send_code, "验证码发送成功！");
        String code = Backend.lastCode("13900000007");
        type(easy, R.id.et_activity_login_easy_code, code.equals("000000") ? "111111" : "000000");
        tap(easy, R.id.tv_activity_login_easy_ok, "验证码错误！");
        // Same expiry trick as in registration: a zero send time turns the correct code into an
        // expired one.
        Backend.store.getJSONObject("sms").getJSONObject("13900000007").put("time", 0L);
        type(easy, R.id.et_activity_login_easy_code, code);
        tap(easy, R.id.tv_activity_login_easy_ok, "验证码过期！");
        // 未注册的手机用新验证码登录（code 6）：建了帐号，「我的」显示手机号
        waitCountdown();
        tap(easy, R.id.tv_activity_login_easy_send_code, "验证码发送成功！");
        type(easy, R.id.et_activity_login_easy_code, Backend.lastCode("13900000007"));
        click(easy, R.id.tv_activity_login_easy_ok);
        finishWithResult(login, easy);
        showUserTab(main);
        waitShows(main, "13900000007");
    }

    @Test
    public void resetPasswordThenOnlyNewPasswordLogsIn() throws Exception {
        ActivityMain main = launch();
        ActivityLogin login = openLogin(main);
        click(login, R.id.tv_activity_login_reset_pwd);
        ActivityResetPwd reset = next(login, ActivityResetPwd.class);
        type(reset, R.id.et_activity_reset_pwd_phone, "13800000002");
        tap(reset, R.id.tv_activity_reset_pwd_send_code, "验证码发送成功！");
        type(reset, R.id.et_activity_reset_pwd_code, Backend.lastCode("13800000002"));
        type(reset, R.id.et_activity_reset_pwd_pwd, "newpass");
        tap(reset, R.id.tv_activity_reset_pwd_ok, "重置密码成功！");
        assertTrue(reset.isFinishing());
        // 旧密码不再能登录，新密码可以
        type(login, R.id.et_activity_login_phone, "13800000002");
        type(login, R.id.et_activity_login_pwd, "654321");
        tap(login, R.id.tv_activity_login_ok, "密码错误！");
        logIn(login, "13800000002", "newpass");
        showUserTab(main);
        waitShows(main, "小红");
    }

    @Test
    public void resetPasswordRefusesWrongCodeAndUnregisteredPhone() throws Exception {
        ActivityLogin login = openLogin(launch());
        click(login, R.id.tv_activity_login_reset_pwd);
        ActivityResetPwd reset = next(login, ActivityResetPwd.class);
        type(reset, R.id.et_activity_reset_pwd_phone, "13800000002");
        tap(reset, R.id.tv_activity_reset_pwd_send_code, "验证码发送成功！");
        String code = Backend.lastCode("13800000002");
        type(reset, R.id.et_activity_reset_pwd_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.et_activity_reset_pwd_pwd, "newpass");
        tap(reset, R.id.tv_activity_reset_pwd_ok, "验证码错误！");
        type(reset, R.id.et_activity_reset_pwd_phone, "13900000008");
        tap(reset, R.id.tv_activity_reset_pwd_ok, "该手机号没有注册！");
        // Users index 1 is the account with phone 13800000002, whose old password 654321 must be
        // unchanged after both refusals.
        assertEquals("654321", Backend.store.getJSONArray("users").getJSONObject(1).getString("password"));
    }

    @Test
    public void savedLoginIsRevalidatedAtStartAndShownOnMyTab() throws Exception {
        // The credentials are saved before launch so the main activity finds them when it starts.
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 3);
        // 保存的只有手机号和密码，名字和 id 来自后端替身的重新验证
        waitShows(main, "小明");
        // The id 1 comes from the backend's record for this phone, not from the saved login.
        assertEquals(1L, FragmentUser.user.getId());
    }

    /**
     * Opens the login screen from the "mine" tab (index 3) by tapping the default avatar.
     */
    private static ActivityLogin openLogin(ActivityMain main) {
        tab(main, 3);
        click(main, R.id.iv_fragment_user_default_image);
        return next(main, ActivityLogin.class);
    }

    /** 在登录界面输入手机号和密码登录，等淘宝授权后界面关闭 */
    private static void logIn(final ActivityLogin login, String phone, String pwd) throws InterruptedException {
        type(login, R.id.et_activity_login_phone, phone);
        type(login, R.id.et_activity_login_pwd, pwd);
        click(login, R.id.tv_activity_login_ok);
        // Login finishes asynchronously, including the authorization step, so the test polls until
        // the login screen is finishing.
        UiWait.until(login::isFinishing);
    }

    private static ActivityLoginEasy openEasy(ActivityLogin login) {
        click(login, R.id.tv_activity_login_easy);
        return next(login, ActivityLoginEasy.class);
    }

    /** 快捷登录成功后关闭并回报 RESULT_OK，登录界面随之关闭 */
    private static void finishWithResult(ActivityLogin login, final ActivityLoginEasy easy) throws InterruptedException {
        UiWait.until(easy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(easy).getResultCode());
        // The shadow doesn't pass the result to the caller on its own, so it is handed to the
        // login screen by hand, which then must finish.
        shadowOf(login).receiveResult(new Intent(login, ActivityLoginEasy.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** 从别的标签回到「我的」，让它按当前登录重新显示 */
    private static void showUserTab(ActivityMain main) {
        // Any other tab would do; tab 0 is only a way to leave and come back.
        tab(main, 0);
        tab(main, 3);
    }

    /** 等「获取验证码」的 60 秒倒计时走完 */
    private static void waitCountdown() {
        // 61 seconds rather than 60 so the last countdown tick has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 点按并等待这次点按带来的提示 */
    private static void tap(Activity activity, int id, String toast) throws InterruptedException {
        // Earlier toasts are cleared so waitToast can't match a message left over from a previous
        // step.
        ShadowToast.reset();
        click(activity, id);
        waitToast(toast);
    }
}
