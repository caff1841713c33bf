/*
 * Shows a model's already-bought specifications in a three-page ViewPager (hot, new, most useful);
 * the useful page holds two sub-lists, one of specifications and one of comments. onCreate looks
 * up views, reads the model id from the Intent, builds the shared item click listener, sizes the
 * sliding cursor, builds the pages and sends the first list request, in that order. The int field
 * tabIndex is the shared state that ties page changes and sub-tab clicks to the request's type
 * parameter, the list a response fills and the screen an item click opens. Each list response also
 * carries the follow status that attentStatusClick acts on.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.adapters.AdapterPageView;
import jack.nado.superspecification.entities.EntityComment;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list request and every follow request runs through Volley's shared ServiceApi.queue; the
 * response callbacks come back on the main thread and update these fields and views directly.
 */
public class ActivityAlreadyBuySpecificationList extends Activity {

    private TextView tvHot;
    private TextView tvNew;
    private TextView tvUsefull;
    private ViewPager mPager;
    private ImageView ivCursor;
    /**
     * Width in pixels of the cursor drawable, read once in InitImageView; with offset it sets how
     * far the cursor moves per page.
     */
    private int bmpW;
    /**
     * Left margin that centres the cursor inside one third of the screen width; stays 0 until
     * InitImageView runs.
     */
    private int offset = 0;
    /**
     * Page position (0 to 2) the cursor sits under; onPageSelected reads it to choose the
     * animation's start point, then overwrites it.
     */
    private int currIndex = 0;
    private List<View> listViews;

    private EditText etKeyword;
    private ImageView ivSearch;
    private TextView tvAttentStatus;
    /**
     * havebuy_type from the last list response; attentStatusClick maps 0 or 2 to follow type 2 and
     * 1 to follow type 1.
     */
    private int modelType = 0;
    /**
     * Starts at 1 (followed), so a follow tap does nothing until a list response reports status 0.
     */
    private int attentStatus = 1;
    /**
     * -1 means the Intent carried no modelId; initDatas then closes the screen.
     */
    private long modelId = -1;

    private View viewPageHot;
    private View viewPageNew;
    private View viewPageUsefull;
    private ListView lvSpecificationHot;
    private ListView lvSpecificationNew;
    private ListView lvSpecificationUsefull;
    private ListView lvCommentUsefull;
    /**
     * Each adapter is created lazily by its showListView method over the list next to it, and is
     * refreshed with onDataChange on later calls.
     */
    private UtilCommonAdapter adapterSpecificationHot = null;
    private List<EntitySpecification> listSpecificationHot = new ArrayList<EntitySpecification>();
    private UtilCommonAdapter adapterSpecificationNew = null;
    private List<EntitySpecification> listSpecificationNew = new ArrayList<EntitySpecification>();
    private UtilCommonAdapter adapterSpecificationUsefull = null;
    private UtilCommonAdapter adapterCommentUsefull = null;
    private List<EntitySpecification> listSpecificationUsefull = new ArrayList<EntitySpecification>();
    private List<EntityComment> listCommentUsefull = new ArrayList<EntityComment>();

    /**
     * One listener shared by all four ListViews; it tells them apart only by the current tabIndex,
     * so tabIndex must match the list on screen when a row is tapped.
     */
    private AdapterView.OnItemClickListener specificationItemClickListener;
    private TextView tvUsefullTab1;
    private TextView tvUsefullTab2;
    private int tabIndex = 1;//1：热门  2：最新  3：最有用-------1
                                               //4：最有用-------2

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_buy_specification_list);

        // The order is required: initDatas builds the ViewPager pages and sends the first request,
        // both of which use views found here, and initEvents wires the search and tab views found
        // here.
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tvHot = (TextView) findViewById(R.id.tv_activity_already_buy_specification_hot);
        tvNew = (TextView) findViewById(R.id.tv_activity_already_buy_specification_new);
        tvUsefull = (TextView) findViewById(R.id.tv_activity_already_buy_specification_usefull);
        etKeyword = (EditText) findViewById(R.id.et_activity_already_buy_specification_list_keyword);
        ivSearch = (ImageView) findViewById(R.id.iv_activity_already_buy_specification_list_search);
        tvAttentStatus = (TextView) findViewById(R.id.tv_activity_already_buy_specification_list_status);
    }

    private void initDatas() {
        // Writes into static fields of ActivityMain, so this screen changes state that other
        // screens can read.
        ActivityMain.sp_type = 2;
        modelId = getIntent().getLongExtra("modelId", -1);
        // Without a model id no request can be built, so the screen shows a toast and closes;
        // initEvents still runs afterwards and wires its listeners.
        if(modelId == -1){
            Toast.makeText(ActivityAlreadyBuySpecificationList.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // The long id is narrowed to int for ActivityMain.term_id; values beyond int range
            // would wrap.
            ActivityMain.term_id = (int)modelId;
            // The progress dialog is closed by getListSpecification's response or error callback.
            UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);

            // Must exist before InitViewPager, because the getViewPage methods attach this field
            // to their ListViews; built later, they would attach null.
            specificationItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityAlreadyBuySpecificationDetail.class);
                    // position indexes the list that fed the tapped ListView; tabIndex 1 to 3 open
                    // the specification detail with only the id.
                    if(tabIndex == 1){
                        intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityAlreadyBuySpecificationDetail.class);
                        intent.putExtra("specificationId", listSpecificationHot.get(position).getId());
                    }else if(tabIndex == 2){
                        intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityAlreadyBuySpecificationDetail.class);
                        intent.putExtra("specificationId", listSpecificationNew.get(position).getId());
                    }else if(tabIndex == 3){
                        intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityAlreadyBuySpecificationDetail.class);
                        intent.putExtra("specificationId", listSpecificationUsefull.get(position).getId());
                    }else if(tabIndex == 4){
                        // tabIndex 4 is the comment sub-list; the comment detail receives
                        // everything as String extras, including the ids joined with an empty
                        // string, and the second content field rather than the one shown in the
                        // row.
                        intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityCommentDetail.class);
                        //sp_id 精选id
                        intent.putExtra("sp_id", "" + listCommentUsefull.get(position).getSpecificationId());
                        intent.putExtra("term_id", "" + modelId);
                        intent.putExtra("comment_id", listCommentUsefull.get(position).getId() + "");
                        intent.putExtra("avatar", listCommentUsefull.get(position).getPublisher().getImageUrl());
                        intent.putExtra("nicename", listCommentUsefull.get(position).getPublisher().getName());
                        intent.putExtra("content", listCommentUsefull.get(position).getcontent2());
                        intent.putExtra("sp_img", listCommentUsefull.get(position).getspImg());
                        intent.putExtra("sp_title", listCommentUsefull.get(position).getSpTitle());
                    }
                    startActivity(intent);
                }
            };

            // InitImageView must come before InitViewPager: MyOnPageChangeListener reads offset
            // and bmpW in its field initialisers when it is constructed, and before that call they
            // are still 0.
            InitImageView();
            InitViewPager();
            // tabIndex is still 1 here, so the first request loads the hot list.
            getListSpecification();
        }
    }

    private void initEvents() {
        ivSearch.setOnClickListener(new View.OnClickListener() {//搜索事件
            @Override
            public void onClick(View v) {
                if(etKeyword.getText().length() <= 0){//如果关键字为空，
                    Toast.makeText(ActivityAlreadyBuySpecificationList.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
                }else{//如果关键字不为空，则获取说明书列表（关键字在请求发出时读取，所以不清空输入框）
                    UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);
                    getListSpecification();
                }
            }
        });
        // Tab views only move the pager; the data loading and recolouring happen in
        // MyOnPageChangeListener.onPageSelected.
        tvHot.setOnClickListener(new TabClickListener(0));
        tvNew.setOnClickListener(new TabClickListener(1));
        tvUsefull.setOnClickListener(new TabClickListener(2));
    }

    /**
     * Overload with a View parameter, the signature Android uses for an onClick handler named in
     * the layout.
     */
    public void finish(View view){
        finish();
    }

    /**************************************************************************
     *                              添加精选
     **************************************************************************/
    private PopupWindow winAddSpecificationType;

    public void addSpecification(View view){
        // Acts as a toggle: a second tap while the popup is showing closes it instead of opening
        // another.
        if(winAddSpecificationType != null && winAddSpecificationType.isShowing()){
            winAddSpecificationType.dismiss();
        }else{
            initWindowAddSpecificationType(this, view);
        }
    }

    private String addSpecificationType;
    /**
     * Builds and shows a bottom popup for picking one of two specification types; the text of the
     * chosen TextView is handed on as the type.
     */
    private void initWindowAddSpecificationType(Context context, View parent) {
        View view = getLayoutInflater().inflate(R.layout.view_add_specification_type, null);

        final TextView tvType1 = (TextView) view.findViewById(R.id.tv_view_add_specification_type_1);
        final TextView tvType2 = (TextView) view.findViewById(R.id.tv_view_add_specification_type_2);
        // Type 1 is preselected, so pressing OK without choosing sends type 1's label.
        addSpecificationType = tvType1.getText().toString();
        tvType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvType1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_orange));
                tvType1.setTextColor(getResources().getColor(R.color.text_orange));
                tvType2.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_gray));
                tvType2.setTextColor(Color.BLACK);
                addSpecificationType = tvType1.getText().toString();
            }
        });
        tvType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvType2.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_orange));
                tvType2.setTextColor(getResources().getColor(R.color.text_orange));
                tvType1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_gray));
                tvType1.setTextColor(Color.BLACK);
                addSpecificationType = tvType2.getText().toString();
            }
        });

        TextView tvOK = (TextView) view.findViewById(R.id.tv_view_add_specification_type_ok);
        // Opens the add screen with the chosen label and this model's id, then closes the popup
        // and clears the field so the next addSpecification call builds a fresh one.
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAlreadyBuySpecificationList.this, ActivityAddSpecification.class);
                intent.putExtra("specificationType", addSpecificationType);
                intent.putExtra("modelId", modelId);
                startActivity(intent);
                if(winAddSpecificationType != null){
                    winAddSpecificationType.dismiss();
                    winAddSpecificationType = null;
                }
            }
        });

        // 参数1：view
        // 参数2，3：宽度和高度
        winAddSpecificationType = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The popup was created focusable (last constructor argument true), so it takes key and
        // touch focus while shown.
        winAddSpecificationType.setAnimationStyle(R.style.win_in_from_bottom_style);
        // Anchored to the bottom of the window that holds the tapped view, with no x or y offset.
        winAddSpecificationType.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // Touches that no child view consumes reach this root listener, so tapping empty space
        // inside the popup closes it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(winAddSpecificationType != null && winAddSpecificationType.isShowing()){
                    winAddSpecificationType.dismiss();
                    winAddSpecificationType = null;
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    /**************************************************************************
     *                   关注
     **************************************************************************/

    public void attentStatusClick(View view){
        // Following needs a logged-in user, so with no user the login screen opens and nothing is
        // sent.
        if(FragmentUser.user == null){
            UtilMethord.startActivity(ActivityAlreadyBuySpecificationList.this, ActivityLogin.class);
        }else{
            UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);

            // Only the unfollowed state (0) sends a request, always with status 1; the
            // already-followed state just closes the dialog that was opened above.
            if(attentStatus == 0){
                // Example: havebuy_type 2 sends type 2, havebuy_type 1 sends type 1.
                if(modelType==0 || modelType==2){
                    changeModelAttentStatus(modelId, FragmentUser.user.getId(), 1, 2);//更改模块关注状态
                }else if(modelType==1){
                    changeModelAttentStatus(modelId, FragmentUser.user.getId(), 1, 1);//更改模块关注状态
                }
            }else if(attentStatus == 1){
                // Nothing is sent here, so the dialog opened above is closed at once.
                UtilDialog.closeDialogProcess();
            }

        }
    }

    /**************************************************************************
     *                           ViewPage
     **************************************************************************/
    /**
     * 初始化Viewpage
     */
    private void InitViewPager(){
        // Page order in listViews sets the positions 0 (hot), 1 (new) and 2 (useful) that
        // TabClickListener and onPageSelected rely on.
        mPager = (ViewPager) findViewById(R.id.vp_activity_already_buy_specification_list);
        listViews = new ArrayList<View>();
        listViews.add(getViewPageHot());
        listViews.add(getViewPageNew());
        listViews.add(getViewPageUsefull());
        mPager.setAdapter(new AdapterPageView(listViews));
        // The listener is attached after setCurrentItem(0), so building the pager does not trigger
        // onPageSelected; the first load comes from initDatas.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private View getViewPageHot(){
        // Each page is inflated once and cached, so a second call returns the same View with its
        // ListView and adapter.
        if(viewPageHot == null){
            viewPageHot = getLayoutInflater().inflate(R.layout.layout_specification_hot, null);
            lvSpecificationHot = (ListView) viewPageHot.findViewById(R.id.lv_layout_specification_hot);
            lvSpecificationHot.setOnItemClickListener(specificationItemClickListener);

            // Attaches an adapter over the still-empty list; rows appear once a response fills the
            // list and calls this method again.
            showListViewSpecificationHot();
        }
        return viewPageHot;
    }

    private View getViewPageNew(){
        if(viewPageNew == null){
            viewPageNew = getLayoutInflater().inflate(R.layout.layout_specification_new, null);
            lvSpecificationNew = (ListView) viewPageNew.findViewById(R.id.lv_layout_specification_new);
            lvSpecificationNew.setOnItemClickListener(specificationItemClickListener);

            showListViewSpecificationNew();
        }
        return viewPageNew;
    }

    /**
     * The useful page holds two ListViews in one layout; the two sub-tab TextViews switch between
     * them by visibility and set tabIndex to 3 or 4.
     */
    private View getViewPageUsefull(){
        if(viewPageUsefull == null){
            viewPageUsefull = getLayoutInflater().inflate(R.layout.layout_specification_usefull, null);
            lvSpecificationUsefull = (ListView) viewPageUsefull.findViewById(R.id.lv_layout_specification_usefull_tab_1);
            lvSpecificationUsefull.setOnItemClickListener(specificationItemClickListener);
            lvCommentUsefull = (ListView) viewPageUsefull.findViewById(R.id.lv_layout_specification_usefull_tab_2);
            lvCommentUsefull.setOnItemClickListener(specificationItemClickListener);

            tvUsefullTab1 = (TextView) viewPageUsefull.findViewById(R.id.tv_layout_specification_usefull_tab_1);
            tvUsefullTab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching sub-tab changes tabIndex before any request, so
                    // getListSpecification sends type 3 and the response fills the specification
                    // list.
                    tabIndex = 3;
                    tvUsefullTab1.setTextColor(getResources().getColor(R.color.text_orange));
                    tvUsefullTab1.setBackgroundResource(R.drawable.corners_0_bg_orange);
                    tvUsefullTab2.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvUsefullTab2.setBackgroundResource(R.drawable.corners_0_bg_gray);

                    lvSpecificationUsefull.setVisibility(View.VISIBLE);
                    lvCommentUsefull.setVisibility(View.GONE);
                    // Fetches only when the list is empty, so returning to a loaded sub-tab reuses
                    // its rows; unlike page changes, no progress dialog is opened here.
                    if(listSpecificationUsefull.size()==0){
                        getListSpecification();
                    }
                }
            });
            tvUsefullTab2 = (TextView) viewPageUsefull.findViewById(R.id.tv_layout_specification_usefull_tab_2);
            tvUsefullTab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tabIndex 4 makes the request parse commentlist instead of manuallist and
                    // makes item clicks open the comment detail.
                    tabIndex = 4;
                    tvUsefullTab1.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvUsefullTab1.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    tvUsefullTab2.setTextColor(getResources().getColor(R.color.text_orange));
                    tvUsefullTab2.setBackgroundResource(R.drawable.corners_0_bg_orange);

                    lvSpecificationUsefull.setVisibility(View.GONE);
                    lvCommentUsefull.setVisibility(View.VISIBLE);

                    if(listCommentUsefull.size()==0){
                        getListSpecification();
                    }
                }
            });
        }
        return viewPageUsefull;
    }

    /**************************************************************************
     *                               Http
     **************************************************************************/
    private void getListSpecification(){
        // Clears only the list of the tab being requested, so the other tabs keep their rows while
        // this one reloads.
        final int tabIndex = this.tabIndex;//应答按发出请求时的标签存放，切换标签不会放错列表
        if(tabIndex == 1){
            listSpecificationHot.clear();
        }else if(tabIndex == 2){
            listSpecificationNew.clear();
        }else if(tabIndex == 3){
            listSpecificationUsefull.clear();
        }else if(tabIndex == 4){
            listCommentUsefull.clear();
        }
        //type 1最热 2最新 3最有用
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=ManualList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->", "getListSpecification", s);
                // The dialog is closed before parsing, so it also closes when the code is not 0 or
                // the JSON is malformed.
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Any code other than 0 leaves the state as it was except that the list
                    // cleared before sending stays empty.
                    if(code == 0){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Every list response, whatever the tab, refreshes the follow state;
                        // status 0 leaves the label untouched.
                        attentStatus = jsonObjectData.getInt("status");// 0未关注  1已关注
                        modelType = jsonObjectData.getInt("havebuy_type");
                        if(attentStatus == 1)
                        {
                            tvAttentStatus.setText("已关注");
                            tvAttentStatus.setTextColor(getResources().getColor(R.color.text_gray_1));
                        }
                        // This tabIndex is the local copy taken when the request was made, so a
                        // tab switch while it was in flight cannot route comment data into a
                        // specification list.
                        if(tabIndex == 4){
                            //最有用2
                            JSONArray jsonArrayComment = jsonObjectData.getJSONArray("commentlist");
                            for (int i = 0; i < jsonArrayComment.length(); i++) {
                                EntityComment comment = new EntityComment();
                                JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(i);

                                comment.setContent(jsonObjectComment.getString("content"));
                                comment.setcontent2(jsonObjectComment.getString("content2"));
                                comment.setId(jsonObjectComment.getLong("id"));

                                EntityUser commentUser = new EntityUser();
                                commentUser.setName(jsonObjectComment.getString("nicename"));
                                commentUser.setImageUrl(jsonObjectComment.getString("avatar"));
                                comment.setPublisher(commentUser);

                                comment.setspImg(jsonObjectComment.getString("pics"));
                                comment.setSpTitle(jsonObjectComment.getString("title"));
                                // manual_id is stored as the comment's specification id and later
                                // sent as sp_id to the comment detail.
                                comment.setSpecificationId(jsonObjectComment.getInt("manual_id"));

                                listCommentUsefull.add(comment);
                            }
                        }else{
                            // Hot, new and useful-specification responses share one shape; only
                            // the target list differs, chosen below by the same tabIndex.
                            JSONArray jsonArraySpecification = jsonObjectData.getJSONArray("manuallist");
                            for (int i = 0; i < jsonArraySpecification.length(); i++) {
                                EntitySpecification specification = new EntitySpecification();
                                JSONObject jsonObjectSpecification = jsonArraySpecification.getJSONObject(i);

                                specification.setId(jsonObjectSpecification.getLong("id"));
                                specification.setTitle(jsonObjectSpecification.getString("title"));
                                specification.setCommentCount(jsonObjectSpecification.getInt("comments"));
                                specification.setCreateTime(jsonObjectSpecification.getString("create_time"));

                                List<String> listImageUrl = new ArrayList<String>();
                                // pics is an array of objects each with an imgurl field; the
                                // adapters show at most the first three.
                                JSONArray jsonArrayImage = jsonObjectSpecification.getJSONArray("pics");
                                for (int j = 0; j < jsonArrayImage.length(); j++) {
                                    JSONObject jsonObjectImage = jsonArrayImage.getJSONObject(j);
                                    listImageUrl.add(jsonObjectImage.getString("imgurl"));
                                }
                                specification.setListImageUrl(listImageUrl);

                                EntityUser publisher = new EntityUser();
                                publisher.setId(jsonObjectSpecification.getLong("customer_id"));
                                publisher.setName(jsonObjectSpecification.getString("nicename"));
                                publisher.setPhone(jsonObjectSpecification.getString("phone"));
                                publisher.setImageUrl(jsonObjectSpecification.getString("avatar"));
                                specification.setPublisher(publisher);

                                // A tabIndex of 4 never reaches here, since that case took the
                                // commentlist branch.
                                if(tabIndex == 1){
                                    listSpecificationHot.add(specification);
                                }else if(tabIndex == 2){
                                    listSpecificationNew.add(specification);
                                }else if(tabIndex == 3){
                                    listSpecificationUsefull.add(specification);
                                }
                            }
                        }

                        //type 1最热 2最新 3最有用
                        if(tabIndex == 1){
                            // Redraws only the tab that was requested; the other pages are not
                            // touched.
                            showListViewSpecificationHot();
                        }else if(tabIndex == 2){
                            showListViewSpecificationNew();
                        }else if(tabIndex == 3){
                            showListViewSpecificationUsefull();
                        }else if(tabIndex == 4){
                            showListViewCommentUsefull();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type throws partway through; the stack trace is
                    // printed and no list is redrawn, though items parsed before the failure stay
                    // in the list.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog is closed and the list cleared before sending
                // stays empty.
                UtilDialog.closeDialogProcess();
                UtilLog.d("");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, not when the request is
                // created, so the keyword and user are read at send time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("term_id", modelId + "");
                map.put("type", tabIndex + "");
                // Anonymous users send an empty customer_id rather than leaving the key out.
                String userId = "";
                if(FragmentUser.user != null){
                    userId = "" + FragmentUser.user.getId();
                }
                map.put("customer_id", userId);
                map.put("keyword", etKeyword.getText().toString());
                // The final map sent is whatever ServiceApi.getSigAndParam returns for these four
                // fields.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Adding to the queue is the only step that sends; nothing here cancels a request still in
        // flight when another one starts.
        ServiceApi.queue.add(sr);
    }

    private void showListViewSpecificationHot() {
        // The adapter is built once over listSpecificationHot itself; later calls hand the same
        // list object to onDataChange after the response has refilled it.
        if(adapterSpecificationHot == null){
            adapterSpecificationHot = new UtilCommonAdapter<EntitySpecification>(ActivityAlreadyBuySpecificationList.this, listSpecificationHot, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification specification) {
                    holder.setText(R.id.tv_adapter_specification_title,specification.getTitle());
                    holder.setText(R.id.tv_adapter_specification_comment_count,specification.getCommentCount()+"评论");
                    holder.setText(R.id.tv_adapter_specification_create_time,specification.getCreateTime());

                    NetworkImageView niv_img =(NetworkImageView)holder.getView(R.id.iv_sp_avatar);
                    niv_img.setDefaultImageResId(R.drawable.user_default_image);
                    niv_img.setImageUrl(specification.getPublisher().getImageUrl(),ServiceApi.imageLoader);

                    String name;
                    // When the publisher's name is an empty string the phone number is shown
                    // instead; the same fallback is repeated in the other two specification
                    // adapters.
                    if("".equals(specification.getPublisher().getName())){
                        name = specification.getPublisher().getPhone();
                    }else{
                        name = specification.getPublisher().getName();
                     }
                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);

                    //复用的行先清空三张图，不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
                    // Only indexes 0 to 2 map to an image slot. Example: with five URLs slots 1 to
                    // 3 get the first three and the rest are skipped; with one URL only slot 1 is
                    // set and slots 2 and 3 stay cleared from the reset above.
                    for (int i = 0; i < specification.getListImageUrl().size(); i++) {
                        if(i == 0){
                           NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
                           imageView.setImageUrl(specification.getListImageUrl().get(0),ServiceApi.imageLoader);
                        }else if(i == 1){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
                            imageView.setImageUrl(specification.getListImageUrl().get(1),ServiceApi.imageLoader);
                        }else if(i == 2){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
                            imageView.setImageUrl(specification.getListImageUrl().get(2),ServiceApi.imageLoader);
                        }
                    }
                }
            };
            // Attaching the adapter happens only on the first call; after that the ListView keeps
            // the same adapter.
            lvSpecificationHot.setAdapter(adapterSpecificationHot);
        }else{
            adapterSpecificationHot.onDataChange(listSpecificationHot);
        }
    }
    /**
     * Same row binding as the hot list, bound to listSpecificationNew and its ListView.
     */
    private void showListViewSpecificationNew() {
        if(adapterSpecificationNew == null){
            adapterSpecificationNew = new UtilCommonAdapter<EntitySpecification>(ActivityAlreadyBuySpecificationList.this, listSpecificationNew, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification specification) {
                    holder.setText(R.id.tv_adapter_specification_title,specification.getTitle());
                    holder.setText(R.id.tv_adapter_specification_comment_count,specification.getCommentCount()+"评论");
                    holder.setText(R.id.tv_adapter_specification_create_time,specification.getCreateTime());

                    String name;
                    if("".equals(specification.getPublisher().getName())){
                        name = specification.getPublisher().getPhone();
                    }else{
                        name = specification.getPublisher().getName();
                    }

                    NetworkImageView niv_img =(NetworkImageView)holder.getView(R.id.iv_sp_avatar);
                    niv_img.setDefaultImageResId(R.drawable.user_default_image);
                    niv_img.setImageUrl(specification.getPublisher().getImageUrl(),ServiceApi.imageLoader);

                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);

                    //复用的行先清空三张图，不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
                    for (int i = 0; i < specification.getListImageUrl().size(); i++) {
                        if(i == 0){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
                            imageView.setImageUrl(specification.getListImageUrl().get(0),ServiceApi.imageLoader);
                        }else if(i == 1){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
                            imageView.setImageUrl(specification.getListImageUrl().get(1),ServiceApi.imageLoader);
                        }else if(i == 2){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
                            imageView.setImageUrl(specification.getListImageUrl().get(2),ServiceApi.imageLoader);
                        }
                    }
                }
            };
            lvSpecificationNew.setAdapter(adapterSpecificationNew);
        }else{
            adapterSpecificationNew.onDataChange(listSpecificationNew);
        }
    }

    /**
     * Same row binding again, for the first sub-list of the useful page.
     */
    private void showListViewSpecificationUsefull() {
        if(adapterSpecificationUsefull == null){
            adapterSpecificationUsefull = new UtilCommonAdapter<EntitySpecification>(ActivityAlreadyBuySpecificationList.this, listSpecificationUsefull, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification specification) {
                    holder.setText(R.id.tv_adapter_specification_title,specification.getTitle());
                    holder.setText(R.id.tv_adapter_specification_comment_count,specification.getCommentCount()+"评论");
                    holder.setText(R.id.tv_adapter_specification_create_time,specification.getCreateTime());

                    String name;
                    if("".equals(specification.getPublisher().getName())){
                        name = specification.getPublisher().getPhone();
                    }else{
                        name = specification.getPublisher().getName();
                    }

                    NetworkImageView niv_img =(NetworkImageView)holder.getView(R.id.iv_sp_avatar);
                    niv_img.setDefaultImageResId(R.drawable.user_default_image);
                    niv_img.setImageUrl(specification.getPublisher().getImageUrl(),ServiceApi.imageLoader);
                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);

                    //复用的行先清空三张图，不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
                    for (int i = 0; i < specification.getListImageUrl().size(); i++) {
                        if(i == 0){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
                            imageView.setImageUrl(specification.getListImageUrl().get(0),ServiceApi.imageLoader);
                        }else if(i == 1){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
                            imageView.setImageUrl(specification.getListImageUrl().get(1),ServiceApi.imageLoader);
                        }else if(i == 2){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
                            imageView.setImageUrl(specification.getListImageUrl().get(2),ServiceApi.imageLoader);
                        }
                    }
                }
            };
            lvSpecificationUsefull.setAdapter(adapterSpecificationUsefull);
        }else{
            adapterSpecificationUsefull.onDataChange(listSpecificationUsefull);
        }
    }

    /**
     * Comment rows use their own layout; the row shows the comment's content, the publisher, and
     * the specification's title and picture.
     */
    private void showListViewCommentUsefull() {
        if(adapterCommentUsefull == null){
            adapterCommentUsefull = new UtilCommonAdapter<EntityComment>(ActivityAlreadyBuySpecificationList.this, listCommentUsefull , R.layout.adapter_usefull_comment) {
                @Override
                public void convert(UtilViewHolder holder, EntityComment item) {

                    // Shows content, while the click handler passes content2 to the detail screen.
                    holder.setText(R.id.tv_commentcontent,item.getContent());
                    holder.setText(R.id.tv_pubName, item.getPublisher().getName());
                    NetworkImageView iv_pubImg = (NetworkImageView) holder.getView(R.id.iv_pubImg);
                    iv_pubImg.setDefaultImageResId(R.drawable.user_default_image);
                    iv_pubImg.setImageUrl(item.getPublisher().getImageUrl(),ServiceApi.imageLoader);

                    holder.setText(R.id.tv_spTitle,item.getSpTitle());

                    NetworkImageView iv_spImg = (NetworkImageView) holder.getView(R.id.iv_spImg);
                    // The specification picture also falls back to the user default image while
                    // loading or when no URL is set.
                    iv_spImg.setDefaultImageResId(R.drawable.user_default_image);
                    iv_spImg.setImageUrl(item.getspImg(),ServiceApi.imageLoader);
                }
            };
            lvCommentUsefull.setAdapter(adapterCommentUsefull);
        }else{
            adapterCommentUsefull.onDataChange(listCommentUsefull);
        }
    }

    /*
        今日推荐是否新推荐的
     */
    private void IsNewRecommend(){
        // Sent only after a successful follow; it compares the server's recommendation keyword
        // with the one saved on the logged-in user and records the newer one.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=IsNewRecommend", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if(code == 0){
                        JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                        // A blank keyword from the server leaves both the flag and the stored user
                        // unchanged.
                        if(!jsonObjectdata.getString("recom_keyword").equals("")) {
                            // A different keyword raises the static ActivityMain.isHaveNew flag; a
                            // matching keyword leaves the flag as it was rather than clearing it.
                            if(!FragmentUser.user.getRecom_keyword().equals(jsonObjectdata.getString("recom_keyword"))){

                                ActivityMain.isHaveNew = true;
                            }
                            // The keyword is saved even when it did not change, and the whole user
                            // object is re-encoded and stored under the "user" key through UtilSP.
                            FragmentUser.user.setRecom_keyword(jsonObjectdata.getString("recom_keyword"));
                            String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                            UtilSP.put(ActivityAlreadyBuySpecificationList.this.getApplicationContext(), "user", userBase64);
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // FragmentUser.user is read without a null check; this runs only after
                // attentStatusClick has confirmed a logged-in user.
                map.put("customer_id", "" + FragmentUser.user.getId());
                map.put("recom_keyword", FragmentUser.user.getRecom_keyword());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(sr);
    }
    /*
        更改车型关注状态
     */
    private void changeModelAttentStatus(long modelId, long userId, int status, int type){
        // Posts one follow change for the given model and user; status and type come from
        // attentStatusClick.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=FollowModel", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 0 counts as success; any other code just closes the dialog with no
                    // message.
                    if(code == 0){
                        Toast.makeText(ActivityAlreadyBuySpecificationList.this, "已关注", Toast.LENGTH_SHORT).show();
                        // Setting attentStatus to 1 makes later taps on the follow label do
                        // nothing.
                        attentStatus = 1;
                        tvAttentStatus.setText("已关注");
                        // Chained after a successful follow so the recommendation keyword is
                        // checked right away.
                        IsNewRecommend();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network-failure path closes the dialog and shows a retry hint; attentStatus
                // stays 0, so the user can tap again.
                UtilDialog.closeDialogProcess();
                Toast.makeText(ActivityAlreadyBuySpecificationList.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The method parameters shadow the modelId field, so these values are the ones
                // passed in, not read again from the field.
                Map<String, String> map = new HashMap<String, String>();
                map.put("term_id", "" + modelId);
                map.put("customer_id", "" + userId);
                map.put("status", "" + status);
                map.put("type", "" + type);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(sr);
    }

    /**************************************************************************
     *                               切换顶部标签
     **************************************************************************/

    class TabClickListener implements View.OnClickListener {

        /**
         * Page position (0 to 2) to show, not a tabIndex value.
         */
        private int index;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // ViewPager calls onPageSelected only when the page changes, so tapping the current
            // tab does nothing.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * ViewPager切换监听器
     *
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the cursor's positions on two neighbouring tabs. Example: screen 1080
         * px, cursor 120 px gives offset (360 - 120) / 2 = 120 and one = 120 * 2 + 120 = 360, one
         * third of the screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        /**
         * Distance from the first tab's position to the third; in the example above, 720 px.
         */
        int two = one * 2;

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    // Maps page 0 to tabIndex 1 before any fetch, so the request and its response
                    // target the hot list.
                    tabIndex = 1;
                    tvHot.setTextColor(getResources().getColor(R.color.text_orange));
                    tvNew.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvUsefull.setTextColor(getResources().getColor(R.color.text_gray_1));
                    // The animation starts from where the cursor was left, found from currIndex;
                    // setFillAfter below keeps it there between changes.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }

                    // Loads only the first time the page is shown or after a request left it
                    // empty; the progress dialog opened here is closed by the response or error
                    // callback.
                    if(listSpecificationHot.size() == 0){
                        UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);
                        getListSpecification();
                    }
                    break;
                case 1:
                    tabIndex = 2;
                    tvNew.setTextColor(getResources().getColor(R.color.text_orange));
                    tvHot.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvUsefull.setTextColor(getResources().getColor(R.color.text_gray_1));
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }

                    if(listSpecificationNew.size() == 0){
                        UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);
                        getListSpecification();
                    }
                    break;
                case 2:
                    tabIndex = 3;
                    tvUsefull.setTextColor(getResources().getColor(R.color.text_orange));
                    tvNew.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvHot.setTextColor(getResources().getColor(R.color.text_gray_1));
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }

                    // The useful page asks for a login but still continues, so its list is
                    // requested even without a user.
                    if(FragmentUser.user == null){
                        UtilMethord.startActivity(ActivityAlreadyBuySpecificationList.this, ActivityLogin.class);
                    }

                    // Always sets tabIndex 3 above, so after a page change the useful page's
                    // requests and clicks use the specification sub-list's index whichever
                    // sub-list is visible.
                    if(listSpecificationUsefull.size() == 0){
                        UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationList.this);
                        getListSpecification();
                    }
                    break;
            }
            // Updated before the animation starts, so the next page change measures from this
            // page.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Each cursor slide lasts 300 ms.
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void InitImageView() {
        // Must run before InitViewPager because the page listener copies offset and bmpW when it
        // is built.
        ivCursor = (ImageView) findViewById(R.id.iv_activity_already_buy_specification_list_cursor);
        // The drawable is decoded only to read its width; the decoded bitmap itself is not kept.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();// 获取分辨率宽度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer division: the screen is split into three equal tab cells and the cursor is
        // centred in the first one.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The cursor's start position is set through its image matrix; the page-change animations
        // then move the whole view from there.
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
    }
}
