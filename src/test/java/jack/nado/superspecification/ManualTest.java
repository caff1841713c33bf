/*
 * Exercises the manual features through the UI in the same way as the comment tests. Each test
 * logs in by restoring a saved login, launches the main screen, opens a model's manual list from
 * the bought-models tab, and acts on screens reached with next. The package-private helpers
 * manuals, manual, tap, type, row and find are shared with CommentTest. The private ones handle
 * the add-manual type popup, picking photos from Gallery, handing activity results back, and
 * clicking views that have only text. Several tests read or edit Backend.store directly to check
 * what was sent.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;


import backend.Backend;
import jack.nado.superspecification.activities.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 已购买型号的说明书列表、关注、发布说明书，说明书的赞踩、收藏、举报、转发、「更多」，投诉，推送管理页。 */
public class ManualTest extends AppTestBase {

    @Test
    public void manualListShowsItsTabsAndSearches() throws Exception {
        ActivityAlreadyBuySpecificationList list = manuals("13800000001", "123456", "小厨智能电饭煲");
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        // 最热：赞多的在前
        assertEquals("小明\n2016-03-05 18:00:00\n内胆清洗小技巧\n1评论\n小红\n2016-03-01 10:20:00\n电饭煲第一次使用要注意什么\n2评论\n",
                UiWait.texts(hot));
        // 滚动时拿两张图的行（第 1 项）来显示一张图的第 0 项，第二张图不留下
        assertNull(reusedRowPicture(hot, 1, 0, R.id.iv_adapter_specification_image_2));
        // The first seeded account already follows this model, so the status button reads as
        // followed.
        assertEquals("已关注", text(list, R.id.tv_activity_already_buy_specification_list_status));
        // 最有用：小明收藏的说明书、他标为有用的评论
        click(list, R.id.tv_activity_already_buy_specification_usefull);
        ListView useful = (ListView) view(list, R.id.lv_layout_specification_usefull_tab_1);
        row(useful, "电饭煲第一次使用要注意什么");
        assertFalse(UiWait.texts(useful).contains("内胆清洗小技巧"));
        click(list, R.id.tv_layout_specification_usefull_tab_2);
        ListView comments = (ListView) view(list, R.id.lv_layout_specification_usefull_tab_2);
        row(comments, "写得很详细，谢谢！");
        type(list, R.id.et_activity_already_buy_specification_list_keyword, "第一次"); // 在这一页再搜一次，评论不重复
        click(list, R.id.iv_activity_already_buy_specification_list_search);
        // The search shows a progress dialog; once it closes the answer has been applied, and a
        // count of 1 shows the comment tab was replaced rather than appended to.
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, comments.getCount());
        // Clearing the box matters: the hot-tab search below must find it empty to raise the
        // keyword toast.
        type(list, R.id.et_activity_already_buy_specification_list_keyword, "");

        click(list, R.id.tv_activity_already_buy_specification_hot);
        click(list, R.id.iv_activity_already_buy_specification_list_search);
        waitToast("请输入关键字！");
        type(list, R.id.et_activity_already_buy_specification_list_keyword, "小苏打");
        click(list, R.id.iv_activity_already_buy_specification_list_search);
        // The keyword appears in only one manual, so the hot list shrinks to that single row.
        UiWait.until(() -> UiWait.texts(hot).equals("小明\n2016-03-05 18:00:00\n内胆清洗小技巧\n1评论\n"));
    }

    @Test
    public void eachTabKeepsTheAnswerItAskedFor() throws Exception {
        System.setProperty("http.proxyPort", "1"); // 说明书列表只走 https，明文 http 走不通也照样显示
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        View model = row((ListView) view(main, R.id.lv_fragment_already_buy), "小厨智能电饭煲");
        ActivityAlreadyBuySpecificationList list;
        // While this block holds the Backend class monitor, the test relies on the backend being
        // unable to answer, so the newest tab is clicked while the hot request is still open. Two
        // rows in each list afterwards show that neither answer landed in the other tab.
        synchronized (Backend.class) {
            // 后端还没应答「最热」，用户就点了「最新」
            model.findViewById(R.id.tv_adapter_already_buy_model_specification).performClick();
            list = next(main, ActivityAlreadyBuySpecificationList.class);
            click(list, R.id.tv_activity_already_buy_specification_new);
        }
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        ListView latest = (ListView) view(list, R.id.lv_layout_specification_new);
        UiWait.until(() -> hot.getCount() == 2 && latest.getCount() == 2);
    }

    @Test
    public void followingFromManualListAddsModelToBoughtTab() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 1);
        click(main, R.id.ll_fragment_already_buy_search);
        ActivityAlreadyBuySearch search = next(main, ActivityAlreadyBuySearch.class);
        // The search keyword finds a model the account does not follow yet, so its list's status
        // reads as not followed.
        type(search, R.id.et_activity_already_buy_search_keyword, "耳机");
        click(search, R.id.iv_activity_already_buy_search_search);
        ActivityAlreadyBuySearchResult result = next(search, ActivityAlreadyBuySearchResult.class);
        row((ListView) view(result, R.id.lv_activity_already_buy_search_result_model), "极光蓝牙耳机")
                .findViewById(R.id.tv_adapter_already_buy_model_specification).performClick();
        ActivityAlreadyBuySpecificationList list = next(result, ActivityAlreadyBuySpecificationList.class);
        row((ListView) view(list, R.id.lv_layout_specification_hot), "耳机配对步骤");
        assertEquals("关注", text(list, R.id.tv_activity_already_buy_specification_list_status));
        networkDown(); // 断网时点关注：提示失败，进度框关掉
        click(list, R.id.tv_activity_already_buy_specification_list_status);
        waitToast("操作失败，请检查网络重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkUp();

        // With the network back, the same button follows the model and its label changes.
        click(list, R.id.tv_activity_already_buy_specification_list_status);
        waitToast("已关注");
        assertEquals("已关注", text(list, R.id.tv_activity_already_buy_specification_list_status));
        click(list, R.id.tv_activity_already_buy_specification_list_status); // 已关注时再点，进度框不留下
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A freshly launched main screen loads the bought tab again, which now lists the new model
        // and a count of two.
        ActivityMain again = launch();
        tab(again, 1);
        row((ListView) view(again, R.id.lv_fragment_already_buy), "极光蓝牙耳机");
        assertEquals("2", text(again, R.id.tv_fragment_already_buy_count));
    }

    @Test
    public void publishedManualWithPicturesShowsInModelsList() throws Exception {
        // Four photos are drawn so that after one is deleted in the preview, the three-picture
        // minimum is still met.
        gallery(4);
        ActivityAddSpecification add = addManual(manuals("13800000002", "654321", "小厨智能电饭煲"), "使用说明");
        assertEquals("使用说明", text(add, R.id.tv_activity_add_specification_type));
        type(add, R.id.et_activity_add_specification_title, "预约煮饭怎么设置");
        type(add, R.id.et_activity_add_specification_content, "按预约键选择时间，再按开始。");
        pick(add, 4);
        // 预览第一张并删掉，剩三张
        AdapterView<?> grid = (AdapterView<?>) view(add, R.id.gv_activity_add_specification);
        // Tapping the first cell opens the preview at that photo; its index label reads position
        // over total.
        tap(grid, 0);
        ActivityImageView preview = next(add, ActivityImageView.class);
        assertEquals("1 / 4", text(preview, R.id.tv_activity_imageview_index));
        clickText(preview, "删除");
        assertEquals("1 / 3", text(preview, R.id.tv_activity_imageview_index));
        ((ViewGroup) view(preview, R.id.tv_activity_imageview_index).getParent()).getChildAt(0).performClick(); // 返回
        // The preview's result is delivered by hand, which is how the add screen learns one photo
        // was deleted.
        returnResult(add, preview);
        assertEquals(4, grid.getCount()); // 三张照片和相机格
        clickText(add, "提交");
        waitToast("发布成功！");
        assertTrue(add.isFinishing());

        // 再打开这个型号的说明书，「最新」第一条就是它，带着三张图
        ActivityAlreadyBuySpecificationList again = manuals(launch(), "小厨智能电饭煲");
        click(again, R.id.tv_activity_already_buy_specification_new);
        // The newest tab lists the just-published manual first, under the publishing account's
        // name.
        View row = row((ListView) view(again, R.id.lv_layout_specification_new), "预约煮饭怎么设置");
        assertTrue(UiWait.texts(row).startsWith("小红\n"));
        UiWait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 图片加载器攒 100 毫秒再显示
            return ((ImageView) row.findViewById(R.id.iv_adapter_specification_image_3)).getDrawable() != null;
        });
    }

    @Test
    public void publishingNeedsTitleContentAndThreePictures() throws Exception {
        // Only two photos exist, one short of the three that submit demands.
        gallery(2);
        ActivityAlreadyBuySpecificationList list = manuals("13800000002", "654321", "小厨智能电饭煲");
        // 用返回键关掉类型弹窗后，再点「添加说明书」还能打开它
        clickText(list, "添加说明书");
        // Dismissing the latest popup directly does what the back key does to it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        clickText(list, "添加说明书");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        clickText(list, "添加说明书"); // 再点一下收起
        ActivityAddSpecification add = addManual(list, "友情提示");
        // The checks run in a fixed order, title, then content, then picture count, and each
        // failing check stops the submit with its own toast.
        clickText(add, "提交");
        waitToast("请输入标题！");
        type(add, R.id.et_activity_add_specification_title, "预约煮饭怎么设置");
        clickText(add, "提交");
        waitToast("请输入内容！");
        type(add, R.id.et_activity_add_specification_content, "按预约键选择时间。");
        pick(add, 2);
        clickText(add, "提交");
        waitToast("请最少插入三张图片！");
        // The store still holds only its four seeded manuals, so none of the refused submits
        // created one.
        assertEquals(4, Backend.store.getJSONArray("manuals").length());
    }

    @Test
    public void likeDislikeAndCollectShow() throws Exception {
        ActivityAlreadyBuySpecificationList list = manuals("13800000002", "654321", "小厨智能电饭煲");
        ActivityAlreadyBuySpecificationDetail detail = manual(list, "电饭煲第一次使用要注意什么");
        assertTrue(shown(detail).contains("小红\n电饭煲第一次使用要注意什么\n2016-03-01 10:20:00\n先用清水煮一次去除异味"));
        // The two count labels are also the buttons, so clicking a label sends the like or the
        // dislike.
        int zan = R.id.tv_activity_want_buy_specification_detail_zan_count, unzan = R.id.tv_activity_want_buy_specification_detail_unzan_count;
        assertEquals("1", text(detail, zan));
        click(detail, zan);
        UiWait.until(() -> "2".equals(text(detail, zan)));
        // 踩：在弹出的选项里选「内容吐槽」，赞随之取消
        click(detail, unzan);
        clickText(popup(), "内容吐槽");
        UiWait.until(() -> "1".equals(text(detail, unzan)));
        assertEquals("1", text(detail, zan));

        networkDown(); // 断网时收藏：提示失败，进度框关掉
        // This button collects the manual; a collected manual then appears in the first tab of the
        // list screen's useful section.
        click(detail, R.id.tv_activity_want_buy_specification_detail_usefull);
        waitToast("操作失败，请检查网络重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkUp();
        click(detail, R.id.tv_activity_want_buy_specification_detail_usefull);
        waitToast("收藏成功！");
        click(list, R.id.tv_activity_already_buy_specification_usefull);
        row((ListView) view(list, R.id.lv_layout_specification_usefull_tab_1), "电饭煲第一次使用要注意什么");
    }

    @Test
    public void reportIsTakenOnceAndForwardIsSent() throws Exception {
        ActivityAlreadyBuySpecificationDetail detail = manual(manuals("13800000002", "654321", "小厨智能电饭煲"), "内胆清洗小技巧");
        // The report screen needs a choice before it submits; a second report on the same manual
        // is refused with a toast instead of opening the screen again.
        click(detail, R.id.tv_activity_want_buy_specification_detail_report);
        ActivityWantBuyReport report = next(detail, ActivityWantBuyReport.class);
        click(report, R.id.tv_activity_want_buy_report_submit);
        waitToast("请选择一项内容！");
        click(report, R.id.rb_activity_want_buy_report_2);
        click(report, R.id.tv_activity_want_buy_report_submit);
        waitToast("举报成功！");
        assertTrue(report.isFinishing());
        click(detail, R.id.tv_activity_want_buy_specification_detail_report);
        waitToast("您已经举报过一次了！");

        // The forward screen uses the same input and send-button ids as the comment screen.
        click(detail, R.id.tv_forward);
        ActivitySpecificationForward forward = next(detail, ActivitySpecificationForward.class);
        type(forward, R.id.et_activity_user_name_content, "洗内胆就看这篇。");
        click(forward, R.id.tv_comment_send);
        waitToast("提交成功！");
    }

    @Test
    public void morePopupOpensSellersOfAModelNumberAndTheModelsParams() throws Exception {
        ActivityAlreadyBuySpecificationDetail detail = manual(manuals("13800000002", "654321", "小厨智能电饭煲"), "内胆清洗小技巧");
        click(detail, R.id.iv_activity_want_buy_specification_detail_more);
        // popup reads whichever popup window was shown last, so it must be called after the click
        // that shows the one wanted.
        popup().findViewById(R.id.ll_view_specification_detail_more_2).performClick(); // 查看其它型号说明书
        // The model-number list fills the popup only after an answer arrives, so this polls until
        // the list view exists.
        UiWait.until(() -> popup().findViewById(R.id.lv_view_select_good_model) != null);
        View choices = popup();
        ListView numbers = (ListView) choices.findViewById(R.id.lv_view_select_good_model);
        tap(numbers, numbers.getPositionForView(row(numbers, "R1-5L")));
        // Confirming opens the sellers screen, titled with the model name and the chosen number.
        choices.findViewById(R.id.tv_view_select_good_model_ok).performClick();
        waitShows(next(detail, ActivitySellersOfGood.class), "小厨智能电饭煲 R1-5L");
        click(detail, R.id.iv_activity_want_buy_specification_detail_more); // 再打开一次，型号每个一行
        click(detail, R.id.iv_activity_want_buy_specification_detail_more);
        popup().findViewById(R.id.ll_view_specification_detail_more_2).performClick();
        // The wait also demands a different popup content from before, so the count of two comes
        // from the new list and shows the numbers were not added twice.
        UiWait.until(() -> popup() != choices && popup().findViewById(R.id.lv_view_select_good_model) != null);
        assertEquals(2, ((ListView) popup().findViewById(R.id.lv_view_select_good_model)).getCount());

        click(detail, R.id.iv_activity_want_buy_specification_detail_more); // 收起，再打开
        click(detail, R.id.iv_activity_want_buy_specification_detail_more);
        popup().findViewById(R.id.ll_view_specification_detail_more_4).performClick(); // 我要晒图
        // Option 4 opens the model detail, whose parameters include the capacity line.
        waitShows(next(detail, ActivityWantBuyModelDetail.class), "容量:4L");
    }

    @Test
    public void complaintIsListedOnTheManual() throws Exception {
        restoreLogin("13800000002", "654321");
        // The complaint screen is opened directly with the manual id extra; it is the same manual
        // whose detail is checked at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySpecifacationComplain.class).putExtra("specificationId", 2L);
        ActivitySpecifacationComplain complain = open(ActivitySpecifacationComplain.class, intent);
        click(complain, R.id.tv_comment_send);
        // Submitting with nothing chosen fails with a toast and leaves the screen open.
        waitToast("提交失败！");
        click(complain, R.id.tv_activity_want_buy_specification_detail_unzan_count); // 选「踩」和「其他意见」
        click(complain, R.id.tv_layout_comment_unzan_tab_2);
        type(complain, R.id.et_activity_user_name_content, "刷了两次还有异味。");
        click(complain, R.id.tv_comment_send);
        waitToast("提交成功！");
        // The newest complaint is the last element of the store's array; the dislike choice and
        // its second tab are both stored as the string 2.
        JSONObject kept = Backend.store.getJSONArray("complaints").getJSONObject(Backend.store.getJSONArray("complaints").length() - 1);
        assertEquals("2", kept.getString("type"));
        assertEquals("2", kept.getString("option_type"));
        // The complaint then shows under the complaining account's name on that manual's detail.
        waitShows(manual(manuals(launch(), "小厨智能电饭煲"), "内胆清洗小技巧"), "小红\n刷了两次还有异味。");
    }

    @Test
    public void pushManagementShowsItsPage() {
        assertTrue(shown(open(ActivityAlreadyPushManagement.class)).contains("推送管理"));
    }

    // ---------- 像用户那样点到说明书（CommentTest 也用） ----------

    /** 以某用户启动应用，在已购买标签上点型号的「说明书」，等「最热」显示出来。 */
    static ActivityAlreadyBuySpecificationList manuals(String phone, String password, String model) throws Exception {
        // restoreLogin reruns onCreate, so the main screen launched next starts already logged in.
        restoreLogin(phone, password);
        return manuals(launch(), model);
    }

    private static ActivityAlreadyBuySpecificationList manuals(ActivityMain main, String model) throws Exception {
        tab(main, 1);
        row((ListView) view(main, R.id.lv_fragment_already_buy), model)
                .findViewById(R.id.tv_adapter_already_buy_model_specification).performClick();
        ActivityAlreadyBuySpecificationList list = next(main, ActivityAlreadyBuySpecificationList.class);
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        // Waiting for at least one hot row means the first list answer has arrived before callers
        // look up titles.
        UiWait.until(() -> hot.getChildCount() > 0);
        return list;
    }

    /** 在「最热」里点一篇说明书，等它显示出来。 */
    static ActivityAlreadyBuySpecificationDetail manual(ActivityAlreadyBuySpecificationList list, String title) throws Exception {
        ListView hot = (ListView) view(list, R.id.lv_layout_specification_hot);
        tap(hot, hot.getPositionForView(row(hot, title)));
        ActivityAlreadyBuySpecificationDetail detail = next(list, ActivityAlreadyBuySpecificationDetail.class);
        // Waiting for the title shows the detail has loaded its content, not merely been built.
        waitShows(detail, title);
        return detail;
    }

    /** 点「添加说明书」，在弹出的类型里选 type 并确定。 */
    private static ActivityAddSpecification addManual(ActivityAlreadyBuySpecificationList list, String type) {
        // The first click opens the type popup; the type is chosen by its text and confirmed with
        // the popup's OK button, which starts the add screen.
        clickText(list, "添加说明书");
        clickText(popup(), type);
        popup().findViewById(R.id.tv_view_add_specification_type_ok).performClick();
        return next(list, ActivityAddSpecification.class);
    }

    /** 手机相册（媒体库）里有 n 张照片。 */
    private static void gallery(int n) throws Exception {
        // Photos are 60 by 40 pixels, under a folder in the app's cache directory.
        Gallery.photos(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), n, 60, 40);
    }

    /** 点相机格，在相册里选前 n 张照片并点「完成」。 */
    private static void pick(ActivityAddSpecification add, int n) {
        AdapterView<?> grid = (AdapterView<?>) view(add, R.id.gv_activity_add_specification);
        // The camera cell is the grid's last cell, after any photos already added.
        tap(grid, grid.getCount() - 1);
        ActivitySelectPicture select = next(add, ActivitySelectPicture.class);
        // Because cell 0 is the camera, photo i-1 sits at cell i, so cells 1 through n pick the
        // first n photos.
        for (int i = 1; i <= n; i++) tap((AdapterView<?>) view(select, R.id.grid), i); // 第 0 格是拍照
        click(select, R.id.tv_activity_choose_picture_submit);
        returnResult(add, select);
    }

    /** 系统把 opened 关闭时留下的结果交给打开它的 from。 */
    private static void returnResult(Activity from, Activity opened) {
        assertTrue(opened.isFinishing());
        // getNextStartedActivityForResult removes the recorded request; receiveResult hands its
        // intent back with the result code and data the opened screen set, which calls from's
        // onActivityResult.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    static void tap(AdapterView<?> list, int position) {
        // performItemClick gets the row view for a visible position and the position as the item
        // id; a position off screen gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static View popup() {
        // If no popup window has been shown, getLatestPopupWindow has nothing to return and this
        // call throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** 点写着 text 的视图（布局里 android:onClick 的那些没有 id）。 */
    private static void clickText(Object screen, String text) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive on text that contains the string, and only the first match
        // in tree order is clicked; with no match, get(0) throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static View row(ListView list, String text) throws InterruptedException {
        // Polls until the text is on a visible row, then looks it up again, since the lambda's
        // result is not kept.
        UiWait.until(() -> find(list, text) != null);
        return find(list, text);
    }

    static View find(ListView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found; the
        // first row whose text contains the string wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (UiWait.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
