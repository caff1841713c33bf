/*
 * Robolectric tests for the 「我的」 tab and the profile, about, feedback and gold screens it opens,
 * checked against Backend.store. Before every test the saved login of the first seeded user is
 * restored. Tests launch ActivityMain, switch to tab 3, then either follow a screen with next() or
 * only check which activity a click would start through opens(). Picker and clip results are
 * handed back by hand with returnResult, and comeBack pauses and resumes a screen so it shows
 * edits made on screens above it. The static FragmentUser.user holds the current login and is
 * checked directly.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


import backend.Backend;
import jack.nado.superspecification.activities.*;
import jack.nado.superspecification.fragments.FragmentUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 「我的」标签、个人资料（头像、昵称、性别、退出）、关于我们、意见反馈、我的金币。 */
public class ProfileTest extends AppTestBase {

    @Before
    public void savedLogin() throws Exception {
        // 小明的登录已保存在手机上
        restoreLogin("13800000001", "123456");
    }

    @Test
    public void myTabShowsUserinfoAndAvatarAndEachRowOpensItsScreen() throws Exception {
        ActivityMain main = launch();
        tab(main, 3);
        // 种子数据：小明积分 100+2+10，好友动态 1 条，说明书 1 本，评论 1 条，回答 0 个
        waitShows(main, "小明\n个人资料\n我的积分\n112\n");
        assertTrue(shown(main).contains("最新动态1条\n我的说明书\n1个\n我的评论\n1个\n我的回答\n0个\n"));
        // 头像是从后端替身下载的图片
        UiWait.until(() -> shadowOf(bitmap(main, R.id.iv_fragment_user_image)).getCreatedFromBytes() != null);
        // 反复回到「我的」：头像请求用应用的请求队列，不再每次新开一组网络线程
        long dispatchers = networkDispatchers();
        for (int i = 0; i < 3; i++) {
            tab(main, 0);
            tab(main, 3);
        }
        assertTrue(networkDispatchers() <= dispatchers);

        // Each opens call reads and removes the next started intent, so every click is matched
        // with its own intent and no screen is actually started.
        opens(main, R.id.iv_fragment_user_image, ActivityMyHomePage.class);
        opens(main, R.id.tv_fragment_user_receive_address, ActivityUser.class);
        opens(main, R.id.ll_fragment_user_my_score, ActivityMyScore.class);
        opens(main, R.id.ll_friendtrend, ActivityFriendTrend.class);
        opens(main, R.id.tv_myspecification, ActivityMySpecification.class);
        opens(main, R.id.tv_comment, ActivityMyComment.class);
        opens(main, R.id.tv_myanswer, ActivityMyAnswer.class);
        opens(main, R.id.ll_aboutus, ActivityAboutUs.class);
        opens(main, R.id.ll_feedback, ActivityAddFeedback.class);
    }

    @Test
    public void profileShowsUserChangesAvatarByPickAndClipThenLogsOut() throws Exception {
        // Made before the picker opens, so its grid can list the photo.
        File picture = galleryPicture();
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.tv_fragment_user_receive_address);
        ActivityUser profile = next(main, ActivityUser.class);
        assertTrue(shown(profile).contains("昵称\n小明\n注册时间\n2016-01-05 10:00:00\n手机号\n13800000001\n性别\n男\n"));

        // 点头像：从相册选一张图（第 0 格是拍照）
        click(profile, R.id.ll_activity_user_image);
        ActivitySelectPicture picker = next(profile, ActivitySelectPicture.class);
        GridView grid = (GridView) view(picker, R.id.grid);
        // Two cells: the camera at position 0 and the single photo at 1; clicking 1 selects the
        // photo and the picker finishes with it.
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        returnResult(profile, picker);

        // 裁剪页显示选中的图，确定后保存方框里的部分
        ActivityClipImage clip = next(profile, ActivityClipImage.class);
        // The clip screen shows the photo at its own 300 width while the frame has a different
        // width, so the avatar matching the frame width proves the saved bitmap is the cropped
        // part.
        assertEquals(300, bitmap(clip, R.id.iv_activity_clip_image).getWidth());
        int frame = view(clip, R.id.v_activity_clip_image_frame).getWidth();
        assertTrue(frame > 0 && frame != 300);
        click(clip, R.id.btn_activity_clip_image_submit);
        returnResult(profile, clip);
        assertEquals(frame, bitmap(profile, R.id.iv_activity_user_image).getWidth());
        assertEquals(picture.getPath(), FragmentUser.user.getImageUrl());

        // 退出登录：回到「我的」标签显示未登录，点默认头像去登录
        click(profile, R.id.tv_activity_user_exit);
        assertTrue(profile.isFinishing());
        // Logging out finishes the profile and clears FragmentUser.user, then main must show the
        // logged-out layout once resumed.
        assertNull(FragmentUser.user);
        comeBack(main);
        assertTrue(shown(main).contains("点击头像登录\n好友动态\n最新动态0条\n"));
        opens(main, R.id.iv_fragment_user_default_image, ActivityLogin.class);
        // 再次启动时不会恢复已退出的登录
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(FragmentUser.user);
    }

    @Test
    public void nicknameAndSexChangeShowOnProfileAndMyTab() throws Exception {
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.tv_fragment_user_receive_address);
        ActivityUser profile = next(main, ActivityUser.class);

        click(profile, R.id.ll_activity_user_name);
        ActivityUserName name = next(profile, ActivityUserName.class);
        ((EditText) view(name, R.id.et_activity_user_name_content)).setText("大明");
        click(name, R.id.tv_activity_user_name_ok);
        waitToast("修改成功！");
        assertTrue(name.isFinishing());

        click(profile, R.id.ll_activity_user_sex);
        ActivityUserSex sex = next(profile, ActivityUserSex.class);
        click(sex, R.id.tv_activity_user_sex_1);
        click(sex, R.id.tv_activity_user_name_ok);
        // The sex screen finishes only after Backend answers, so the test waits for that before
        // reading the latest toast.
        UiWait.until(sex::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        comeBack(profile);
        assertTrue(shown(profile).contains("昵称\n大明\n"));
        assertTrue(shown(profile).contains("性别\n女\n"));
        comeBack(main);
        assertTrue(shown(main).contains("大明\n个人资料\n"));
        // 后端替身记下了新昵称和性别
        JSONObject me = Backend.store.getJSONArray("users").getJSONObject(0);
        assertEquals("大明", me.getString("nicename"));
        assertEquals(1, me.getInt("sex"));
    }

    @Test
    public void profileScreensRefuseEmptyChoices() throws Exception {
        // open() starts each screen directly; an empty submission must show a toast and leave the
        // screen open.
        ActivityUserName name = open(ActivityUserName.class);
        click(name, R.id.tv_activity_user_name_ok);
        waitToast("请输入要修改的昵称！");
        assertFalse(name.isFinishing());

        ActivityUserSex sex = open(ActivityUserSex.class);
        click(sex, R.id.tv_activity_user_name_ok);
        waitToast("请选择性别！");
        assertFalse(sex.isFinishing());

        ActivitySelectPicture picker = open(ActivitySelectPicture.class);
        click(picker, R.id.tv_activity_choose_picture_submit);
        waitToast("请选择图片！");
        assertFalse(picker.isFinishing());
        // The seed nickname in Backend.store is unchanged after the refused submissions.
        assertEquals("小明", Backend.store.getJSONArray("users").getJSONObject(0).getString("nicename"));
    }

    @Test
    public void aboutUsAndFeedbackKeptByBackend() throws Exception {
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.ll_aboutus);
        ActivityAboutUs about = next(main, ActivityAboutUs.class);
        assertTrue(shown(about).contains("超级说明书"));
        click(about, R.id.iv_activity_questiondetail_back);
        assertTrue(about.isFinishing());

        click(main, R.id.ll_feedback);
        ActivityAddFeedback feedback = next(main, ActivityAddFeedback.class);
        ((EditText) view(feedback, R.id.et_activity_user_name_content)).setText("希望能按品牌筛选");
        click(feedback, R.id.tv_comment_send);
        waitToast("提交成功！");
        assertTrue(feedback.isFinishing());
        // The stored feedback carries customer id 1, the restored login, along with the typed
        // text.
        JSONObject kept = Backend.store.getJSONArray("feedback").getJSONObject(0);
        assertEquals(1, kept.getLong("customer_id"));
        assertEquals("希望能按品牌筛选", kept.getString("content"));
    }

    @Test
    public void goldRowOpensMyGold() throws Exception {
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.ll_fragment_user_my_gold);
        ActivityMyGold gold = next(main, ActivityMyGold.class);
        // Only the screen's title and record header are checked, not any records.
        assertTrue(shown(gold).startsWith("我的金币\n金币记录\n"));
        click(gold, R.id.iv_activity_my_gold_back);
        assertTrue(gold.isFinishing());
    }

    @Test
    public void leavingAppBeforeMyTabSyncAnswersDoesNotCrash() throws Exception {
        // setup() runs the activity up to resumed, and the idle lets its first loads finish before
        // Backend is blocked.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        UiWait.idle(500);
        // While this lock is held, the request started by opening tab 3 cannot be answered, so it
        // is still pending when the activity is destroyed.
        synchronized (Backend.class) {
            // 网络很慢：后端替身这时不应答，用户点开「我的」又退出了应用
            tab(controller.get(), 3);
            controller.pause().stop().destroy();
            Thread.sleep(3000);
        }
        // 同步请求超时，失败的提示不能因界面已关闭而崩溃
        UiWait.idle(500);
    }

    /** 点一下，断言打开的是 screen，不启动它 */
    private static void opens(Activity from, int id, Class<?> screen) {
        // Only checks the intent; the started screen is never created.
        click(from, id);
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Bitmap bitmap(Activity activity, int id) {
        return picture(view(activity, id));
    }

    /** 打开的界面结束后，把它交回的结果送给打开它的界面 */
    private static void returnResult(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        // Results are not delivered automatically here, so the finished screen's result code and
        // intent are passed to the caller, then the main looper runs its result handling.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 像从上层界面返回那样，界面暂停后回到前台 */
    private static void comeBack(Activity activity) {
        // Pause then resume, as when returning from a screen on top, so the screen reloads what it
        // shows.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 相册里的一张 300×200 照片：文件放在 SD 卡上，媒体库查得到它 */
    private static File galleryPicture() throws Exception {
        // Gallery.photos is asked for one 300 by 200 photo in DCIM, and the only one is returned.
        return Gallery.photos(new File(Environment.getExternalStorageDirectory(), "DCIM"), 1, 300, 200)[0];
    }

}
