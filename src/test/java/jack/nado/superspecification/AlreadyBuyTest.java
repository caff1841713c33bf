/*
 * Robolectric tests of the "already bought" tab and the screens it leads to: the bought list,
 * search with history, paged search results, naming a new entry with a photo, and the model detail
 * with following, manuals, questions and buying. Tests seed or inspect the Backend's JSON store,
 * move through screens by clicks and list taps, and hand activity results back by hand through the
 * shadows. Helpers at the end build list rows straight from the adapter and find buttons without
 * an id by their text. They also idle the main looper after each action so posted work runs before
 * the next assertion.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;


import backend.Backend;
import jack.nado.superspecification.activities.ActivityAddSpecification;
import jack.nado.superspecification.activities.ActivityAddTerm;
import jack.nado.superspecification.activities.ActivityAlreadyBuySearch;
import jack.nado.superspecification.activities.ActivityAlreadyBuySearchResult;
import jack.nado.superspecification.activities.ActivityAlreadyBuySpecificationList;
import jack.nado.superspecification.activities.ActivityAlreatyBuyModelDetail;
import jack.nado.superspecification.activities.ActivityImageView;
import jack.nado.superspecification.activities.ActivityLogin;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.activities.ActivityQuestion;
import jack.nado.superspecification.activities.ActivitySelectPicture;
import jack.nado.superspecification.activities.ActivitySellersOfGood;
import jack.nado.superspecification.entities.EntityModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 已购买标签：列表、带历史的搜索、搜索结果、命名词条、型号详情。 */
public class AlreadyBuyTest extends AppTestBase {

    @Test
    public void tabListsBoughtModelsWithCount() throws Exception {
        // This account's data holds the two bought models checked below.
        restoreLogin("13800000002", "654321");
        ActivityMain main = launch();
        tab(main, 1);
        waitShows(main, "清风空气净化器");
        assertTrue(shown(main).contains("小厨智能电饭煲"));
        assertTrue(shown(main).contains("已购买型号：\n2\n"));
    }

    @Test
    public void searchBarAsksLoginThenRefusesEmptyKeyword() throws Exception {
        ActivityMain main = launch();
        tab(main, 1);
        click(main, R.id.ll_fragment_already_buy_search);
        // With no saved login the search bar opens the login screen instead.
        next(main, ActivityLogin.class);

        // A login saved while the activity is running is enough for the next tap to open search.
        restoreLogin("13800000001", "123456");
        click(main, R.id.ll_fragment_already_buy_search);
        ActivityAlreadyBuySearch search = next(main, ActivityAlreadyBuySearch.class);
        click(search, R.id.iv_activity_already_buy_search_search);
        waitToast("请输入想要购买的商品或型号！");
        // An empty keyword must not start the result screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchKeepsHistoryRowSearchesAgainAndClearEmptiesIt() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        search(main, "净化器");

        // 再打开搜索：刚搜的词排在种子里的「电饭煲」之前
        ActivityAlreadyBuySearch search = openSearch(main);
        waitShows(search, "净化器\n电饭煲\n");
        ListView history = (ListView) view(search, R.id.lv_activity_already_buy_search_history);
        // Row 1 is the older seeded keyword, so its results show the cooker.
        tapRow(history, 1);
        ActivityAlreadyBuySearchResult result = next(search, ActivityAlreadyBuySearchResult.class);
        waitShows(result, "小厨智能电饭煲");

        // History is cleared on the still-open search screen, and a newly opened one must show it
        // empty too.
        click(search, R.id.tv_activity_already_buy_search_clear_history);
        waitShows(search, "暂无搜索历史");
        waitShows(openSearch(main), "暂无搜索历史");
    }

    @Test
    public void resultsComeByPageAndCompleteModelOpensDetailManualsAndQuestions() throws Exception {
        JSONArray terms = Backend.store.getJSONArray("terms");
        // Ten incomplete entries (is_full 0) with ids 101 to 110, plus the seeded cooker, make 11
        // matches: one more than the first page of 10.
        for (int i = 1; i <= 10; i++) {
            terms.put(new JSONObject().put("id", 100 + i).put("name", "电饭煲内胆 " + i).put("is_full", 0));
        }
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        ActivityAlreadyBuySearchResult result = search(main, "电饭煲");
        assertTrue(shown(result).contains("符合搜索的商品共11件"));
        ListView list = (ListView) view(result, R.id.lv_activity_already_buy_search_result_model);
        assertEquals(10, rows(list));

        // 滑到底部停下，加载第 2 页
        list.setSelection(rows(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 重新布局
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the single 11th row.
        UiWait.until(() -> rows(list) == 11);

        tapRow(list, position(list, "电饭煲内胆 3"));
        assertNull(shadowOf(result).getNextStartedActivity()); // 不完整的词条不打开详情
        int cooker = position(list, "小厨智能电饭煲");
        tapRow(list, cooker);
        waitShows(next(result, ActivityAlreatyBuyModelDetail.class), "小厨智能电饭煲");
        // Buttons inside a row are clicked on a newly built row view for that position, then the
        // looper is idled.
        clickInRow(list, cooker, R.id.tv_adapter_already_buy_model_specification);
        waitShows(next(result, ActivityAlreadyBuySpecificationList.class), "电饭煲第一次使用要注意什么");
        clickInRow(list, cooker, R.id.tv_adapter_already_buy_model_question);
        waitShows(next(result, ActivityQuestion.class), "煮粥会溢出吗？");
    }

    @Test
    public void namesNewEntryWithPictureThenChoosesManualType() throws Exception {
        ActivityAddTerm addTerm = openAddTerm();
        pickPhoto(addTerm);
        assertEquals(2, grid(addTerm).getCount()); // 照片 + 相机格
        ((EditText) view(addTerm, R.id.et_activity_add_term_title)).setText("空气炸锅 K1");
        clickText(addTerm, "提交");
        waitToast("提交成功！");

        JSONObject term = term("空气炸锅 K1");
        // The backend entry holds the one picked picture.
        assertEquals(1, term.getJSONArray("imgs").length());
        // 底部弹窗选说明书类型，确定后为新词条写说明书
        View popup = latestPopup();
        popup.findViewById(R.id.tv_view_add_specification_type_2).performClick();
        popup.findViewById(R.id.tv_view_add_specification_type_ok).performClick();
        ActivityAddSpecification add = next(addTerm, ActivityAddSpecification.class);
        // The manual editor gets the new entry's id under newterm_id; the -1 default would show
        // the extra was missing.
        assertEquals(term.getLong("id"), add.getIntent().getLongExtra("newterm_id", -1));
        assertTrue(shown(add).contains("使用说明"));
    }

    @Test
    public void newEntryNeedsNameAndLeavesOutPictureRemovedInPreview() throws Exception {
        ActivityAddTerm addTerm = openAddTerm();
        pickPhoto(addTerm);

        // 预览照片并删掉
        tapRow(grid(addTerm), 0);
        ActivityImageView preview = next(addTerm, ActivityImageView.class);
        clickText(preview, "删除");
        clickText(preview, "删除"); // 已经删光了，再点也不出错
        ((ViewGroup) view(preview, R.id.tv_activity_imageview_index).getParent()).getChildAt(0).performClick(); // 返回箭头
        // After the preview's result comes back, the grid holds only the add-picture cell.
        returnResult(addTerm, preview);
        assertEquals(1, grid(addTerm).getCount());

        clickText(addTerm, "提交");
        waitToast("请先输入型号！");
        ((EditText) view(addTerm, R.id.et_activity_add_term_title)).setText("空气炸锅 K2");
        clickText(addTerm, "提交");
        waitToast("提交成功！");
        // The picture removed in the preview isn't sent with the entry.
        assertEquals(0, term("空气炸锅 K2").getJSONArray("imgs").length());
    }

    @Test
    public void modelDetailShowsPagesFollowsAndBuys() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        waitShows(main, "小厨智能电饭煲");
        // The dispatcher count is taken before the detail opens so the carousel's effect on it can
        // be compared.
        long dispatchers = networkDispatchers();
        tapRow((AdapterView<?>) view(main, R.id.lv_fragment_already_buy), 0);
        ActivityAlreatyBuyModelDetail detail = next(main, ActivityAlreatyBuyModelDetail.class);
        waitShows(detail, "小厨智能电饭煲");
        assertTrue(shown(detail).contains("取消关注"));
        assertEquals(2, ((ViewPager) view(detail, R.id.guidePages)).getAdapter().getCount());
        assertTrue(networkDispatchers() <= dispatchers); // 两张轮播图用应用的请求队列，不各开一组网络线程
        WebView word = (WebView) view(detail, R.id.wv_imageword);
        assertTrue(shadowOf(word).getLastLoadDataWithBaseURL().data.contains("精钢内胆")); // 图文页
        click(detail, R.id.tv_activity_already_buy_model_detail_params);
        assertTrue(shown(detail).contains("容量:4L"));

        networkDown(); // 断网时点关注：提示失败，进度框关掉
        click(detail, R.id.tv_activity_already_buy_model_detail_attent_1);
        waitToast("操作失败，请检查网络重试！");
        // The progress dialog must be dismissed after the failure, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkUp();
        // 取消关注：回到已购买标签，列表变空
        click(detail, R.id.tv_activity_already_buy_model_detail_attent_1);
        waitToast("已取消关注");
        // After unfollowing, the header shows the follow button again.
        assertTrue(shown(detail).contains("商品详情\n关注\n"));
        backTo(main);
        waitShows(main, "已购买型号：\n0\n");
        // 再关注：回到列表，新发现标签亮起红点（推荐关键词换成了这个型号）
        click(detail, R.id.tv_activity_already_buy_model_detail_attent_2);
        waitToast("已关注");
        // isHaveNew is a static flag on ActivityMain that is set asynchronously, so the test polls
        // for it.
        UiWait.until(() -> ActivityMain.isHaveNew);
        backTo(main);
        waitShows(main, "已购买型号：\n1\n");
        View tab2 = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2);
        assertEquals(View.VISIBLE, tab2.findViewById(R.id.iv_view_tab_item_tag).getVisibility());

        clickText(detail, "查看说明书");
        waitShows(next(detail, ActivityAlreadyBuySpecificationList.class), "内胆清洗小技巧");

        // 立即购买：打开详情时不弹窗，点了才弹出型号；不选型号不能确定
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        clickText(detail, "立即购买");
        UiWait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = latestPopup();
        // The popup lists both model variants in this order.
        assertTrue(UiWait.texts(popup).contains("R1-4L\nR1-5L\n"));
        popup.findViewById(R.id.tv_view_select_good_model_ok).performClick();
        waitToast("请选择一个型号！");
        // Choosing row 0 makes the confirm button accept.
        tapRow((AdapterView<?>) popup.findViewById(R.id.lv_view_select_good_model), 0);
        popup.findViewById(R.id.tv_view_select_good_model_ok).performClick();
        waitShows(next(detail, ActivitySellersOfGood.class), "为您挑选出2个商家");
    }

    @Test
    public void resultsRestoredWithoutLoginOpenAModelsQuestions() throws Exception {
        // 系统重建了搜索结果页，快捷登录却没有保存：没登录的用户点一个型号的「提问」
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlreadyBuySearchResult.class).putExtra("keyword", "电饭煲");
        // The result screen is opened directly with only the keyword extra, as a restored screen
        // would be, with no saved login.
        ActivityAlreadyBuySearchResult result = open(ActivityAlreadyBuySearchResult.class, intent);
        waitShows(result, "小厨智能电饭煲");
        ListView list = (ListView) view(result, R.id.lv_activity_already_buy_search_result_model);
        clickInRow(list, position(list, "小厨智能电饭煲"), R.id.tv_adapter_already_buy_model_question);
        // Passes as long as the questions screen opens without a login.
        next(result, ActivityQuestion.class);
    }

    // ---------- 帮手 ----------

    private static ActivityAlreadyBuySearch openSearch(ActivityMain main) {
        click(main, R.id.ll_fragment_already_buy_search);
        return next(main, ActivityAlreadyBuySearch.class);
    }

    /** 点已购买标签的搜索栏，输入关键字，点搜索，等结果页显示件数 */
    private static ActivityAlreadyBuySearchResult search(ActivityMain main, String keyword) throws Exception {
        ActivityAlreadyBuySearch search = openSearch(main);
        ((EditText) view(search, R.id.et_activity_already_buy_search_keyword)).setText(keyword);
        click(search, R.id.iv_activity_already_buy_search_search);
        ActivityAlreadyBuySearchResult result = next(search, ActivityAlreadyBuySearchResult.class);
        waitShows(result, "符合搜索的商品共");
        return result;
    }

    /** 搜一个没有的型号，在结果页点「命名词条」 */
    private static ActivityAddTerm openAddTerm() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        ActivityAlreadyBuySearchResult result = search(main, "空气炸锅");
        // An unknown model gives zero results and the link to name a new entry.
        assertTrue(shown(result).contains("符合搜索的商品共0件\n没有找到？命名词条"));
        click(result, R.id.tv_AddTerm);
        return next(result, ActivityAddTerm.class);
    }

    /** 后端替身里这个名字的词条 */
    private static JSONObject term(String name) throws Exception {
        // Linear scan where the first match wins, so with duplicate names the earliest entry is
        // returned.
        JSONArray terms = Backend.store.getJSONArray("terms");
        for (int i = 0; i < terms.length(); i++) {
            if (terms.getJSONObject(i).getString("name").equals(name)) {
                return terms.getJSONObject(i);
            }
        }
        throw new AssertionError("后端没有词条 " + name);
    }

    private static AdapterView<?> grid(ActivityAddTerm addTerm) {
        return (AdapterView<?>) view(addTerm, R.id.gv_activity_add_term);
    }

    /** 手机相册里有一张照片，从添加图片的格子进入选图页，选中它并点完成 */
    private static void pickPhoto(ActivityAddTerm addTerm) throws Exception {
        Gallery.photos(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), 1, 64, 64);
        // The last grid cell is the add-picture cell, whatever photos are already shown.
        tapRow(grid(addTerm), grid(addTerm).getCount() - 1);
        ActivitySelectPicture select = next(addTerm, ActivitySelectPicture.class);
        tapRow((AdapterView<?>) view(select, R.id.grid), 1); // 第 0 格是拍照
        click(select, R.id.tv_activity_choose_picture_submit);
        returnResult(addTerm, select);
    }

    /** 被打开的界面结束后，把它的结果交回打开它的界面 */
    private static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // The caller gets the callee's starting intent, result code and result intent, then the
        // looper is idled so the caller's handling runs.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** 从别的界面回到主界面：主界面暂停后恢复，标签页重新取数据 */
    private static void backTo(ActivityMain main) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the most recent popup is currently showing.
     */
    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static int rows(ListView list) {
        // Footer views are left out so only data rows count.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < rows(list); i++) {
            // Every data row is assumed to hold an EntityModel; the cast fails otherwise.
            if (((EntityModel) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("列表里没有 " + name);
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // The row view is built from the adapter rather than taken from the screen, so rows that
        // aren't laid out can still be tapped.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static void clickInRow(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }

    /** 点界面上写着这段文字的控件（布局里用 onClick 绑定、没有 id 的按钮） */
    private static void clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("界面上没有 " + text);
        }
        v.performClick();
        idle();
    }

    private static View findText(View v, String text) {
        // Depth-first search where only a TextView whose whole text equals the target matches, and
        // the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
