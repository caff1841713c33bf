/*
 * End-to-end Robolectric tests for the 「我的」 tab and the screens it leads to, plus the friend
 * trend, score and 新发现 tabs, checked against the seed data held in Backend.store. Each test logs
 * in through restoreLogin or the login screen, launches ActivityMain and picks a tab. It then
 * walks screens with next(), waiting with UiWait until expected text appears before asserting. The
 * private helpers find list rows by their visible text, tap or long-press them, and pause and
 * resume a screen so it runs its resume work again. Static fields on ActivityFriendTrend and
 * TradeService are shared by all tests and are cleared before each one.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.trade.TradeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;
import jack.nado.superspecification.activities.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 「我的」各页、主页、好友动态、积分和「新发现」标签，都从应用入口点进去。 */
public class MineTest extends AppTestBase {

    @Before
    public void resetStatics() {
        ActivityFriendTrend.forward_entrance = null;
        TradeService.payResult = null;
        TradeService.shownPage = null;
    }

    @Test
    public void myAnswersListsWhatIAnswered() throws Exception {
        ActivityMain main = mine("13800000002", "654321");
        click(main, R.id.tv_myanswer);
        ActivityMyAnswer answers = next(main, ActivityMyAnswer.class);
        // The expected text joins question and answer with a newline, so it only matches where
        // both appear together; the second pair is then checked without waiting because the list
        // has already loaded.
        waitShows(answers, "煮粥会溢出吗？\n水不要超过粥的刻度线，并选择煮粥模式。");
        assertTrue(shown(answers).contains("睡眠档噪音大不大？\n睡眠档基本听不到声音。"));
    }

    @Test
    public void myCommentDeletedIsGoneFromListAndFromManual() throws Exception {
        ActivityMain main = mine("13800000001", "123456");
        click(main, R.id.tv_comment);
        ActivityMyComment comments = next(main, ActivityMyComment.class);
        // deleteRow long-presses the comment and picks the first menu entry; the absence check
        // below relies on the row having been removed by the time the success toast appears.
        deleteRow(comments, R.id.lv_activity_answer, "写得很详细，谢谢！");
        waitToast("删除成功！");
        assertFalse(shown(comments).contains("写得很详细，谢谢！"));
        // 那份说明书只剩别人的评论
        ActivityAlreadyBuySpecificationList list = boughtManuals(main);
        tapRow(list, R.id.lv_layout_specification_hot, "电饭煲第一次使用要注意什么");
        ActivityAlreadyBuySpecificationDetail manual = next(list, ActivityAlreadyBuySpecificationDetail.class);
        waitShows(manual, "图片有点模糊。");
        assertFalse(shown(manual).contains("写得很详细，谢谢！"));
    }

    @Test
    public void myManualDeletedIsGoneFromListAndFromModelManuals() throws Exception {
        ActivityMain main = mine("13800000002", "654321");
        click(main, R.id.tv_myspecification);
        ActivityMySpecification manuals = next(main, ActivityMySpecification.class);
        tapRow(manuals, R.id.lv_activity_answer, "滤网多久换一次"); // 先点了另一本，删的是长按的这一本
        // The earlier tap opened a different manual, so the asserts below prove the long-press
        // acted on the pressed row and left the tapped one in place.
        deleteRow(manuals, R.id.lv_activity_answer, "电饭煲第一次使用要注意什么");
        waitToast("删除成功！");
        assertFalse(shown(manuals).contains("电饭煲第一次使用要注意什么"));
        assertTrue(shown(manuals).contains("滤网多久换一次"));
        ActivityAlreadyBuySpecificationList list = boughtManuals(main);
        // Waits for another title first, because checking absence on a list that is still empty
        // would pass trivially.
        waitShows(list, "内胆清洗小技巧");
        assertFalse(shown(list).contains("电饭煲第一次使用要注意什么"));
    }

    @Test
    public void myHomePageShowsOriginalAndForwardedManuals() throws Exception {
        ActivityMain main = mine("13800000002", "654321");
        click(main, R.id.iv_fragment_user_image);
        ActivityMyHomePage home = next(main, ActivityMyHomePage.class);
        waitShows(home, "小红");
        // Both rows must be laid out before the reuse check, which takes the view of position 1 to
        // render position 0.
        row(home, R.id.lv_activity_my_home_page_specification, "滤网多久换一次");
        row(home, R.id.lv_activity_my_home_page_specification, "电饭煲第一次使用要注意什么");
        // 滚动时拿显示两张图的行（第 1 项）来显示只有一张图的第 0 项，第二张图不留下
        assertNull(reusedRowPicture((ListView) view(home, R.id.lv_activity_my_home_page_specification), 1, 0, R.id.iv_adapter_specification_image_2));
        // 转发：只有转发过的那一份
        click(home, R.id.tv_zhuanfa);
        ListView list = (ListView) view(home, R.id.lv_activity_my_home_page_specification);
        // Waits for a count of exactly one because the earlier rows may still be on screen until
        // the forwarded list replaces them.
        UiWait.until(() -> list.getAdapter().getCount() == 1 && shown(home).contains("电饭煲第一次使用要注意什么"));
        assertFalse(shown(home).contains("滤网多久换一次"));
        tapRow(home, R.id.lv_activity_my_home_page_specification, "电饭煲第一次使用要注意什么");
        ActivityAlreadyBuySpecificationDetail manual = next(home, ActivityAlreadyBuySpecificationDetail.class);
        waitShows(manual, "先用清水煮一次去除异味");
    }

    @Test
    public void otherHomePageFromPublisherFollowsAndUnfollows() throws Exception {
        ActivityMain main = mine("13800000001", "123456");
        ActivityWantBuySpecificationDetail manual = trendManual(main);
        waitShows(manual, "小红");
        // The publisher block on a manual opened from the friend trend leads to her home page,
        // where the seed data already has her followed, hence 取消关注.
        click(manual, R.id.ll_activity_want_buy_specification_detail_user);
        ActivityUserHomePage home = next(manual, ActivityUserHomePage.class);
        waitShows(home, "小红\n取消关注");
        row(home, R.id.lv_activity_user_home_page_specification, "电饭煲第一次使用要注意什么");
        assertNull(reusedRowPicture((ListView) view(home, R.id.lv_activity_user_home_page_specification), 1, 0, R.id.iv_adapter_specification_image_2));
        row(home, R.id.lv_activity_user_home_page_specification, "滤网多久换一次");
        click(home, R.id.ll_follow);
        waitShows(home, "小红\n关注");
        // 不再关注她，好友动态就空了
        click(main, R.id.ll_friendtrend);
        ActivityFriendTrend trend = next(main, ActivityFriendTrend.class);
        ListView list = (ListView) view(trend, R.id.lv_activity_friendtrend);
        // The adapter is only set once the trend has loaded, so waiting for it to be non-null is
        // what makes the zero count meaningful.
        UiWait.until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        // Toggling again and waiting for the label to flip back shows the follow button works in
        // both directions.
        click(home, R.id.ll_follow);
        waitShows(home, "小红\n取消关注");
    }

    @Test
    public void friendTrendShowsForwardsAndOpensManualWithProductEntrance() throws Exception {
        // 小红后来又转发了一篇没有图片的说明书
        Backend.store.getJSONArray("manuals").getJSONObject(2).put("pics", new JSONArray());
        // Both edits to Backend.store happen before mine() launches the app, so the trend list
        // picks them up on its first load.
        Backend.store.getJSONArray("forwards").put(new JSONObject().put("id", 2).put("manual_id", 3).put("customer_id", 2)
                .put("content", "滤网记得按时换。").put("createtime", "2016-03-11 09:00:00"));
        ActivityMain main = mine("13800000001", "123456");
        click(main, R.id.ll_friendtrend);
        ActivityFriendTrend trend = next(main, ActivityFriendTrend.class);
        waitShows(trend, "小红\n推荐给刚买电饭煲的朋友。\n电饭煲第一次使用要注意什么");
        // 滚动时拿有图的行（第 1 项）来显示没有图的第 0 项，图片不留下
        assertNull(reusedRowPicture((ListView) view(trend, R.id.lv_activity_friendtrend), 1, 0, R.id.iv_adapter_specification_image_1));
        tapRow(trend, R.id.lv_activity_friendtrend, "推荐给刚买电饭煲的朋友。");
        ActivityWantBuySpecificationDetail manual = next(trend, ActivityWantBuySpecificationDetail.class);
        waitShows(manual, "先用清水煮一次去除异味");
        // Opened from the trend, the detail page shows the product entrance, and clicking it must
        // lead to the model detail of the rice cooker.
        assertEquals(View.VISIBLE, view(manual, R.id.ll_good_entrance).getVisibility());
        click(manual, R.id.ll_good_entrance);
        waitShows(next(manual, ActivityWantBuyModelDetail.class), "小厨智能电饭煲");
    }

    @Test
    public void myScoreShowsTotalLevelAndTheRecordOfAnAnswer() throws Exception {
        // Logs in without mine() because the path to earn points starts on tab 1, not on 「我的」.
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        // 先挣积分：已购买 → 问题 → 回答一个问题
        tab(main, 1);
        // tapIn clicks the question button inside the model row, not the row itself.
        tapIn(main, R.id.lv_fragment_already_buy, "小厨智能电饭煲", R.id.tv_adapter_already_buy_model_question);
        ActivityQuestion questions = next(main, ActivityQuestion.class);
        tapRow(questions, R.id.lv_activity_question, "煮粥会溢出吗？");
        ActivityQuestionDetail question = next(questions, ActivityQuestionDetail.class);
        waitShows(question, "按说明放水还是溢出");
        click(question, R.id.tv_answer);
        ActivityAnswer answer = next(question, ActivityAnswer.class);
        ((EditText) view(answer, R.id.et_answer)).setText("煮之前在内胆边缘抹一点油。");
        click(answer, R.id.tv_submit);
        waitToast("发布成功！");

        tab(main, 3);
        click(main, R.id.ll_fragment_user_my_score);
        ActivityMyScore score = next(main, ActivityMyScore.class);
        // 种子里的 100+2+10，加上回答的 5 分
        waitShows(score, "积分：117");
        // 383 is 500 minus 117, and the bar progress uses integer arithmetic: 117 * 13 = 1521, and
        // 1521 / 500 = 3.
        assertTrue(shown(score).contains("还需要383分可升级"));
        assertEquals(117 * 13 / 500, ((ProgressBar) view(score, R.id.pb_myscore)).getProgress());
        // The record row pairs the action name with the question title; +5 is checked on the whole
        // screen once that row has appeared.
        row(score, R.id.lv_activity_my_score, "回答问题\n煮粥会溢出吗？");
        assertTrue(shown(score).contains("+5"));
        click(score, R.id.tv_rule);
        next(score, ActivityRule.class);
    }

    @Test
    public void newFindRecommendsForKeywordAndRowOpensUnpaidTrade() throws Exception {
        ActivityMain main = launch();
        loginFromNewFind(main);
        // After logging in from the 新发现 prompt, tab 2 lists recommended goods; only the air
        // purifier items are expected, not the rice cooker one.
        waitShows(main, "清风空气净化器 A2 家用静音");
        assertFalse(shown(main).contains("电饭煲 不粘内胆 4L"));
        // The tap goes through TradeService; the test reads back the toast text and the item id
        // recorded in shownPage.
        tapRow(main, R.id.lv_fragment_newfind, "空气净化器 HEPA 替换滤网");
        waitToast("失败 -1未支付");
        assertEquals("40002", TradeService.shownPage.itemId);
    }

    @Test
    public void followingNewModelLightsRedDotAndChangesRecommendations() throws Exception {
        ActivityMain main = launch();
        loginFromNewFind(main);
        waitShows(main, "清风空气净化器 A2 家用静音");
        // Pausing and resuming main makes it refresh tab 2's red dot, which starts hidden for this
        // user.
        returnTo(main);
        assertEquals(View.GONE, redDot(main).getVisibility());
        // 想购买 → 搜「耳机」→ 极光蓝牙耳机 → 关注
        tab(main, 0);
        click(main, R.id.ll_fragment_want_buy_search);
        ActivityWantBuySearch search = next(main, ActivityWantBuySearch.class);
        ((EditText) view(search, R.id.et_activity_want_buy_search_keyword)).setText("耳机");
        click(search, R.id.iv_activity_want_buy_search_search);
        ActivityWantBuySearchResult result = next(search, ActivityWantBuySearchResult.class);
        tapRow(result, R.id.lv_activity_want_buy_search_result_model, "极光蓝牙耳机");
        ActivityWantBuyModelDetail model = next(result, ActivityWantBuyModelDetail.class);
        waitShows(model, "极光蓝牙耳机");
        // Following the model is what should light the red dot and change the recommendations on
        // tab 2.
        click(model, R.id.tv_activity_good_detail_attent1);
        waitToast("极光蓝牙耳机");

        returnTo(main);
        assertEquals(View.VISIBLE, redDot(main).getVisibility());
        // Visiting tab 2 shows recommendations for the newly followed earphones, and the final
        // pause and resume shows the dot cleared afterwards.
        tab(main, 2);
        waitShows(main, "蓝牙耳机 硅胶耳塞套");
        assertFalse(shown(main).contains("清风空气净化器 A2 家用静音"));
        returnTo(main);
        assertEquals(View.GONE, redDot(main).getVisibility());
    }

    @Test
    public void newFindLoggedOutAsksToLogIn() throws Exception {
        ActivityMain main = launch();
        tab(main, 2);
        // Logged out, tab 2 shows a login prompt and also starts ActivityLogin, which next()
        // confirms.
        assertTrue(shown(main).contains("登录后查看为您推荐的商品"));
        next(main, ActivityLogin.class);
    }

    @Test
    public void scoreWithoutRecordsSaysNoData() throws Exception {
        // This user has no score records in the seed data, so the score screen reports no data
        // with a toast.
        ActivityMain main = mine("13800000003", "111111");
        click(main, R.id.ll_fragment_user_my_score);
        next(main, ActivityMyScore.class);
        waitToast("暂无数据！");
    }

    // ---------- 本类的小帮手 ----------

    /** 以某用户登录后启动，点到「我的」标签 */
    private static ActivityMain mine(String phone, String password) throws InterruptedException {
        // restoreLogin runs before launch so the app starts already logged in; tab 3 is 「我的」.
        restoreLogin(phone, password);
        ActivityMain main = launch();
        tab(main, 3);
        return main;
    }

    /** 未登录时点「新发现」，在弹出的登录页以小明登录（随后淘宝授权），再回到主界面 */
    private static void loginFromNewFind(ActivityMain main) throws InterruptedException {
        tab(main, 2);
        ActivityLogin login = next(main, ActivityLogin.class);
        ((EditText) view(login, R.id.et_activity_login_phone)).setText("13800000001");
        ((EditText) view(login, R.id.et_activity_login_pwd)).setText("123456");
        click(login, R.id.tv_activity_login_ok);
        // Login finishes itself only after Backend replies, so the test waits for that before
        // resuming main to pick up the new login.
        UiWait.until(login::isFinishing);
        returnTo(main);
    }

    /** 已购买 → 小厨智能电饭煲 的「说明书」 */
    private static ActivityAlreadyBuySpecificationList boughtManuals(ActivityMain main) throws InterruptedException {
        tab(main, 1);
        // Clicks the manual button inside the rice cooker row of the 已购买 list.
        tapIn(main, R.id.lv_fragment_already_buy, "小厨智能电饭煲", R.id.tv_adapter_already_buy_model_specification);
        return next(main, ActivityAlreadyBuySpecificationList.class);
    }

    /** 我的 → 好友动态 → 小红转发的说明书 */
    private static ActivityWantBuySpecificationDetail trendManual(ActivityMain main) throws InterruptedException {
        click(main, R.id.ll_friendtrend);
        ActivityFriendTrend trend = next(main, ActivityFriendTrend.class);
        // Relies on the seed trend containing a forward of this manual.
        tapRow(trend, R.id.lv_activity_friendtrend, "电饭煲第一次使用要注意什么");
        return next(trend, ActivityWantBuySpecificationDetail.class);
    }

    /** 离开一个界面再回来（暂停、恢复） */
    private static void returnTo(Activity screen) throws InterruptedException {
        // Calls onPause and onResume directly so whatever the screen does on resume runs again,
        // then lets posted work finish.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        UiWait.idle(0);
    }

    private static View redDot(ActivityMain main) {
        // Tab 2 is 新发现; the tag image inside its tab view is the red dot the tests watch.
        return ((android.widget.TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2)
                .findViewById(R.id.iv_view_tab_item_tag);
    }

    /** 等列表显示出含 text 的一行，返回这一行的视图 */
    private static View row(Activity screen, int listId, String text) throws InterruptedException {
        ListView list = (ListView) view(screen, listId);
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        View[] found = {null};
        UiWait.until(() -> {
            // Only children currently laid out in the list are scanned, so the wanted row must be
            // on screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (UiWait.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** 点按列表里含 text 的一行 */
    private static void tapRow(Activity screen, int listId, String text) throws InterruptedException {
        ListView list = (ListView) view(screen, listId);
        View row = row(screen, listId, text);
        // getPositionForView maps the child view back to its adapter position, and the id comes
        // from the adapter, so the item listener gets the same arguments as a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        UiWait.idle(0);
    }

    /** 点按列表里含 text 的那一行中的某个视图 */
    private static void tapIn(Activity screen, int listId, String text, int viewId) throws InterruptedException {
        // Clicks a view inside the row, so the row's own item listener is not triggered.
        row(screen, listId, text).findViewById(viewId).performClick();
        UiWait.idle(0);
    }

    /** 长按一行，在弹出的菜单里点「删除」 */
    private static void deleteRow(Activity screen, int listId, String text) throws InterruptedException {
        row(screen, listId, text).performLongClick();
        UiWait.idle(0);
        // The long-press shows an AlertDialog list; its first entry must read 删除 before it is
        // clicked by position with no view.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        UiWait.idle(0);
    }
}
