/*
 * Covers the want-buy tab end to end: the model list, keyword search and its history, paged
 * results, model detail with follow and buy-now, sellers and payment through TradeService, manual
 * lists and manual detail, and reporting. The helpers chain the taps a user makes. search() opens
 * results, detail() and manuals() continue from the first result, and manual() opens the second
 * hottest manual, each returning the activity it started. Some tests hold the Backend class lock
 * while they tap, so the screen is checked in the state it has before the backend's reply arrives.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.model.TradeResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import jack.nado.superspecification.activities.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 想购买标签的各项工作：列表、搜索、结果、型号详情、立即购买、说明书列表、说明书、举报。 */
public class WantBuyTest extends AppTestBase {

    /**
     * With payResult null, payment fails with 失败 -1未支付 until a test sets a TradeResult.
     * forward_entrance is cleared so no test inherits another's entrance.
     */
    @Before
    public void resetStatics() {
        ActivityFriendTrend.forward_entrance = null;
        TradeService.payResult = null;
    }

    @Test
    public void tabListsFollowedModelsAndOpensDetailManualsAndQuestions() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        // The header count 1 and the followed model come from user 1's seed follows.
        waitShows(main, "想购买的商品：\n1\n清风空气净化器");
        ListView lv = (ListView) view(main, R.id.lv_fragment_want_buy_goods);
        // The row has three entrances: the manual button, the question button and the row itself,
        // which opens the model detail.
        lv.getChildAt(0).findViewById(R.id.tv_adapter_want_buy_model_specification).performClick();
        waitShows(next(main, ActivityWantBuySpecificationList.class), "滤网多久换一次");
        lv.getChildAt(0).findViewById(R.id.tv_adapter_want_buy_model_question).performClick();
        waitShows(next(main, ActivityQuestion.class), "睡眠档噪音大不大？");
        tapRow(lv, 0);
        waitShows(next(main, ActivityWantBuyModelDetail.class), "清风空气净化器");
    }

    @Test
    public void searchRecordsKeywordHistoryRowSearchesAgainAndClearEmptiesIt() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        waitShows(search(main, "耳机"), "极光蓝牙耳机");
        click(main, R.id.ll_fragment_want_buy_search);
        ActivityWantBuySearch search = next(main, ActivityWantBuySearch.class);
        waitShows(search, "搜索历史\n耳机\n净化器\n清空搜索历史"); // 新搜的词在前
        // Row 1 is the older keyword 净化器, and tapping it runs that search again.
        tapRow((ListView) view(search, R.id.lv_activity_want_buy_search_history), 1);
        waitShows(next(search, ActivityWantBuySearchResult.class), "清风空气净化器");
        click(search, R.id.tv_activity_want_buy_search_clear_history);
        waitShows(search, "搜索历史\n暂无搜索历史");
        click(main, R.id.ll_fragment_want_buy_search);
        waitShows(next(main, ActivityWantBuySearch.class), "暂无搜索历史");
    }

    @Test
    public void resultsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        JSONArray terms = Backend.store.getJSONArray("terms");
        // Twelve terms named 水壶 give two pages. The first page is 10 rows plus the footer (11),
        // and after paging there are 12 rows plus the footer (13).
        for (int i = 1; i <= 12; i++) {
            terms.put(new JSONObject().put("id", 100 + i).put("name", "水壶" + i).put("description", "").put("is_full", 1));
        }
        ActivityWantBuySearchResult result = search(launch(), "水壶");
        waitShows(result, "符合搜索的商品共12件");
        ListView lv = (ListView) view(result, R.id.lv_activity_want_buy_search_result_model);
        assertEquals(10 + 1, lv.getCount()); // 一页十件，末尾是“加载更多”
        networkDown(); // 断网时滑到底：第 2 页没取到，联网后再滑还要取第 2 页
        View loading = view(result, R.id.ll_view_load_more);
        // Dragging repeats until the loading footer appears, because a single drag may not reach
        // the end of the list.
        UiWait.until(() -> {
            drag(lv);
            return loading.getVisibility() == View.VISIBLE;
        });
        // The footer hides again once the failed request returns, and the next drag after
        // networkUp must ask for page 2 again.
        UiWait.until(() -> loading.getVisibility() == View.GONE);
        networkUp();
        UiWait.until(() -> {
            drag(lv); // 滑到底
            return lv.getCount() == 12 + 1;
        });
        // Row 11 is the twelfth term added, whose id is 100 + 12 = 112.
        tapRow(lv, 11);
        assertEquals(112, next(result, ActivityWantBuyModelDetail.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void searchRulesWhenLoggedOut() throws Exception {
        // No login is restored here, so every step runs as a logged-out user.
        ActivityMain main = launch();
        click(main, R.id.ll_fragment_want_buy_search);
        ActivityWantBuySearch search = next(main, ActivityWantBuySearch.class);
        click(search, R.id.iv_activity_want_buy_search_search);
        // The empty-keyword toast is checked at once, since no request is involved.
        assertEquals("请输入想要购买的商品或型号！", ShadowToast.getTextOfLatestToast());
        // 不完整的型号（is_full 0）点了不打开详情
        ActivityWantBuySearchResult result = search(main, "牙刷");
        waitShows(result, "晨光电动牙刷");
        tapRow((ListView) view(result, R.id.lv_activity_want_buy_search_result_model), 0);
        assertNull(shadowOf(result).getNextStartedActivity());
        // 未登录时关注先去登录
        ActivityWantBuyModelDetail detail = detail(search(main, "耳机"), "极光蓝牙耳机");
        click(detail, R.id.tv_activity_good_detail_attent1);
        next(detail, ActivityLogin.class);
    }

    @Test
    public void modelDetailPagesThenUnfollowAndFollowChangeTheTab() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        // The count of network dispatcher threads is taken before the detail opens, so any extra
        // queue the banner images created would raise it.
        long dispatchers = networkDispatchers();
        ActivityWantBuyModelDetail detail = detail(search(main, "净化器"), "清风空气净化器");
        assertTrue(shown(detail).contains("除甲醛、除PM2.5，静音睡眠档"));
        assertEquals(2, ((android.support.v4.view.ViewPager) view(detail, R.id.guidePages)).getAdapter().getCount());
        assertTrue(networkDispatchers() <= dispatchers); // 两张轮播图用应用的请求队列，不各开一组网络线程
        View svc = view(detail, R.id.svc_activity_good_detail);
        // Drags the scroll container until the second title bar becomes visible, which marks the
        // pulled-up image-and-text part.
        UiWait.until(() -> {
            drag(svc); // 上拉
            return view(detail, R.id.rl_activity_good_detail_title_2).getVisibility() == View.VISIBLE;
        });
        assertTrue(html(detail).contains("三层滤网"));
        click(detail, R.id.tv_activity_good_detail_params);
        waitShows(detail, "适用面积:40㎡");
        click(detail, R.id.tv_activity_good_detail_recommend);
        waitShows(detail, "清风空气净化器 A2 家用静音");

        click(detail, R.id.tv_activity_good_detail_attent2); // 取消关注，想购买标签不再列出
        waitToast("已取消关注");
        // Switching away to tab 1 and back to tab 0 makes the want-buy list reload its count and
        // rows.
        tab(main, 1);
        tab(main, 0);
        waitShows(main, "想购买的商品：\n0\n");
        assertFalse(shown(main).contains("清风空气净化器"));
        ActivityWantBuyModelDetail other = detail(search(main, "耳机"), "极光蓝牙耳机");
        click(other, R.id.tv_activity_good_detail_attent1);
        waitToast("极光蓝牙耳机"); // “已关注”之后 IsNewRecommend 答复新的推荐关键词
        assertTrue(ShadowToast.showedToast("已关注"));
        // Following sets the static ActivityMain.isHaveNew flag.
        assertTrue(ActivityMain.isHaveNew);
        assertEquals("取消关注", ((TextView) view(other, R.id.tv_activity_good_detail_attent1)).getText().toString());
        tab(main, 1);
        tab(main, 0);
        waitShows(main, "想购买的商品：\n1\n极光蓝牙耳机");
    }

    @Test
    public void buyNowListsSellersOfTheModelNumberAndReportsPayment() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityWantBuyModelDetail detail = detail(search(launch(), "净化器"), "清风空气净化器");
        // The first tap may only fetch the model numbers, so tapping repeats until a popup exists.
        View win = tapUntilPopup(detail, R.id.tv_activity_good_detail_buy_now);
        assertEquals("选择型号\nA2 标准版\nA2 增强版\n确定\n", UiWait.texts(win));
        win.findViewById(R.id.tv_view_select_good_model_ok).performClick();
        // Confirming with nothing chosen only toasts and keeps the popup.
        assertEquals("请选择一个型号！", ShadowToast.getTextOfLatestToast());
        // Index 1 is A2 增强版, which has exactly one seller.
        ActivitySellersOfGood sellers = sellers(detail, win, 1);
        waitShows(sellers, "为您挑选出1个商家\n清风空气净化器 A2 增强版 除甲醛");

        ListView lv = (ListView) view(sellers, R.id.lv_activity_sellers_of_good_sellers);
        // The first tap on a seller only logs in to Taobao; a second tap starts payment.
        tapRow(lv, 0); // 先登录淘宝
        UiWait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("欢迎淘宝测试用户"));
        tapRow(lv, 0);
        waitToast("失败 -1未支付");
        // Any non-null TradeResult makes the next payment report success.
        TradeService.payResult = new TradeResult();
        tapRow(lv, 0);
        waitToast("成功");
        UiWait.until(() -> Backend.store.optJSONArray("orders").length() == 1);
        JSONObject order = Backend.store.getJSONArray("orders").getJSONObject(0);
        // The order records the seller's open_iid, the chosen model number's product id and user
        // 1.
        assertEquals("AAE2002 5005 1", order.get("open_iid") + " " + order.get("product_id") + " " + order.get("customer_id"));
    }

    @Test
    public void manualsOfAModelInTabsWithSearchPushSettingAndBuyNow() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityWantBuySpecificationList list = manuals(launch());
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        waitShows(list, "内胆清洗小技巧\n1评论\n小红\n2016-03-01 10:20:00\n电饭煲第一次使用要注意什么\n2评论"); // 赞多的在前
        // 滚动时拿两张图的行（第 1 项）来显示一张图的第 0 项，第二张图不留下
        assertNull(reusedRowPicture(hot, 1, 0, R.id.iv_adapter_specification_image_2));
        ((EditText) view(list, R.id.et_activity_want_buy_specification_list_keyword)).setText("第一次");
        // The keyword filters the hot list down to the one manual whose title contains it.
        click(list, R.id.iv_activity_want_buy_specification_list_search);
        UiWait.until(() -> hot.getCount() == 1 && UiWait.texts(hot).contains("电饭煲第一次使用要注意什么"));
        click(list, R.id.tv_activity_want_buy_specification_new);
        UiWait.until(() -> ((ListView) view(list, R.id.lv_layout_specification_new)).getCount() == 2);
        click(list, R.id.tv_activity_want_buy_specification_usefull); // 收藏的说明书
        ListView useful = (ListView) view(list, R.id.lv_layout_specification_usefull_tab_1);
        UiWait.until(() -> useful.getCount() == 1 && UiWait.texts(useful).contains("电饭煲第一次使用要注意什么"));
        click(list, R.id.tv_layout_specification_usefull_tab_2); // 有用的评论
        ListView comments = (ListView) view(list, R.id.lv_layout_specification_usefull_tab_2);
        UiWait.until(() -> comments.getCount() == 1 && UiWait.texts(comments).contains("写得很详细，谢谢！") && UiWait.texts(comments).contains("小明"));
        ((EditText) view(list, R.id.et_activity_want_buy_specification_list_keyword)).setText("第一次"); // 在这一页再搜一次，评论不重复
        click(list, R.id.iv_activity_want_buy_specification_list_search);
        // Waits for the loading dialog to close so the count is read after the repeated search has
        // been answered.
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, comments.getCount());

        // The status text reads 已关注 because user 1 follows this model in the seed.
        waitShows(list, "已关注");
        click(list, R.id.tv_activity_want_buy_specification_list_status);
        ActivityWantPush push = next(list, ActivityWantPush.class);
        click(push, R.id.iv_manage);
        ActivityWantPushManagement management = next(push, ActivityWantPushManagement.class);
        click(management, R.id.iv_if_push);
        // One tap turns push off, which the screen shows with the close drawable.
        assertEquals(R.drawable.close, shadowOf(((ImageView) view(management, R.id.iv_if_push)).getDrawable()).getCreatedFromResId());

        // Buy-now also works from the manual list, and index 0 lists two sellers.
        View win = tapUntilPopup(list, R.id.tv_activity_want_buy_specification_list_buy_now);
        waitShows(sellers(list, win, 0), "为您挑选出2个商家");
    }

    @Test
    public void manualShowsContentCollectsOpensPublisherAndMorePopup() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityWantBuySpecificationDetail manual = manual(launch());
        // Author, title, time and body show first, followed by the comment and complaint sections.
        waitShows(manual, "小红\n电饭煲第一次使用要注意什么\n2016-03-01 10:20:00\n先用清水煮一次");
        waitShows(manual, "评论\n老王\n图片有点模糊。");
        waitShows(manual, "投诉\n老王\n第三步和实际机器不一致。");
        // 点赞数只看随赞发的评论，点踩数只看随踩发的评论，再点一次看全部
        ListView comments = (ListView) view(manual, R.id.lv_activity_want_buy_specification_detail_comment);
        click(manual, R.id.tv_activity_want_buy_specification_detail_zan_count);
        // After the like-count tap the list holds only the one comment sent with a like, so
        // startsWith and a single child both have to hold.
        UiWait.until(() -> UiWait.texts(comments).startsWith("小明\n写得很详细，谢谢！") && comments.getChildCount() == 1);
        click(manual, R.id.tv_activity_want_buy_specification_detail_unzan_count);
        UiWait.until(() -> UiWait.texts(comments).startsWith("老王\n图片有点模糊。") && comments.getChildCount() == 1);
        // Tapping the same count a second time restores both comments.
        click(manual, R.id.tv_activity_want_buy_specification_detail_unzan_count);
        UiWait.until(() -> comments.getChildCount() == 2);
        // 标题、时间、正文之后是两张图片
        assertEquals(5, ((LinearLayout) view(manual, R.id.ll_activity_want_buy_specification_detail_content)).getChildCount());

        // The manual is already collected in the seed, so the first tap removes it, leaving
        // collects empty, and the second tap adds it back.
        click(manual, R.id.tv_activity_want_buy_specification_detail_usefull); // 本已收藏
        waitToast("已取消收藏！");
        assertEquals("[]", Backend.store.getJSONArray("manuals").getJSONObject(0).get("collects").toString());
        click(manual, R.id.tv_activity_want_buy_specification_detail_usefull);
        waitToast("收藏成功！");

        // The publisher's home page lists that user's manual 滤网多久换一次.
        click(manual, R.id.ll_activity_want_buy_specification_detail_user);
        waitShows(next(manual, ActivityUserHomePage.class), "滤网多久换一次");

        click(manual, R.id.iv_activity_want_buy_specification_detail_more);
        View more = latestPopup();
        more.findViewById(R.id.ll_view_specification_detail_more_2).performClick(); // 其它型号
        // Choosing 其它型号 replaces the more popup with a model picker, so this waits for a different
        // popup.
        UiWait.until(() -> latestPopup() != more);
        // Index 1 in that picker is R1-5L.
        waitShows(sellers(manual, latestPopup(), 1), "小厨智能电饭煲 R1-5L");
        // 三个快捷项在型号详情应答前就打开图文、参数、推荐页
        more.findViewById(R.id.ll_view_specification_detail_more_3).performClick();
        ActivityWantBuyModelDetail detail = next(manual, ActivityWantBuyModelDetail.class);
        waitShows(detail, "小厨智能电饭煲");
        assertTrue(html(detail).contains("精钢内胆"));
        more.findViewById(R.id.ll_view_specification_detail_more_4).performClick();
        waitShows(next(manual, ActivityWantBuyModelDetail.class), "容量:4L");
        more.findViewById(R.id.ll_view_specification_detail_more_5).performClick();
        waitShows(next(manual, ActivityWantBuyModelDetail.class), "电饭煲 不粘内胆 4L");

        synchronized (Backend.class) { // 详情还没应答就点赞数：没有评论可筛选，什么也不做
            // While the lock is held the new detail has had no reply, and tapping the like count
            // must neither throw nor start anything.
            ActivityWantBuySpecificationDetail early = open(ActivityWantBuySpecificationDetail.class, manual.getIntent());
            click(early, R.id.tv_activity_want_buy_specification_detail_zan_count);
        }
    }

    @Test
    public void reportWithTheChosenReasonThenTheManualShowsReported() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        ActivityWantBuySpecificationDetail manual = manual(main);
        click(manual, R.id.tv_activity_want_buy_specification_detail_report);
        ActivityWantBuyReport report = next(manual, ActivityWantBuyReport.class);
        click(report, R.id.tv_activity_want_buy_report_submit);
        // Submitting with no reason chosen only toasts and keeps the screen open.
        assertEquals("请选择一项内容！", ShadowToast.getTextOfLatestToast());
        click(report, R.id.rb_activity_want_buy_report_2);
        click(report, R.id.tv_activity_want_buy_report_submit);
        waitToast("举报成功！");
        assertTrue(report.isFinishing());
        JSONObject r = Backend.store.getJSONArray("reports").getJSONObject(0);
        // The stored report joins manual 1, customer 1 and option 2, the radio button tapped.
        assertEquals("1 1 2", r.get("manual_id") + " " + r.get("customer_id") + " " + r.get("option_type"));
        click(manual, R.id.tv_activity_want_buy_specification_detail_report);
        // The same screen blocks a second report without a request.
        assertEquals("您已经举报过一次了！", ShadowToast.getTextOfLatestToast());
        manual = manual(main); // 重新打开，后端答复已举报
        click(manual, R.id.tv_activity_want_buy_specification_detail_report);
        assertEquals("您已经举报过一次了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualRulesWhenLoggedOut() throws Exception {
        // Logged out: an empty keyword toasts, while the useful tab, collecting and reporting each
        // send the user to ActivityLogin.
        ActivityMain main = launch();
        ActivityWantBuySpecificationList list = manuals(main);
        click(list, R.id.iv_activity_want_buy_specification_list_search);
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        click(list, R.id.tv_activity_want_buy_specification_usefull);
        next(list, ActivityLogin.class);
        ActivityWantBuySpecificationDetail manual = manual(main);
        click(manual, R.id.tv_activity_want_buy_specification_detail_usefull);
        next(manual, ActivityLogin.class);
        click(manual, R.id.tv_activity_want_buy_specification_detail_report);
        next(manual, ActivityLogin.class);
    }

    @Test
    public void eachModelDetailKeepsItsOwnModel() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        ActivityWantBuyModelDetail first = detail(search(main, "净化器"), "清风空气净化器");
        // 再从参数页打开另一个型号的详情（像说明书「更多」里的快捷项）：应答前不显示前一个型号的参数
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWantBuyModelDetail.class)
                .putExtra("id", 1L).putExtra("toBottom", true).putExtra("tab", 1);
        ActivityWantBuyModelDetail second;
        // Holding the lock keeps model 1's reply back, so the new screen must not show the first
        // model's 适用面积 parameter in the meantime.
        synchronized (Backend.class) {
            second = open(ActivityWantBuyModelDetail.class, intent);
            assertFalse(shown(second).contains("适用面积"));
        }
        waitShows(second, "容量:4L");
        // 回到第一个详情取消关注：取消的是它自己的型号
        click(first, R.id.tv_activity_good_detail_attent2);
        waitToast("已取消关注");
        // The term ids user 1 still follows are collected: term 2 (the purifier) must be gone and
        // term 1 must remain.
        JSONArray follows = Backend.store.getJSONArray("follows");
        String kept = "";
        for (int i = 0; i < follows.length(); i++) {
            if (follows.getJSONObject(i).getLong("customer_id") == 1) kept += follows.getJSONObject(i).getLong("term_id") + " ";
        }
        assertFalse(kept.contains("2 "));
        assertTrue(kept.contains("1 "));
    }

    @Test
    public void eachManualTabKeepsTheAnswerItAskedFor() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityWantBuySearchResult result = search(launch(), "电饭煲");
        waitShows(result, "小厨智能电饭煲");
        ActivityWantBuySpecificationList list;
        synchronized (Backend.class) {
            // 后端还没应答「最热」，用户就点了「最新」
            ((ListView) view(result, R.id.lv_activity_want_buy_search_result_model)).getChildAt(0)
                    .findViewById(R.id.tv_adapter_want_buy_model_specification).performClick();
            list = next(result, ActivityWantBuySpecificationList.class);
            click(list, R.id.tv_activity_want_buy_specification_new);
        }
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        ListView latest = (ListView) view(list, R.id.lv_layout_specification_new);
        // Each tab ends up with its own two manuals even though the latest tab was asked for
        // before the hot tab's reply arrived.
        UiWait.until(() -> hot.getCount() == 2 && latest.getCount() == 2);
    }

    // ---------- 小工具 ----------

    /** 从想购买标签的搜索栏搜索 */
    private static ActivityWantBuySearchResult search(ActivityMain main, String keyword) {
        // Each search opens a new search screen from the tab's search bar and returns the result
        // screen it starts.
        click(main, R.id.ll_fragment_want_buy_search);
        ActivityWantBuySearch search = next(main, ActivityWantBuySearch.class);
        ((EditText) view(search, R.id.et_activity_want_buy_search_keyword)).setText(keyword);
        click(search, R.id.iv_activity_want_buy_search_search);
        return next(search, ActivityWantBuySearchResult.class);
    }

    /** 点第一个结果，等型号详情显示 shows */
    private static ActivityWantBuyModelDetail detail(ActivityWantBuySearchResult result, String shows) throws InterruptedException {
        // Waits for the result header so that row 0 is a real result before it is tapped.
        UiWait.until(() -> shown(result).contains("符合搜索"));
        tapRow((ListView) view(result, R.id.lv_activity_want_buy_search_result_model), 0);
        ActivityWantBuyModelDetail detail = next(result, ActivityWantBuyModelDetail.class);
        waitShows(detail, shows);
        return detail;
    }

    /** 搜“电饭煲”，点结果的“说明书” */
    private static ActivityWantBuySpecificationList manuals(ActivityMain main) throws InterruptedException {
        ActivityWantBuySearchResult result = search(main, "电饭煲");
        ListView lv = (ListView) view(result, R.id.lv_activity_want_buy_search_result_model);
        waitShows(result, "小厨智能电饭煲");
        lv.getChildAt(0).findViewById(R.id.tv_adapter_want_buy_model_specification).performClick();
        return next(result, ActivityWantBuySpecificationList.class);
    }

    /** 最热的第二份说明书“电饭煲第一次使用要注意什么” */
    private static ActivityWantBuySpecificationDetail manual(ActivityMain main) throws InterruptedException {
        ActivityWantBuySpecificationList list = manuals(main);
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        // Waits until both hot manuals are laid out before row 1 is tapped.
        UiWait.until(() -> hot.getChildCount() == 2);
        tapRow(hot, 1);
        ActivityWantBuySpecificationDetail manual = next(list, ActivityWantBuySpecificationDetail.class);
        waitShows(manual, "先用清水煮一次");
        return manual;
    }

    /** 在型号选择框里选第 index 个型号，点确定，打开商家列表 */
    private static ActivitySellersOfGood sellers(Activity from, View win, int index) {
        // Picks a model number in the popup, confirms, and returns the sellers screen opened from
        // the calling activity.
        tapRow((ListView) win.findViewById(R.id.lv_view_select_good_model), index);
        win.findViewById(R.id.tv_view_select_good_model_ok).performClick();
        return next(from, ActivitySellersOfGood.class);
    }

    private static View latestPopup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when no popup has been shown yet in this test's application.
        return w == null ? null : w.getContentView();
    }

    /** 型号还没取到时点“立即购买”只去取型号，要再点一次才弹出选择框 */
    private static View tapUntilPopup(Activity a, int id) throws InterruptedException {
        UiWait.until(() -> {
            click(a, id);
            return latestPopup() != null;
        });
        return latestPopup();
    }

    private static String html(Activity detail) {
        // Reads the HTML last passed to loadDataWithBaseURL on the image-and-text WebView.
        return String.valueOf(shadowOf((WebView) view(detail, R.id.wv_imageword)).getLastLoadDataWithBaseURL().data);
    }

    private static void tapRow(ListView lv, int position) {
        // setSelection brings the row into layout, and draining lays it out. The child index is
        // the position minus the first visible position, so position 11 with first visible 3 is
        // child 8.
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 手指从视图下部慢慢拖到上部 */
    private static void drag(View v) {
        // Sends twelve events 100 ms apart: DOWN, ten MOVEs and UP. y runs from 90% of the height
        // down by 8% per step, so step 10 reaches 0.9 − 0.8 = 10%, and the UP at step 11 stays at
        // 10%.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, v.getWidth() / 2f, v.getHeight() * (0.9f - Math.min(i, 10) * 0.08f), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
