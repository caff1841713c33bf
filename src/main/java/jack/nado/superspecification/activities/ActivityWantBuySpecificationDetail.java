/*
 * Shows the detail of one instruction manual whose id comes in the launching Intent. The page lets
 * the user favourite or report it, filter its comments by like or dislike, and jump to related
 * model pages. onCreate runs initViews, initDatas and initEvents in that order, and initDatas
 * posts getSpecificationData. That response fills the static specification and the like and
 * dislike comment lists, then initDatasToViews binds them to views and list adapters. Click
 * handlers read the same state, and setUsefull and getListModelNum post further requests whose
 * responses redraw the favourite icon or open a model picker.
 * ActivityFriendTrend.forward_entrance, a static value owned by another activity, decides whether
 * the product entrance shows, and onDestroy clears it.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityComment;
import jack.nado.superspecification.entities.EntityComplain;
import jack.nado.superspecification.entities.EntityModelNum;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilDisplay;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewForScrollView;
import jack.nado.superspecification.views.TextViewDrawableCenter;
import jack.nado.superspecification.views.WinSelectGoodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明书详情界面
 */
public class ActivityWantBuySpecificationDetail extends Activity {
	
	private ImageView ivBack;											// 返回
	private ImageView ivMore;											// 更多
	private LinearLayout llUser;										// 用户布局
	/**
	 * Favourite toggle; its left drawable mirrors specification's isUsefull and is redrawn by
	 * initDatasToViews and by a successful setUsefull.
	 */
	private TextViewDrawableCenter tvUsefull;							// 收藏
	private NetworkImageView ivPublisherHeadImage;						// 发布者头像
	private TextView tvPublisherName;									// 发布者昵称
	private TextViewDrawableCenter tvReport;							// 举报
	private TextView tvTitle;											// 标题
	private TextView tvCreateTime;										// 创建时间
	private TextView tvContent;											// 内容
	/**
	 * One ImageView per manual image URL is inserted into this layout, starting at child index 3.
	 */
	private LinearLayout llContent;										// 包含内容的布局
	private ListViewForScrollView lvComment;							// 评论列表
	private ListViewForScrollView lvComplain;							// 投诉列表
	private LinearLayout llComment;										// 评论布局
	private LinearLayout llComplain;									// 投诉布局
	private TextView tvComplainCount;									// 投诉数量
	/**
	 * The like and dislike counters also act as filter toggles for the comment list, driven by
	 * commentType in initEvents.
	 */
	private TextView tvZanCount;										// 赞的数量
	private TextView tvUnZanCount;										// 不赞的数量
	/**
	 * Hidden by default and made visible in initViews only when forward_entrance equals "1".
	 */
	private LinearLayout ll_good_entrance;								// 商品入口
	private NetworkImageView iv_good_img;								// 商品图片
	private TextView tv_good_name;										// 商品名称
	
	/**
	 * Non-null from initWinMore until getWinMore or the popup's touch listener dismisses it;
	 * getWinMore uses null-ness as its show/hide flag.
	 */
	private PopupWindow winMore;
	/**
	 * Being public static, this object outlives the activity, so between onCreate and the response
	 * it still holds the previous manual's fields, except the id, which initDatas overwrites.
	 */
	public static EntitySpecification specification = new EntitySpecification();			// 实体-说明书
	/**
	 * Both filter lists hold the same comment objects as the full list, split by each comment's
	 * "type" field; comments of any other type appear only in the full list.
	 */
	private List<EntityComment> listZanComment = new ArrayList<EntityComment>();			// 点赞评论集合
	private List<EntityComment> listUnZanComment = new ArrayList<EntityComment>();			// 不点赞评论集合
	private UtilCommonAdapter adapterComment;											// 评论适配器
	private UtilCommonAdapter adapterComplain;											// 投诉适配器
	/**
	 * Switched between 0, 1 and 2 by the two counter click handlers, which pick the list handed to
	 * adapterComment.
	 */
	private int commentType = 0;														// 评论类型（0-全部，1-点赞，2-差评）
	
	/**
	 * Reused for every model query; getListModelNum clears it before refilling so entries never
	 * accumulate.
	 */
	private List<EntityModelNum> listModelNum = new ArrayList<EntityModelNum>();		// 实体-型号集合，获取型号时使用
	
	/**
	 * Filled from the detail response and loaded into iv_good_img only when the product entrance
	 * is shown.
	 */
	private String term_img;							// 商品图片url（头部商品入口）
	private int is_full = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_buy_specification_detail);
		// initViews must run before anything touches the view fields, and the detail response that
		// binds data arrives only after onCreate has finished, so every listener is already
		// attached by then.
		initViews();
		initDatas();
		initEvents();
	}
	/**
	 * Looks up every view once; all later handlers and response callbacks use these fields.
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_back);
		ivMore = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_more);
		llUser = (LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_user);
		tvUsefull = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_usefull);
		ivPublisherHeadImage = (NetworkImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_publisher_head_image);
		tvPublisherName = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_publisher_name);
		tvReport = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_report);
		tvTitle = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_title);
		tvCreateTime = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_create_time);
		tvContent = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_content);
		llContent = (LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_content);
		lvComment = (ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_specification_detail_comment);
		lvComplain = (ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_specification_detail_complain);
		llComment = (LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_comment);
		llComplain = (LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_complain);
		tvComplainCount = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_complain_count);
		tvZanCount = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_zan_count);
		tvUnZanCount = (TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_unzan_count);
		ll_good_entrance = (LinearLayout) findViewById(R.id.ll_good_entrance);
		iv_good_img = (NetworkImageView) findViewById(R.id.iv_good_img);
		tv_good_name = (TextView) findViewById(R.id.tv_good_name);
		
		// The null check is needed because onDestroy resets forward_entrance to null; any value
		// other than "1" keeps the entrance hidden.
		if(ActivityFriendTrend.forward_entrance!=null&&ActivityFriendTrend.forward_entrance.equals("1")){
			ll_good_entrance.setVisibility(View.VISIBLE);
		}
	}
	private void initDatas(){
		Intent intent = getIntent();
		// getLongExtra returns the -1 default when the "id" extra is missing or was not stored as
		// a long, and that case ends the screen below.
		specification.setId(intent.getLongExtra("id", -1));
		if(specification.getId()==-1){
			Toast.makeText(this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
			// No request is sent on this path, so the progress dialog is never shown.
			finish();
		}else{
			// The dialog shown here is closed by either the success or the error listener of
			// getSpecificationData.
			UtilDialog.showDialogProcess(this);
			getSpecificationData(specification.getId());
		}
	}
	private void initEvents(){
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getWinMore();
			}
		});
		llUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityUserHomePage.class);
				// customer_id is the string copied from the response; before the response arrives
				// it still holds whatever the static specification last had.
				intent.putExtra("customer_id", specification.getCustomer_id());
				startActivity(intent);
			}
		});
		tvReport.setOnClickListener(new OnClickListener() {// 举报
			@Override
			public void onClick(View v) {
				// A null FragmentUser.user is treated as logged out, so the user is sent to the
				// login screen instead.
				if(FragmentUser.user==null){
					UtilMethord.startActivity(ActivityWantBuySpecificationDetail.this, ActivityLogin.class);
				}else{
					// isReport comes from the response's report_status; 1 blocks a second report
					// from this screen.
					if(specification.getIsReport()==1){
						Toast.makeText(ActivityWantBuySpecificationDetail.this, "您已经举报过一次了！", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityWantBuyReport.class);
						intent.putExtra("reportfrom", "1");
						startActivity(intent);
					}
				}
			}
		});
		tvUsefull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FragmentUser.user==null){
					UtilMethord.startActivity(ActivityWantBuySpecificationDetail.this, ActivityLogin.class);
				}else{// 点击后，所有操作变成反向操作
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationDetail.this);
					// The request asks for the opposite of the current state: 0 sends status 1 and
					// 1 sends status 0; only these two values send a request.
					if(specification.getIsUsefull()==0){
						setUsefull(FragmentUser.user.getId(), specification.getId(), 1);
					}else if(specification.getIsUsefull()==1){
						setUsefull(FragmentUser.user.getId(), specification.getId(), 0);
					}
				}
			}
		});
		tvZanCount.setOnClickListener(new OnClickListener() {// 点赞
			@Override
			public void onClick(View v) {
				if(adapterComment==null){// 详情还没取到，没有评论可筛选
					return;
				}
				// Example: with commentType 0 or 2 a click selects the like filter (1), paints the
				// like counter orange and the dislike counter grey, and shows listZanComment; a
				// second click returns to 0 and the full list.
				if(commentType!=1){
					commentType = 1;
					Drawable drawable = getResources().getDrawable(R.drawable.zan_orange);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvZanCount.setCompoundDrawables(drawable, null, null, null);
					tvZanCount.setTextColor(getResources().getColor(R.color.text_orange));
					drawable = getResources().getDrawable(R.drawable.unzan);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvUnZanCount.setCompoundDrawables(drawable, null, null, null);
					tvUnZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
					adapterComment.onDataChange(listZanComment);
				}else{
					commentType = 0;
					Drawable drawable = getResources().getDrawable(R.drawable.zan);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvZanCount.setCompoundDrawables(drawable, null, null, null);
					tvZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
					adapterComment.onDataChange(specification.getListComment());
				}
			}
		});
		tvUnZanCount.setOnClickListener(new OnClickListener() {// 劣评
			@Override
			public void onClick(View v) {
				if(adapterComment==null){// 详情还没取到，没有评论可筛选
					return;
				}
				// Mirror of the like handler: selects filter 2 and listUnZanComment, or returns to
				// 0 and the full comment list.
				if(commentType!=2){
					commentType = 2;
					Drawable drawable = getResources().getDrawable(R.drawable.unzan_orange);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvUnZanCount.setCompoundDrawables(drawable, null, null, null);
					tvUnZanCount.setTextColor(getResources().getColor(R.color.text_orange));
					drawable = getResources().getDrawable(R.drawable.zan);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvZanCount.setCompoundDrawables(drawable, null, null, null);
					tvZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
					adapterComment.onDataChange(listUnZanComment);
				}else{
					commentType = 0;
					Drawable drawable = getResources().getDrawable(R.drawable.unzan);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvUnZanCount.setCompoundDrawables(drawable, null, null, null);
					tvUnZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
					adapterComment.onDataChange(specification.getListComment());
				}
			}
		});
		ll_good_entrance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				// The model id is term_id from the detail response.
				intent.putExtra("id", specification.getModelId());			// 型号id
				startActivity(intent);
			}
		});
	}

	/** 
	 * 显示/隐藏更多弹出框
	 */
	private void getWinMore(){
		// Each tap on ivMore either closes the open popup and clears the field, or builds and
		// shows a new one.
		if(winMore!=null){
			winMore.dismiss();
			winMore = null;
		}else{
			initWinMore();
		}
	}
	/** 
	 * 初始化更多弹出框
	 */
	private void initWinMore(){
		// Inflated without a parent, so the popup's size comes from the PopupWindow constructor
		// below rather than the layout's root.
		View view = getLayoutInflater().inflate(R.layout.view_specification_detail_more, null);
		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_1);
		ll_1.setOnClickListener(new OnClickListener() {// 捐赠说明书
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_2);
		ll_2.setOnClickListener(new OnClickListener() {// 查看其它型号说明书
			@Override
			public void onClick(View v) {
				UtilDialog.showDialogProcess(ActivityWantBuySpecificationDetail.this);
				// The dialog opened here is closed in getListModelNum's callbacks, and a
				// successful response opens the model picker.
				getListModelNum(specification.getModelId());
			}
		});
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_3);
		ll_3.setOnClickListener(new OnClickListener() {// 我要点评
			@Override
			public void onClick(View v) {
				// The three action items differ only in the "tab" extra: 0 for review, 1 for
				// photos and 2 for complaints, each with toBottom set so the model page scrolls
				// down.
				Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id", specification.getModelId());			// 型号id
				intent.putExtra("toBottom", true);
				intent.putExtra("tab", 0);
				startActivity(intent);
			}
		});
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_4);
		ll_4.setOnClickListener(new OnClickListener() {// 我要晒图
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id", specification.getModelId());			// 型号id
				intent.putExtra("toBottom", true);
				intent.putExtra("tab", 1);
				startActivity(intent);
			}
		});
		LinearLayout ll_5 = (LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_5);
		ll_5.setOnClickListener(new OnClickListener() {// 我要投诉
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWantBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id", specification.getModelId());			// 型号id
				intent.putExtra("toBottom", true);
				intent.putExtra("tab", 2);
				startActivity(intent);
			}
		});
		
		// Full width, height wrapped to content, focusable so the popup takes key and touch focus
		// while shown; FILL_PARENT is the older name for MATCH_PARENT.
		winMore = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		winMore.setAnimationStyle(R.style.win_in_from_bottom_style);
		// ivMore only supplies the window token; the popup is placed at the bottom of that window
		// with the style's slide-in animation.
		winMore.showAtLocation(ivMore, Gravity.BOTTOM, 0, 0);

		// Runs for touches that reach the popup's root view without being consumed by a clickable
		// item; returning false leaves the event unconsumed.
		view.setOnTouchListener(new OnTouchListener() {// 点击弹出框内容时关闭弹出框
			public boolean onTouch(View v, MotionEvent event) {
				if (winMore != null && winMore.isShowing()) {
					winMore.dismiss();
					winMore = null;
				}
				return false;
			}
		});
	}
	/** 
	 * 获取 说明书 数据
	 */
	private void getSpecificationData(final long id){
		final String url = "https://api.app.example/index.php?g=Admin&m=app&a=ManualDetail";
		// Volley delivers both listeners on the main thread, so the callbacks may update views
		// directly.
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				UtilLog.d("----->", "getSpecificationData", response);				// 输出返回数据
				UtilDialog.closeDialogProcess();								// 关闭等待框
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only code 0 is handled; any other code leaves the page unbound, with the
					// dialog already closed.
					int code = jsonObject.getInt("code");
					
					if(code==0){
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");
						// getLong, getString and getInt throw JSONException when a key is missing,
						// and the catch below then leaves specification partly updated and
						// initDatasToViews uncalled.
						specification.setId(jsonObjectData.getLong("id"));
						specification.setTitle(jsonObjectData.getString("title"));
						specification.setContent(jsonObjectData.getString("content"));
						specification.setCreateTime(jsonObjectData.getString("createtime"));
						specification.setCustomer_id(jsonObjectData.getString("customer_id"));
						term_img = jsonObjectData.getString("term_img");
						
						List<String> listImageUrl = new ArrayList<String>();
						// Each entry of "pics" supplies one image URL; an empty array gives an
						// empty list and no images are added to llContent.
						JSONArray jsonArrayImage = jsonObjectData.getJSONArray("pics");
						for (int i = 0; i < jsonArrayImage.length(); i++) {
							JSONObject jsonObjectImage = jsonArrayImage.getJSONObject(i);
							listImageUrl.add(jsonObjectImage.getString("imgurl"));
						}
						specification.setListImageUrl(listImageUrl);
						specification.setComplainCount(jsonObjectData.getInt("complain_num"));
						specification.setZanCount(jsonObjectData.getInt("likes_num"));
						specification.setUnZanCount(jsonObjectData.getInt("unlikes_num"));
						// collection_status 0 or 1 later picks the favourite icon and the next
						// toggle direction.
						specification.setIsUsefull(jsonObjectData.getInt("collection_status"));
						specification.setModelId(jsonObjectData.getLong("term_id"));
						specification.setIsReport(jsonObjectData.getInt("report_status"));
						
						EntityUser publisher = new EntityUser();
						// The same customer_id field is read as a string for the home-page link
						// above and as a long for the publisher id here.
						publisher.setId(jsonObjectData.getLong("customer_id"));// 发布者id
						publisher.setPhone(jsonObjectData.getString("phone"));
						publisher.setName(jsonObjectData.getString("nicename"));
						publisher.setImageUrl(jsonObjectData.getString("avatar"));
						specification.setPublisher(publisher);
						
						// A fresh full list is built each time, while the two filter lists are
						// cleared and refilled in place because the adapter may already be showing
						// one of them.
						List<EntityComment> listComment = new ArrayList<EntityComment>();
						listZanComment.clear();
						listUnZanComment.clear();
						JSONArray jsonArrayComment = jsonObjectData.getJSONArray("commentlist");
						for (int i = 0; i < jsonArrayComment.length(); i++) {
							JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(i);
							EntityComment comment = new EntityComment();
							comment.setId(jsonObjectComment.getLong("id"));
							comment.setContent(jsonObjectComment.getString("content"));
							comment.setCreateTime(jsonObjectComment.getString("createtime"));
							// like_status and collection_status are read only when
							// forward_entrance is set to something other than "1"; otherwise those
							// fields keep EntityComment's own values.
							if(ActivityFriendTrend.forward_entrance!=null&&!ActivityFriendTrend.forward_entrance.equals("1")){
								comment.setIsZan(jsonObjectComment.getInt("like_status"));
								comment.setIsUsefull(jsonObjectComment.getInt("collection_status"));
							}
							comment.setZanCount(jsonObjectComment.getInt("like_num"));
							comment.setComplainCount(jsonObjectComment.getInt("complain_num"));
							comment.setCommentCount(jsonObjectComment.getInt("comment_num"));
							
							EntityUser commenter = new EntityUser();
							commenter.setName(jsonObjectComment.getString("nicename"));
							commenter.setPhone(jsonObjectComment.getString("phone"));
							commenter.setImageUrl(jsonObjectComment.getString("avatar"));
							comment.setPublisher(commenter);
							
							listComment.add(comment);
							// optInt gives 0 when "type" is absent or not numeric. Example: types
							// 1, 2 and missing give one like comment, one dislike comment and
							// three in the full list.
							int commentWith = jsonObjectComment.optInt("type");// 1 随赞发表，2 随踩发表
							if(commentWith==1){
								listZanComment.add(comment);
							}else if(commentWith==2){
								listUnZanComment.add(comment);
							}
						}
						specification.setListComment(listComment);
						
						List<EntityComplain> listComplain = new ArrayList<EntityComplain>();
						JSONArray jsonArrayComplain = jsonObjectData.getJSONArray("complainlist");
						for (int i = 0; i < jsonArrayComplain.length(); i++) {
							JSONObject jsonObjectComplain = jsonArrayComplain.getJSONObject(i);
							EntityComplain complain = new EntityComplain();
							complain.setId(jsonObjectComplain.getLong("id"));
							complain.setContent(jsonObjectComplain.getString("content"));
							complain.setCreateTime(jsonObjectComplain.getString("createtime"));
							complain.setBuyTime(jsonObjectComplain.getString("order_time"));
							
							EntityUser complainer = new EntityUser();
							complainer.setId(jsonObjectComplain.getLong("customer_id"));
							complainer.setName(jsonObjectComplain.getString("nicename"));
							complainer.setPhone(jsonObjectComplain.getString("phone"));
							complainer.setImageUrl(jsonObjectComplain.getString("avatar"));
							complain.setPublisher(complainer);
							
							listComplain.add(complain);
						}
						specification.setListComplain(listComplain);
						
						// Views are bound only after every field and list parsed, so a parse
						// failure never leaves them half filled.
						initDatasToViews();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog closes and the page stays empty with no message.
				UtilLog.d("----->", "getSpecificationData", "error");
				UtilDialog.closeDialogProcess();
				}
			}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("manual_id", ""+id);// 说明书id
				map.put("type", "1");// 1--说明书
				if(FragmentUser.user != null){
					map.put("customer_id", "" + FragmentUser.user.getId());
				}
				map =  ServiceApi.getSigAndParam(map);
				return map;
			}
		}; 
		
		// Enqueuing returns at once; the listeners above run when the request completes.
		ServiceApi.queue.add(request);
	}
	/** 
	 * 初始化数据到View
	 */
	private void initDatasToViews(){
		// The default avatar is shown while the URL loads or if loading fails.
		ivPublisherHeadImage.setDefaultImageResId(R.drawable.user_default_image);
		ivPublisherHeadImage.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
		// An empty nickname falls back to the publisher's phone number.
		if("".equals(specification.getPublisher().getName())){
			tvPublisherName.setText(specification.getPublisher().getPhone());
		}else{
			tvPublisherName.setText(specification.getPublisher().getName());
		}
		tvTitle.setText(specification.getTitle());
		tvCreateTime.setText(specification.getCreateTime());
		tvContent.setText(specification.getContent());
		tvComplainCount.setText(""+specification.getComplainCount());
		tvZanCount.setText(""+specification.getZanCount());
		tvUnZanCount.setText(""+specification.getUnZanCount());
		// Each image URL gets an ImageView that is added to llContent at once and sized only when
		// its bitmap arrives.
		for (int i = 0; i < specification.getListImageUrl().size(); i++) {
			final ImageView imageView = new ImageView(this);
			final LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// width is the screen width minus 30dp, leaving room for the 15dp side margin; height
			// is only the maximum decode size, letting Volley scale tall images down while keeping
			// their aspect ratio. Example: 1080px screen at density 3 gives width 990 and height
			// limit 2970.
			final int width = UtilDisplay.screenWidth - UtilDisplay.dip2px(this, 30);
			final int height = width*3;
			ImageRequest request = new ImageRequest(specification.getListImageUrl().get(i),
					new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					if(bitmap!=null){
						// The view's height follows the bitmap's shape: a 495x1485 bitmap gives
						// ratio 3.0 and a 990 by 2970 view, whatever size the bitmap was decoded
						// at.
						double whRatio = (double)bitmap.getHeight()/bitmap.getWidth();
						para.width = width;
						para.height = (int)(width*whRatio);
						int margin = UtilDisplay.dip2px(ActivityWantBuySpecificationDetail.this, 15);
						// Left and top margins are 15dp, right and bottom half that in integer
						// pixels, for example 45 and 22 at density 3.
						para.setMargins(margin, margin, margin/2, margin/2);
						imageView.setLayoutParams(para);
						imageView.setScaleType(ScaleType.FIT_CENTER);
						imageView.setImageBitmap(bitmap);
					}
				}
			}, width, height, Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			ServiceApi.queue.add(request);
			// Images are inserted at indices 3, 4, 5 and so on, so they follow the first three
			// children of llContent in order; llContent must already hold at least three children
			// or addView throws.
			llContent.addView(imageView, i+3);
		}
		// Both lists are bound after the text fields, and each hides its section when empty.
		showListViewComment();
		showListViewComplain();
		
		if(ActivityFriendTrend.forward_entrance!=null&&ActivityFriendTrend.forward_entrance.equals("1")){
			iv_good_img.setImageUrl(term_img, ServiceApi.imageLoader);
		}
		
		// Same icon choice as setUsefull makes after a toggle: un_usefull for 0, usefull_big for
		// 1.
		if(specification.getIsUsefull()==0){// 可以点击收藏
			Drawable drawable = getResources().getDrawable(R.drawable.un_usefull);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUsefull.setCompoundDrawables(drawable, null, null, null);
		}else if(specification.getIsUsefull()==1){// 可以点击取消收藏
			Drawable drawable = getResources().getDrawable(R.drawable.usefull_big);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUsefull.setCompoundDrawables(drawable, null, null, null);
		}
	}
	/** 
	 * 收藏说明书
	 */
	private void setUsefull(final long userId,final long id,final int isUsefull){
		// isUsefull is the requested state (0 cancel, 1 add); the local flag and icon change only
		// after the server confirms.
		final String url = "https://api.app.example/index.php?g=Admin&m=app&a=AddtoCollection";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				UtilLog.d("----->", "setUsefull", response);				// 输出返回数据
				UtilDialog.closeDialogProcess();						// 关闭等待框
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if(code==0){
						// The state is taken from the requested value rather than the response
						// body, so it only flips once code 0 comes back.
						if(isUsefull==1){
							specification.setIsUsefull(1);
							Toast.makeText(ActivityWantBuySpecificationDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
						}else if(isUsefull==0){
							specification.setIsUsefull(0);
							Toast.makeText(ActivityWantBuySpecificationDetail.this, "已取消收藏！", Toast.LENGTH_SHORT).show();
						}
						// Redraws the icon from the just-stored flag so the next click sends the
						// opposite request.
						if(specification.getIsUsefull()==0){// 0--未收藏
							Drawable drawable = getResources().getDrawable(R.drawable.un_usefull);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUsefull.setCompoundDrawables(drawable, null, null, null);
						}else if(specification.getIsUsefull()==1){// 1--已收藏
							Drawable drawable = getResources().getDrawable(R.drawable.usefull_big);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUsefull.setCompoundDrawables(drawable, null, null, null);
						}
					}else{
						// A non-zero code keeps the previous state and icon and only shows a
						// failure message.
						Toast.makeText(ActivityWantBuySpecificationDetail.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				UtilLog.d("----->", "setUsefull", "error");
				UtilDialog.closeDialogProcess();						// 关闭等待框
				Toast.makeText(ActivityWantBuySpecificationDetail.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
			}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customer_id", ""+userId);// 用户id
				map.put("manual_id", ""+id);// 说明书id
				map.put("status", ""+isUsefull);// 状态（0-取消收藏，1-收藏）
				// term_id is read from specification when Volley builds the body, not when
				// setUsefull was called.
				map.put("term_id", ""+specification.getModelId());// 型号id
				map.put("type", "1");// 1--说明书
				map =  ServiceApi.getSigAndParam(map);// 拼接参数
				return map;
			}
		}; 
		
		ServiceApi.queue.add(request);
	}
	/** 
	 * 显示评论列表
	 */
	private void showListViewComment(){
		// The first call wraps specification's current comment list; later calls hand the new list
		// to the existing adapter through onDataChange.
		if(adapterComment==null){
			adapterComment = new UtilCommonAdapter<EntityComment>(this, specification.getListComment(),R.layout.adapter_want_buy_specification_comment) {
				@Override
				public void convert(UtilViewHolder helper, EntityComment item) {
					helper.setText(R.id.tv_adapter_want_buy_specification_comment_user_name, item.getPublisher().getName());
					helper.setText(R.id.tv_adapter_want_buy_specification_comment_content, item.getContent());
				}
			};
			lvComment.setAdapter(adapterComment);
		}else{
			adapterComment.onDataChange(specification.getListComment());
		}
		// An empty comment list hides the whole comment section, including its header.
		if(specification.getListComment().size()<=0){
			llComment.setVisibility(View.GONE);
		}
	}
	/** 
	 * 显示投诉列表
	 */
	private void showListViewComplain(){
		if(adapterComplain==null){
			// Each complaint row shows avatar, name (or phone when the name is empty), content,
			// creation time and purchase time.
			adapterComplain = new UtilCommonAdapter<EntityComplain>(this, specification.getListComplain(),R.layout.adapter_want_buy_specification_complain) {
				@Override
				public void convert(UtilViewHolder helper, EntityComplain item) {
					NetworkImageView imageView = (NetworkImageView) helper.getView(R.id.iv_adapter_want_buy_specification_complain_head_image);
					imageView.setDefaultImageResId(R.drawable.user_default_image);
					imageView.setImageUrl(item.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					if("".equals(item.getPublisher().getName())){
						helper.setText(R.id.tv_adapter_want_buy_specification_complain_user_name, item.getPublisher().getPhone());
					}else{
						helper.setText(R.id.tv_adapter_want_buy_specification_complain_user_name, item.getPublisher().getName());
					}
					helper.setText(R.id.tv_adapter_want_buy_specification_complain_content, item.getContent());
					helper.setText(R.id.tv_adapter_want_buy_specification_complain_create_time, item.getCreateTime());
					helper.setText(R.id.tv_adapter_want_buy_specification_complain_buy_time, "购买时间："+item.getBuyTime());
				}
			};
			lvComplain.setAdapter(adapterComplain);
		}else{
			adapterComplain.onDataChange(specification.getListComplain());
		}
		if(specification.getListComplain().size()<=0){
			llComplain.setVisibility(View.GONE);
		}
	}
	/** 
	 * 获取 型号集合 数据
	 */
	private void getListModelNum(final long id){
		// Asks for the model names of the given term_id and, on success, shows them in a
		// WinSelectGoodModel picker.
		final String url = "https://api.app.example/index.php?g=Admin&m=app&a=UniformList";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				UtilDialog.closeDialogProcess();		// 关闭等待框
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if(code==0){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						listModelNum.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectModelNum = jsonArray.getJSONObject(i);
							EntityModelNum modelNum = new EntityModelNum();
							modelNum.setName(jsonObjectModelNum.getString("uniformname"));
							// Every entry gets the current manual's model id; the response
							// supplies only the names.
							modelNum.setModelId(specification.getModelId());
							listModelNum.add(modelNum);
						}
						// The picker is anchored to llUser and receives the shared listModelNum.
						WinSelectGoodModel win = new WinSelectGoodModel(ActivityWantBuySpecificationDetail.this,listModelNum);// 弹出选择型号
						win.show(llUser);
					}else if(code==1){
						Toast.makeText(ActivityWantBuySpecificationDetail.this, "没有查询到数据！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is reported as a network failure, the same message the
					// error listener shows.
					Toast.makeText(ActivityWantBuySpecificationDetail.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} 
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				UtilDialog.closeDialogProcess();		// 关闭等待框
				Toast.makeText(ActivityWantBuySpecificationDetail.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
				}
			}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("term_id", ""+id);// 型号ID
				map =  ServiceApi.getSigAndParam(map);// 拼接参数
				return map;
			}
		}; 
		
		ServiceApi.queue.add(request);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the shared flag means the next opening of this screen hides the product
		// entrance unless another activity sets it to "1" again.
		ActivityFriendTrend.forward_entrance = null;
	}
}
