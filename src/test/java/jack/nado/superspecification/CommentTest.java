/*
 * Drives the comment features end to end through the UI. Each test logs in a seeded account by
 * restoring a saved login and reaches a manual through the bought-models tab with ManualTest's
 * helpers. It then checks what the seed data plus the account's actions make the screens show.
 * Some comment detail screens are built with a held ActivityController, so the test can stop and
 * restart them as the system does when another screen covers them.
 */
package jack.nado.superspecification;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import jack.nado.superspecification.activities.*;

import static jack.nado.superspecification.ManualTest.find;
import static jack.nado.superspecification.ManualTest.manual;
import static jack.nado.superspecification.ManualTest.manuals;
import static jack.nado.superspecification.ManualTest.row;
import static jack.nado.superspecification.ManualTest.tap;
import static jack.nado.superspecification.ManualTest.type;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 说明书的评论（写、赞、有用）与评论详情（回复的赞、有用，写回复，说明书卡片）。种子里小红回复了小明的评论，小明赞过这条回复。 */
public class CommentTest extends AppTestBase {

    /**
     * Title of the seeded manual most tests open; it must match the text of a row in the hot list.
     */
    private static final String MANUAL = "电饭煲第一次使用要注意什么";

    @Test
    public void commentShowsOnTheManualAndLikedUsefulCommentShowsInUsefulTab() throws Exception {
        // The second seeded account has not commented on this manual yet, so the comment button
        // still opens the comment screen.
        ActivityAlreadyBuySpecificationList list = manuals("13800000002", "654321", "小厨智能电饭煲");
        ActivityAlreadyBuySpecificationDetail detail = manual(list, MANUAL);
        click(detail, R.id.tv_activity_want_buy_specification_detail_comment);
        ActivitySpecificationComment comment = next(detail, ActivitySpecificationComment.class);
        // An empty send only raises a toast and the screen stays open, so the same instance is
        // typed into and sent again.
        click(comment, R.id.tv_comment_send);
        waitToast("内容不能为空！");
        type(comment, R.id.et_activity_user_name_content, "按这个做，米饭没有异味了。");
        click(comment, R.id.tv_comment_send);
        waitToast("提交成功！");
        // A successful send finishes the comment screen; the manual is then opened afresh from the
        // same list so it loads its comments again.
        assertTrue(comment.isFinishing());

        ActivityAlreadyBuySpecificationDetail again = manual(list, MANUAL);
        waitShows(again, "小红\n按这个做，米饭没有异味了。\n");
        click(again, R.id.tv_activity_want_buy_specification_detail_comment); // 评论过就不能再评论
        // After commenting, the comment button starts no screen at all, so the shadow has no next
        // intent.
        assertNull(shadowOf(again).getNextStartedActivity());

        // 给老王的评论点赞、标为有用
        ListView comments = (ListView) view(again, R.id.lv_activity_want_buy_specification_detail_comment);
        row(comments, "图片有点模糊。").findViewById(R.id.iv_adapter_want_buy_specification_comment_zan).performClick();
        // The row is looked up again on every poll because the list may rebind its row views when
        // the like is answered; the expected text shows a like count of 1.
        UiWait.until(() -> UiWait.texts(find(comments, "图片有点模糊。")).contains("图片有点模糊。\n2016-03-03 12:30:00\n1\n有用\n"));
        row(comments, "图片有点模糊。").findViewById(R.id.tv_adapter_comment_usefull).performClick();
        // Marking useful is checked by text colour, since the label itself does not change.
        UiWait.until(() -> orange(find(comments, "图片有点模糊。")));
        // The list screen beneath is still alive, and the second tab of its useful section now
        // lists the comment just marked.
        click(list, R.id.tv_activity_already_buy_specification_usefull);
        click(list, R.id.tv_layout_specification_usefull_tab_2);
        row((ListView) view(list, R.id.lv_layout_specification_usefull_tab_2), "图片有点模糊。");
    }

    @Test
    public void commentDetailShowsRepliesTakesLikesAndANewReply() throws Exception {
        ActivityAlreadyBuySpecificationDetail detail = manual(manuals("13800000002", "654321", "小厨智能电饭煲"), MANUAL);
        ListView comments = (ListView) view(detail, R.id.lv_activity_want_buy_specification_detail_comment);
        // getPositionForView turns the found row back into an adapter position, which tap needs
        // for performItemClick.
        tap(comments, comments.getPositionForView(row(comments, "写得很详细，谢谢！")));
        // 自己握着评论详情的生命周期：写回复时它停下，回来时重新开始
        ActivityController<ActivityCommentDetail> screen = Robolectric.buildActivity(ActivityCommentDetail.class, shadowOf(detail).getNextStartedActivity()).setup();
        ActivityCommentDetail commentDetail = screen.get();
        ListView replies = (ListView) view(commentDetail, R.id.lv_activity_want_buy_specification_detail_comment);
        row(replies, "不客气～");
        // The whole block is compared as one string, so the order is checked too: the comment, its
        // manual's title, then the replies, with the seeded reply carrying one like.
        assertTrue(shown(commentDetail).contains("小明\n写得很详细，谢谢！\n" + MANUAL + "\n全部回复\n小红\n不客气～\n2016-03-02 10:00:00\n1\n有用\n"));

        row(replies, "不客气～").findViewById(R.id.iv_adapter_comment_zan).performClick();
        // The account shown here had not liked the reply, so its like raises the count from 1 to
        // 2.
        UiWait.until(() -> UiWait.texts(find(replies, "不客气～")).contains("\n2\n有用"));
        row(replies, "不客气～").findViewById(R.id.iv_adapter_comment_usefull).performClick();
        UiWait.until(() -> orange(find(replies, "不客气～")));

        // 写评论：空的不发，发出后回到评论详情就能看到
        click(commentDetail, R.id.tv_commentE);
        ActivityCommentComent reply = next(commentDetail, ActivityCommentComent.class);
        // Pausing and stopping the comment detail matches it being covered by the reply screen;
        // the restart and resume below are when it must show the new reply.
        screen.pause().stop();
        click(reply, R.id.tv_comment_send);
        waitToast("请输入回复内容！");
        type(reply, R.id.et_activity_user_name_content, "我也是第一次用。");
        click(reply, R.id.tv_comment_send);
        waitToast("回复成功！");
        assertTrue(reply.isFinishing());
        screen.restart().resume();
        row(replies, "我也是第一次用。");
    }

    @Test
    public void usefulCommentOpensItsRepliesAndItsManual() throws Exception {
        ActivityAlreadyBuySpecificationList list = manuals("13800000001", "123456", "小厨智能电饭煲");
        // The first seeded account marked this comment useful in the seed data, so it is already
        // in the useful section's comment tab.
        click(list, R.id.tv_activity_already_buy_specification_usefull);
        click(list, R.id.tv_layout_specification_usefull_tab_2);
        ListView useful = (ListView) view(list, R.id.lv_layout_specification_usefull_tab_2);
        tap(useful, useful.getPositionForView(row(useful, "写得很详细，谢谢！")));
        ActivityCommentDetail commentDetail = next(list, ActivityCommentDetail.class);
        ListView replies = (ListView) view(commentDetail, R.id.lv_activity_want_buy_specification_detail_comment);
        // 小明赞过这条回复，再点一次取消
        assertTrue(UiWait.texts(row(replies, "不客气～")).contains("\n1\n有用"));
        row(replies, "不客气～").findViewById(R.id.iv_adapter_comment_zan).performClick();
        // A second like from the same account removes it, so the count drops from 1 to 0.
        UiWait.until(() -> UiWait.texts(find(replies, "不客气～")).contains("\n0\n有用"));

        // The manual card opens the bought-model manual detail here, because the manual list last
        // opened was the bought-model one.
        click(commentDetail, R.id.ll_toSp);
        waitShows(next(commentDetail, ActivityAlreadyBuySpecificationDetail.class), "先用清水煮一次去除异味");
    }

    @Test
    public void manualCardOpensWantBuyManualWhenWantBuyManualsWereLastSeen() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        // Opening a want-to-buy manual list first is what makes the card below open the
        // want-to-buy manual detail, even though the comment is reached through the account's home
        // page.
        row((ListView) view(main, R.id.lv_fragment_want_buy_goods), "清风空气净化器")
                .findViewById(R.id.tv_adapter_want_buy_model_specification).performClick();
        // Only the opening matters; next also consumes the intent, so the later next calls on main
        // see the screens that follow.
        next(main, ActivityWantBuySpecificationList.class);
        // 从「我的」主页进自己的说明书，再进它的评论
        tab(main, 3);
        click(main, R.id.iv_fragment_user_image);
        ActivityMyHomePage home = next(main, ActivityMyHomePage.class);
        ListView mine = (ListView) view(home, R.id.lv_activity_my_home_page_specification);
        tap(mine, mine.getPositionForView(row(mine, "内胆清洗小技巧")));
        ActivityAlreadyBuySpecificationDetail detail = next(home, ActivityAlreadyBuySpecificationDetail.class);
        ListView comments = (ListView) view(detail, R.id.lv_activity_want_buy_specification_detail_comment);
        tap(comments, comments.getPositionForView(row(comments, "亲测有效。")));
        ActivityCommentDetail commentDetail = next(detail, ActivityCommentDetail.class);
        click(commentDetail, R.id.ll_toSp);
        waitShows(next(commentDetail, ActivityWantBuySpecificationDetail.class), "用软布加少量小苏打擦洗");
    }

    @Test
    public void commentDetailOfManualWithoutPicturesKeepsItsRepliesUnderAnother() throws Exception {
        // Editing the backend's store before login clears the pictures of the first stored manual,
        // so the comment detail is shown for a manual without pictures.
        Backend.store.getJSONArray("manuals").getJSONObject(0).put("pics", new JSONArray()); // 这篇说明书没有图片
        ActivityAlreadyBuySpecificationDetail detail = manual(manuals("13800000002", "654321", "小厨智能电饭煲"), MANUAL);
        ListView comments = (ListView) view(detail, R.id.lv_activity_want_buy_specification_detail_comment);
        tap(comments, comments.getPositionForView(row(comments, "写得很详细，谢谢！")));
        ActivityController<ActivityCommentDetail> first = Robolectric.buildActivity(ActivityCommentDetail.class, shadowOf(detail).getNextStartedActivity()).setup();
        row((ListView) view(first.get(), R.id.lv_activity_want_buy_specification_detail_comment), "不客气～");
        // 从它打开说明书，再点开另一条评论的详情，然后返回到它
        click(first.get(), R.id.ll_toSp);
        ActivityAlreadyBuySpecificationDetail again = next(first.get(), ActivityAlreadyBuySpecificationDetail.class);
        // The first comment detail is stopped before the second opens; the second must not change
        // what the first shows when it comes back.
        first.pause().stop();
        ListView others = (ListView) view(again, R.id.lv_activity_want_buy_specification_detail_comment);
        tap(others, others.getPositionForView(row(others, "图片有点模糊。")));
        waitShows(next(again, ActivityCommentDetail.class), "图片有点模糊。");
        first.restart().resume();
        // Half a second of idling gives any reload started by restart and resume time to finish
        // before the text is compared.
        UiWait.idle(500);
        assertTrue(shown(first.get()).contains("写得很详细，谢谢！\n" + MANUAL + "\n全部回复\n小红\n不客气～\n"));
    }

    // ---------- 辅助 ----------

    /** 一行的「有用」是否已标为橙色。 */
    private static boolean orange(View row) {
        // The colour from resources is compared with the colour the text is drawn in now, so a row
        // whose update has not been applied yet reads as not orange.
        int color = RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_orange);
        return ((TextView) row.findViewById(R.id.tv_adapter_comment_usefull)).getCurrentTextColor() == color;
    }
}
