/*
 * Drives the question-and-answer screens through Robolectric the way a user taps through them, and
 * checks both the rendered text and the rows kept in Backend.store. Each test enters through
 * questions(), which clears the static user and tab lists, restores a login, launches ActivityMain
 * and taps a model's question button on the want-buy (0) or bought (1) tab. sort() switches
 * ActivityQuestion's list by tapping an entry in its popup, then waits until the static
 * type_question equals that entry's 1-based position. settle() waits until the shared
 * ServiceApi.queue has no requests in flight, and it must run before any tap whose result a late
 * Volley reply could overwrite.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

import backend.Backend;
import jack.nado.superspecification.activities.ActivityAddQuestion;
import jack.nado.superspecification.activities.ActivityAddQuestionContent;
import jack.nado.superspecification.activities.ActivityAnswer;
import jack.nado.superspecification.activities.ActivityAnswerDetail;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.activities.ActivityMyAnswer;
import jack.nado.superspecification.activities.ActivityQuestion;
import jack.nado.superspecification.activities.ActivityQuestionDetail;
import jack.nado.superspecification.activities.ActivityQuestionSearch;
import jack.nado.superspecification.activities.ActivityQuestionSearchResult;
import jack.nado.superspecification.fragments.FragmentAlreadyBuy;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.fragments.FragmentWantBuy;
import jack.nado.superspecification.service.ServiceApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 问答：型号的问题列表、问题详情、搜索、提问、回答、有用投票。种子里用户 1、2 已购买「小厨智能电饭煲」。 */
public class QuestionTest extends AppTestBase {

    /**
     * ActivityQuestion keeps its list mode and term in static fields, so each test starts from the
     * hot-answers mode; without this reset, a sort chosen in one test would carry into the next
     * test's first list.
     */
    @Before
    public void resetQuestionStatics() {
        ActivityQuestion.type_question = 0;
        ActivityQuestion.type_buy = 1;
        ActivityQuestion.term_id = null;
    }

    @Test
    public void boughtModelListsQuestionsForEachSortChoice() throws Exception {
        // On the bought tab each sort call waits for a title that only that mode shows. It then
        // checks that a title from another mode is absent, which proves the list was replaced
        // rather than appended to.
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        // 热门回答：有回答的问题，带最有用的回答和它的票数
        waitShows(q, "水不要超过粥的刻度线");
        // texts() joins every visible TextView with a newline in view order, so this one substring
        // pins title, answerer, time, answer text and vote count to the same row.
        assertTrue(shown(q).contains("煮粥会溢出吗？\n小红\n2016-03-07 20:00:00\n水不要超过粥的刻度线，并选择煮粥模式。\n1\n"));
        assertFalse(shown(q).contains("保温能保持多久？"));

        sort(q, "我的问题", "按说明放水还是溢出，怎么办？");
        assertFalse(shown(q).contains("保温能保持多久？"));
        sort(q, "我关注的问题", "保温能保持多久？");
        assertFalse(shown(q).contains("煮粥会溢出吗？"));
        sort(q, "有用的回答", "水不要超过粥的刻度线");
        assertFalse(shown(q).contains("保温能保持多久？"));
        sort(q, "等你回答", "晚上煮的饭早上还能吃吗？");
        assertFalse(shown(q).contains("煮粥会溢出吗？"));
    }

    @Test
    public void wantBuyModelHasNoWaitingListAndNoAnswerButton() throws Exception {
        // A want-buy model offers only four sort choices, with no waiting-for-answer entry; the
        // sort field is tapped a second time before a row is opened.
        ActivityQuestion q = questions("13800000001", "123456", 0, "清风空气净化器");
        click(q, R.id.et_activity_question_sort);
        assertEquals("热门回答\n我的问题\n我关注的问题\n有用的回答\n", UiWait.texts(popupList()));
        click(q, R.id.et_activity_question_sort);

        ActivityQuestionDetail detail = openRow(q, R.id.lv_activity_question, "睡眠档噪音大不大？", ActivityQuestionDetail.class);
        waitShows(detail, "睡眠档基本听不到声音。");
        // The answer button exists in the layout but is not shown for a model the user has only
        // marked as wanted.
        assertFalse(view(detail, R.id.tv_answer).isShown());
    }

    @Test
    public void questionShowsAnswersAndFollowingShowsInFollowedQuestions() throws Exception {
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        ActivityQuestionDetail detail = openRow(q, R.id.lv_activity_question, "煮粥会溢出吗？", ActivityQuestionDetail.class);
        waitShows(detail, "共2个回答");
        // The expected text fixes the header order (title, content, follower count, follow button,
        // answer count, answer button) and then each answer as answerer, useful count, label and
        // text.
        assertTrue(shown(detail).contains("煮粥会溢出吗？\n按说明放水还是溢出，怎么办？\n1\n人关注\n＋关注\n共2个回答\n我来回答\n"
                + "小红\n1\n人觉得有用\n水不要超过粥的刻度线，并选择煮粥模式。\n2016-03-07 20:00:00\n老王\n0\n人觉得有用\n米少放一点就不会溢出。\n"));
        click(detail, R.id.tv_answer);
        next(detail, ActivityAnswer.class);

        // The detail screen requests twice on start, so waiting here keeps a late reply from
        // resetting the follow state after the tap.
        settle();
        click(detail, R.id.tvguanzhu);
        waitShows(detail, "2\n人关注\n取消关注\n");
        waitToast("操作成功！");
        // Finishing the detail returns to q, and the following sort call reloads the
        // followed-questions list.
        detail.finish();
        sort(q, "我关注的问题", "按说明放水还是溢出，怎么办？");
        assertTrue(shown(q).contains("保温能保持多久？"));

        // 从关注列表进入再取消关注，列表里就没有了
        detail = openRow(q, R.id.lv_activity_question, "煮粥会溢出吗？", ActivityQuestionDetail.class);
        waitShows(detail, "2\n人关注\n取消关注\n");
        settle();
        click(detail, R.id.tvguanzhu);
        waitShows(detail, "1\n人关注\n＋关注\n");
        detail.finish();
        sort(q, "我关注的问题", "保温能保持多久？");
        // This waits rather than asserts because the reloaded list can still show the unfollowed
        // question until the reply arrives.
        UiWait.until(() -> !shown(q).contains("煮粥会溢出吗？"));
    }

    @Test
    public void searchHistorySearchesAgainAndClearsOnlyQuestionHistory() throws Exception {
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        click(q, R.id.iv_activity_question_search);
        ActivityQuestionSearch search = next(q, ActivityQuestionSearch.class);
        // The seed history for this type holds the single keyword 溢出, shown above the clear entry.
        waitShows(search, "溢出\n清除搜索历史\n");

        ActivityQuestionSearchResult result = openRow(search, R.id.lv_activity_want_buy_search_history, "溢出", ActivityQuestionSearchResult.class);
        waitShows(result, "符合搜索的问答共1个");
        assertTrue(shown(result).contains("煮粥会溢出吗？"));

        // Clearing empties this screen's history, and a newly opened search screen reads the empty
        // list back.
        click(search, R.id.tv_activity_already_buy_search_clear_history);
        waitShows(search, "暂无搜索历史");
        assertFalse(shown(search).contains("溢出"));
        click(q, R.id.iv_activity_question_search);
        ActivityQuestionSearch again = next(q, ActivityQuestionSearch.class);
        waitShows(again, "暂无搜索历史");
        // 想购买、已购买的搜索历史（type 1、2）不受影响
        assertEquals(2, Backend.store.getJSONArray("history").length());
    }

    @Test
    public void searchResultsComePageByPageAndOpenQuestionOrAsk() throws Exception {
        // Eleven extra questions on term 1 make the search span two pages of ten. The first page
        // is 10 rows plus the load-more footer, and the second page adds the 11th row.
        for (int i = 1; i <= 11; i++) {
            Backend.store.getJSONArray("questions").put(new JSONObject().put("id", 100 + i).put("term_id", 1).put("customer_id", 3)
                    .put("type", 1).put("title", "耗电量问题" + i).put("content", "每天耗电多少？").put("createtime", "2016-04-01 10:00:00"));
        }
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        click(q, R.id.iv_activity_question_search);
        ActivityQuestionSearch search = next(q, ActivityQuestionSearch.class);
        ((EditText) view(search, R.id.et_activity_question_search_keyword)).setText("耗电量");
        click(search, R.id.iv_activity_question_search);
        ActivityQuestionSearchResult result = next(search, ActivityQuestionSearchResult.class);
        waitShows(result, "符合搜索的问答共11个");
        ListView list = (ListView) view(result, R.id.lv_activity_already_buy_search_result_model);
        assertEquals(10 + 1, list.getCount()); // 10 行和加载更多的底部

        // 滑到底部停下，加载第 2 页
        scrollToEnd(list);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 11 rows plus the footer give 12, so the footer stays after the last page.
        UiWait.until(() -> list.getCount() == 11 + 1);
        scrollToEnd(list);

        // The trailing newline keeps the rows for 耗电量问题10 and 耗电量问题11 from matching 耗电量问题1.
        ActivityQuestionDetail detail = openRow(result, R.id.lv_activity_already_buy_search_result_model, "耗电量问题1\n", ActivityQuestionDetail.class);
        waitShows(detail, "耗电量问题1\n每天耗电多少？");
        // 我要提问 is wired through the layout's onClick, so it is found by its text rather than by an
        // id.
        clickText(result, "我要提问");
        next(result, ActivityAddQuestion.class);
    }

    @Test
    public void askedQuestionShowsInMyQuestionsAndWaitsForOthers() throws Exception {
        // User 1 asks from the search screen. The question shows under my-questions but not in the
        // asker's own waiting list, while a second buyer sees it there with an answer button.
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        click(q, R.id.iv_activity_question_search);
        ActivityQuestionSearch search = next(q, ActivityQuestionSearch.class);
        click(search, R.id.tv_activity_addquestion);
        ActivityAddQuestion ask = next(search, ActivityAddQuestion.class);
        ((EditText) view(ask, R.id.et_addquestion_title)).setText("内胆能用洗碗机洗吗？");
        click(ask, R.id.tv_next);
        ActivityAddQuestionContent content = next(ask, ActivityAddQuestionContent.class);
        ((EditText) view(content, R.id.et_question_content)).setText("怕涂层脱落。");
        click(content, R.id.tv_submit);
        waitToast("发布成功！");
        // The content screen finishes itself after the success toast, which brings q back to the
        // front.
        UiWait.until(content::isFinishing);

        sort(q, "我的问题", "内胆能用洗碗机洗吗？");
        sort(q, "等你回答", "保温能保持多久？");
        assertFalse(shown(q).contains("内胆能用洗碗机洗吗？"));

        // 另一位已购买的用户在「等你回答」里看到它
        ActivityQuestion other = questions("13800000002", "654321", 1, "小厨智能电饭煲");
        sort(other, "等你回答", "内胆能用洗碗机洗吗？\n怕涂层脱落。\n回答\n");
    }

    @Test
    public void answerShowsInTheQuestionAndInMyAnswers() throws Exception {
        ActivityQuestion q = questions("13800000002", "654321", 1, "小厨智能电饭煲");
        sort(q, "等你回答", "保温能保持多久？");
        // The answer button inside the row is clicked, not the row itself, so ActivityAnswer opens
        // instead of the question detail.
        row((ListView) view(q, R.id.lv_activity_question), "保温能保持多久？").findViewById(R.id.tv_adapter_answer).performClick();
        ActivityAnswer answer = next(q, ActivityAnswer.class);
        ((EditText) view(answer, R.id.et_answer)).setText("保温12小时没问题。");
        click(answer, R.id.tv_submit);
        waitToast("发布成功！");

        sort(q, "热门回答", "保温12小时没问题。");
        ActivityQuestionDetail detail = openRow(q, R.id.lv_activity_question, "保温能保持多久？", ActivityQuestionDetail.class);
        waitShows(detail, "共1个回答");
        assertTrue(shown(detail).contains("小红\n0\n人觉得有用\n保温12小时没问题。"));

        // This is a fresh ActivityMain, and tab 3 is the user tab whose my-answers entry lists the
        // new answer together with its question.
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.tv_myanswer);
        ActivityMyAnswer mine = next(main, ActivityMyAnswer.class);
        waitShows(mine, "保温12小时没问题。");
        assertTrue(shown(mine).contains("保温能保持多久？"));
    }

    @Test
    public void answerDetailShowsItsTextsAndUsefulVoteShowsInUsefulAnswers() throws Exception {
        ActivityQuestion q = questions("13800000002", "654321", 1, "小厨智能电饭煲");
        ActivityQuestionDetail detail = openRow(q, R.id.lv_activity_question, "煮粥会溢出吗？", ActivityQuestionDetail.class);
        // The detail screen lists its answers in a ListView that reuses the id
        // lv_activity_question.
        ActivityAnswerDetail answer = openRow(detail, R.id.lv_activity_question, "米少放一点就不会溢出。", ActivityAnswerDetail.class);
        assertTrue(shown(answer).contains("煮粥会溢出吗？\n老王\n0\n米少放一点就不会溢出。\n首发于2016-03-08 07:00:00\n修改于2016-03-08 07:00:00\n吐槽：\n0\n"));

        // Tapping the attitude text raises the useful count from 0 to 1, which also puts the
        // answer under the useful-answers sort.
        click(answer, R.id.tv_AnswerAttitude);
        waitShows(answer, "老王\n1\n");
        waitToast("操作成功！");
        detail = openRow(q, R.id.lv_activity_question, "煮粥会溢出吗？", ActivityQuestionDetail.class);
        waitShows(detail, "老王\n1\n人觉得有用\n米少放一点就不会溢出。");
        sort(q, "有用的回答", "米少放一点就不会溢出。");

        // 再点一次三角收回
        click(answer, R.id.iv_AnswerAttitude);
        waitShows(answer, "老王\n0\n");
        // null means sort waits only for the mode switch, since the expected outcome is an absence
        // that the next line polls for.
        sort(q, "有用的回答", null);
        UiWait.until(() -> !shown(q).contains("米少放一点就不会溢出。"));
    }

    @Test
    public void emptyKeywordTitleOrAnswerIsRefused() throws Exception {
        ActivityQuestion q = questions("13800000001", "123456", 1, "小厨智能电饭煲");
        click(q, R.id.iv_activity_question_search);
        ActivityQuestionSearch search = next(q, ActivityQuestionSearch.class);
        // An empty keyword gives a toast and starts no activity.
        click(search, R.id.iv_activity_question_search);
        waitToast("请输入想要搜索的问答！");
        assertNull(shadowOf(search).getNextStartedActivity());

        click(search, R.id.tv_activity_addquestion);
        ActivityAddQuestion ask = next(search, ActivityAddQuestion.class);
        click(ask, R.id.tv_next);
        waitToast("请填写您的问题");
        assertNull(shadowOf(ask).getNextStartedActivity());

        ActivityQuestionDetail detail = openRow(q, R.id.lv_activity_question, "煮粥会溢出吗？", ActivityQuestionDetail.class);
        click(detail, R.id.tv_answer);
        click(next(detail, ActivityAnswer.class), R.id.tv_submit);
        waitToast("发布失败！");
        // The count is still 3 after submitting an empty answer, so nothing was stored.
        assertEquals(3, Backend.store.getJSONArray("answers").length());
    }

    // ---------- 像用户那样点到问答界面 ----------

    /** 以某用户启动应用，在想购买（0）或已购买（1）标签上点型号的「问答」。 */
    private static ActivityQuestion questions(String phone, String password, int tabIndex, String model) throws Exception {
        // The static user and both tab model lists are cleared so that state from an earlier login
        // can't leak into this launch.
        FragmentUser.user = null;
        FragmentWantBuy.listModel.clear();
        FragmentAlreadyBuy.listModel.clear();
        restoreLogin(phone, password);
        ActivityMain main = launch();
        tab(main, tabIndex);
        // The tab index picks both the list id and the question-button id, because the want-buy
        // and bought adapters use different layouts.
        boolean bought = tabIndex == 1;
        ListView models = (ListView) view(main, bought ? R.id.lv_fragment_already_buy : R.id.lv_fragment_want_buy_goods);
        row(models, model).findViewById(bought ? R.id.tv_adapter_already_buy_model_question : R.id.tv_adapter_want_buy_model_question).performClick();
        return next(main, ActivityQuestion.class);
    }

    /** 点排序，在弹出的选项里点 choice，等列表显示 expected（null 则不等）。 */
    private static void sort(ActivityQuestion q, String choice, String expected) throws Exception {
        // Settling first keeps an earlier reply from repainting the list after the new mode is
        // chosen.
        settle();
        click(q, R.id.et_activity_question_sort);
        ListView choices = popupList();
        View item = row(choices, choice);
        // type is the tapped entry's 1-based position. On the bought tab 等你回答 is the fifth entry,
        // so type_question must become 5.
        int type = choices.getPositionForView(item) + 1;
        choices.performItemClick(item, type - 1, 0);
        UiWait.until(() -> ActivityQuestion.type_question == type);
        if (expected != null) waitShows(q, expected);
    }

    /** 点击界面上写着 text 的视图（布局里的 android:onClick）。 */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked, and get(0) throws if nothing on screen
        // shows that text.
        found.get(0).performClick();
    }

    /** 等应用发出的请求都已应答（问题详情启动时请求两次，晚到的应答会盖掉刚点的结果）。 */
    private static void settle() throws Exception {
        // Reads Volley's private set of in-flight requests by reflection. The dispatcher threads
        // change that set, so each check holds the set's own lock.
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(ServiceApi.queue);
        UiWait.until(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    private static ListView popupList() {
        // The sort choices live in the application's latest popup window, not in the activity's
        // view tree.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.normallist);
    }

    /** 在列表 listId 中点显示 text 的一行，返回它打开的界面。 */
    private static <T extends Activity> T openRow(Activity from, int listId, String text, Class<T> screen) throws InterruptedException {
        ListView list = (ListView) view(from, listId);
        View row = row(list, text);
        // The row's position comes from the view itself, so the click reaches the adapter item
        // that is actually shown.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return next(from, screen);
    }

    /** 像手指那样把列表拖到最底部。 */
    private static void scrollToEnd(ListView list) {
        // Scrolls 100 pixels at a time until the last item (the footer) is visible. The loop stops
        // after at most 50 steps, so a list that can't scroll further still ends.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(100);
    }

    private static View row(ListView list, String text) throws InterruptedException {
        // Waits up to 10 seconds for a matching child, then looks it up again so the view returned
        // is the one that is laid out now.
        UiWait.until(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(ListView list, String text) {
        // Only laid-out children are searched, and the match is a substring, so off-screen rows
        // are never found and the first partial match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (UiWait.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
