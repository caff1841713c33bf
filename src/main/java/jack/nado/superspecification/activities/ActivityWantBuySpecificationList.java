/*
 * Shows a phone model's instruction manuals in three swipeable pages (hottest, newest, most
 * useful), with the most-useful page split into a manuals list and a comments list. onCreate binds
 * views, then initDatas builds the pages and fires two POST requests through the shared Volley
 * queue in ServiceApi: one for the manual or comment list of the current tab, and one for the
 * style numbers used by the buy button. The field tab is the shared switch that decides which list
 * a request clears, which list its response fills and which adapter is redrawn. Following a model
 * is a separate request chain: attentStatusClick, then changeModelAttentStatus, then
 * IsNewRecommend, which saves the updated user into preferences.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.adapters.AdapterPageView;
import jack.nado.superspecification.entities.EntityComment;
import jack.nado.superspecification.entities.EntityModelNum;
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
import jack.nado.superspecification.views.WinSelectGoodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 想买的列表及说明书列表Activity类
 */

public class ActivityWantBuySpecificationList extends Activity{

	private ImageView ivBack;
	private TextView tvBuyNow;//立即购物
	private TextView tvHot,tvNew,tvUsefull;//标题栏（最热、最新、最有用）
	private ListView lvSpecificationHot,lvSpecificationNew,
			lvSpecificationUsefull,lvCommentUsefull;//说明书/好评列表
	private UtilCommonAdapter adapterSpecificationHot = null;//最热说明书列表适配器
	private List<EntitySpecification> listSpecificationHot = new ArrayList<EntitySpecification>();//最热说明书列表
	private UtilCommonAdapter adapterSpecificationNew = null;//最新说明书列表适配器
	private List<EntitySpecification> listSpecificationNew = new ArrayList<EntitySpecification>();//最新说明书列表
	private UtilCommonAdapter adapterSpecificationUsefull = null;//最有用说明书列表适配器
	private UtilCommonAdapter adapterCommentUsefull = null;//最有用评论列表适配器
	private List<EntitySpecification> listSpecificationUsefull = new ArrayList<EntitySpecification>();//最有用说明书列表
	private List<EntityComment> listCommentUsefull = new ArrayList<EntityComment>();//最有用评论列表
	
	private ViewPager mPager;//页面容器
	private List<View> listViews; // Tab页面列表
	private View viewPageHot,viewPageNew,viewPageUsefull;//最热、最新、最有用ViewPage
	private EditText etKeyword;
	private ImageView ivSearch;//搜索
	private ImageView ivCursor;//动画图片
	/**
	 * Left margin of the cursor inside one third of the screen width, so the cursor sits centred
	 * under each tab title.
	 */
	private int offset = 0;//动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * Page the cursor is resting on. onPageSelected reads it to choose where the slide animation
	 * starts, then overwrites it with the new page.
	 */
	private int currIndex = 0;// 当前页卡编号
	
	private TextView tvAttentStatus;//关注/已关注状态
	/**
	 * Filled from havebuy_type in each list response. attentStatusClick maps 0 or 1 to follow type
	 * 1 and maps 2 to follow type 2.
	 */
	private int modelType = 0;//机型类型
	/**
	 * Starts at 1 and is overwritten by every successful list response. While it stays 1,
	 * attentStatusClick sends no follow request.
	 */
	private int attentStatus = 1;//关注状态
	private long modelId = -1;//机型Id
	/**
	 * Read by the item click listener, by getListSpecification and by the response handler to pick
	 * the list to use. onPageSelected and the two sub-tab buttons on the most-useful page set it.
	 */
	private int tab = 1;//列表类型1最热，2最新，3最有用说明书，4最有用评论
	private TextView tvUsefullTab1,tvUsefullTab2;//最有用标题栏（最有用说明书、最有用评论）
	private OnItemClickListener specificationItemClickListener;//说明书点击事件
	
	/**
	 * Stays null until a style-number response returns code 0. The buy button uses null to mean
	 * "fetch again" rather than "show the picker".
	 */
	private List<EntityModelNum> listModelNum;//款号列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_buy_specification_list);
		initViews();//控件初始化
		initDatas();//数据初始化
		initEvents();//初始化事件响应
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_back);
		tvBuyNow = (TextView) findViewById(R.id.tv_activity_want_buy_specification_list_buy_now);
		tvHot = (TextView) findViewById(R.id.tv_activity_want_buy_specification_hot);
		tvNew = (TextView) findViewById(R.id.tv_activity_want_buy_specification_new);
		tvUsefull = (TextView) findViewById(R.id.tv_activity_want_buy_specification_usefull);
		etKeyword = (EditText) findViewById(R.id.et_activity_want_buy_specification_list_keyword);
		ivSearch = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_search);
		tvAttentStatus = (TextView) findViewById(R.id.tv_activity_want_buy_specification_list_status);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas(){
		// Writes process-wide static fields on ActivityMain that other screens can read. The long
		// modelId is narrowed to int for term_id.
		ActivityMain.sp_type = 1;
		// -1 is the default for a missing extra, so this check catches an intent that carried no
		// modelId.
		modelId = getIntent().getLongExtra("modelId", -1);
		if(modelId == -1){//如果没有获取到modelId，则结束当前Activity
			Toast.makeText(this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ActivityMain.term_id = (int) modelId;
		
		// The response or error handler of the first getListSpecification call closes this dialog.
		// getListModelNum is called with showMsg false and does not close it.
		UtilDialog.showDialogProcess(this);//显示进度对话框
		
		// Must exist before InitViewPager, because the page getters attach it to the three manual
		// lists. The comment list (tab 4) never gets it, which is why no tab-4 branch is needed.
		// position indexes the list that matches the current tab.
		specificationItemClickListener = new OnItemClickListener() {//说明书点击事件
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {//说明书item点击事件
				Intent intent = new Intent(ActivityWantBuySpecificationList.this,ActivityWantBuySpecificationDetail.class);
				if(tab == 1){
					intent.putExtra("id", listSpecificationHot.get(position).getId());//在最热列表点击的之后，获取说明书id
				}else if(tab == 2){
					intent.putExtra("id", listSpecificationNew.get(position).getId());//在最新列表点击的之后，获取说明书id
				}else if(tab == 3){
					intent.putExtra("id", listSpecificationUsefull.get(position).getId());//在最有用列表点击的之后，获取说明书id
				}
				startActivity(intent);
			}
		};

		// Must run before InitViewPager: MyOnPageChangeListener computes its one and two distances
		// from offset and bmpW when it is constructed there.
		InitImageView();// 动画图片初始化
		InitViewPager();// 初始化翻页视图
		getListSpecification();// 获取说明书列表
		// Loads the style numbers in the background without a dialog or toasts, so the buy button
		// can usually open the picker at once.
		getListModelNum(modelId, false);// 获取款号列表（非点击获取）
	}
	
	/**
	 * 初始化事件响应
	 */
	private void initEvents(){
		tvAttentStatus.setOnClickListener(new OnClickListener() {//关注按钮事件
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWantBuySpecificationList.this, ActivityWantPush.class);//启动想买设置Activity
				startActivity(intent);
			}
		});
		
		ivBack.setOnClickListener(new OnClickListener() {//返回按钮点击事件
			
			@Override
			public void onClick(View v) {//当按下时，
				finish();//结束当前Activity，销毁自己。
			}
		});
		
		tvBuyNow.setOnClickListener(new OnClickListener() {//立即购买事件
			
			@Override
			public void onClick(View v) {
				// listModelNum is still null if the first load failed or returned no data. This
				// retry passes true, so its handlers close the dialog and show error toasts.
				if(listModelNum == null){//如果款号列表为空，则显示进度对话框并重新获取款号列表
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationList.this);
					getListModelNum(modelId, true);
				}else{//如果款号列表不为空，则显示款号选择框
					WinSelectGoodModel win = new WinSelectGoodModel(ActivityWantBuySpecificationList.this, listModelNum);
					win.show(tvBuyNow);
				}
			}
		});
		
		ivSearch.setOnClickListener(new OnClickListener() {//搜索事件
			
			@Override
			public void onClick(View v) {
				// An empty keyword is rejected. Otherwise only the current tab's list is
				// refetched, filtered by the keyword.
				if(etKeyword.getText().length() <= 0){//如果关键字为空，
					Toast.makeText(ActivityWantBuySpecificationList.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				}else{//如果关键字不为空，则获取说明书列表
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationList.this);
					getListSpecification();
					// Clearing the box right away is harmless: getListSpecification has already
					// copied the keyword into a final local that getParams reads later.
					etKeyword.setText("");
				}
			}
		});
		
		// Title taps only move the pager. The tab switch, colours, cursor animation and lazy
		// loading all happen in MyOnPageChangeListener.onPageSelected.
		tvHot.setOnClickListener(new TabClickListener(0));
		tvNew.setOnClickListener(new TabClickListener(1));
		tvUsefull.setOnClickListener(new TabClickListener(2));
		
		/*****SDK测试*****/
		AlibabaSDK.turnOnDebug();
        // Initialises the SDK asynchronously each time the screen is created, with debug output
        // turned on first. It only reports success or failure in a toast.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {

            @Override
            public void onSuccess() {
            	Toast.makeText(ActivityWantBuySpecificationList.this, "初始化成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String message) {
            	Toast.makeText(ActivityWantBuySpecificationList.this, "初始化异常", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * 显示最热说明书列表
	 */
	private void showListViewSpecificationHot(){
		// Creates the adapter on the first call and binds it to the list. Later calls pass the
		// same list object to onDataChange, which redraws after getListSpecification has refilled
		// it.
		if(adapterSpecificationHot == null){
			adapterSpecificationHot = new UtilCommonAdapter<EntitySpecification>(ActivityWantBuySpecificationList.this, listSpecificationHot, R.layout.adapter_specification) {
				
				@Override
				public void convert(UtilViewHolder holder, EntitySpecification specification) {
					holder.setText(R.id.tv_adapter_specification_title, specification.getTitle());
					holder.setText(R.id.tv_adapter_specification_comment_count, specification.getCommentCount() + "评论");
					holder.setText(R.id.tv_adapter_specification_create_time, specification.getCreateTime());
					String name;
					// Publishers with an empty nickname are shown by phone number instead. For
					// example, name "" and phone "138…" displays the phone.
					if("".equals(specification.getPublisher().getName())){
						name = specification.getPublisher().getPhone();
					}else{
						name = specification.getPublisher().getName();
					}
					NetworkImageView niv_img = (NetworkImageView) holder.getView(R.id.iv_sp_avatar);
					niv_img.setDefaultImageResId(R.drawable.user_default_image);
					niv_img.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					holder.setText(R.id.tv_adapter_specification_publisher_name, name);
					//复用的行先清空三张图，不留下上一项的图片
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
					// Only the first three URLs have image slots, so a manual with five pictures
					// shows three. One with one picture leaves slots two and three cleared by the
					// lines above.
					for (int i = 0; i < specification.getListImageUrl().size(); i++) {
						if(i == 0){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
							imageView.setImageUrl(specification.getListImageUrl().get(0), ServiceApi.imageLoader);
						}else if(i == 1){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
							imageView.setImageUrl(specification.getListImageUrl().get(1), ServiceApi.imageLoader);
						}else if(i == 2){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
							imageView.setImageUrl(specification.getListImageUrl().get(2), ServiceApi.imageLoader);
						}
					}
				}
			};
			lvSpecificationHot.setAdapter(adapterSpecificationHot);
		}else{
			// Same refresh path as the hot list, for the newest page's list.
			adapterSpecificationHot.onDataChange(listSpecificationHot);
		}
	}
	
	/**
	 * 显示最新说明书列表
	 */
	private void showListViewSpecificationNew(){
		if(adapterSpecificationNew == null){
			adapterSpecificationNew = new UtilCommonAdapter<EntitySpecification>(ActivityWantBuySpecificationList.this, listSpecificationNew, R.layout.adapter_specification) {
				
				@Override
				public void convert(UtilViewHolder holder, EntitySpecification specification) {
					holder.setText(R.id.tv_adapter_specification_title, specification.getTitle());
					holder.setText(R.id.tv_adapter_specification_comment_count, specification.getCommentCount() + "评论");
					holder.setText(R.id.tv_adapter_specification_create_time, specification.getCreateTime());
					String name;
					if("".equals(specification.getPublisher().getName())){
						name = specification.getPublisher().getPhone();
					}else{
						name = specification.getPublisher().getName();
					}
					NetworkImageView niv_img = (NetworkImageView) holder.getView(R.id.iv_sp_avatar);
					niv_img.setDefaultImageResId(R.drawable.user_default_image);
					niv_img.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					holder.setText(R.id.tv_adapter_specification_publisher_name, name);
					//复用的行先清空三张图，不留下上一项的图片
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
					for (int i = 0; i < specification.getListImageUrl().size(); i++) {
						if(i == 0){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
							imageView.setImageUrl(specification.getListImageUrl().get(0), ServiceApi.imageLoader);
						}else if(i == 1){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
							imageView.setImageUrl(specification.getListImageUrl().get(1), ServiceApi.imageLoader);
						}else if(i == 2){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
							imageView.setImageUrl(specification.getListImageUrl().get(2), ServiceApi.imageLoader);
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
	 * 显示最有用说明书列表
	 */
	private void showListViewSpecificationUsefull(){
		if(adapterSpecificationUsefull == null){
			adapterSpecificationUsefull = new UtilCommonAdapter<EntitySpecification>(ActivityWantBuySpecificationList.this, listSpecificationUsefull, R.layout.adapter_specification) {
				
				@Override
				public void convert(UtilViewHolder holder, EntitySpecification specification) {
					holder.setText(R.id.tv_adapter_specification_title, specification.getTitle());
					holder.setText(R.id.tv_adapter_specification_comment_count, specification.getCommentCount() + "评论");
					holder.setText(R.id.tv_adapter_specification_create_time, specification.getCreateTime());
					String name;
					if("".equals(specification.getPublisher().getName())){
						name = specification.getPublisher().getPhone();
					}else{
						name = specification.getPublisher().getName();
					}
					NetworkImageView niv_img = (NetworkImageView) holder.getView(R.id.iv_sp_avatar);
					niv_img.setDefaultImageResId(R.drawable.user_default_image);
					niv_img.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					holder.setText(R.id.tv_adapter_specification_publisher_name, name);
					//复用的行先清空三张图，不留下上一项的图片
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
					((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
					for (int i = 0; i < specification.getListImageUrl().size(); i++) {
						if(i == 0){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
							imageView.setImageUrl(specification.getListImageUrl().get(0), ServiceApi.imageLoader);
						}else if(i == 1){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
							imageView.setImageUrl(specification.getListImageUrl().get(1), ServiceApi.imageLoader);
						}else if(i == 2){
							NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
							imageView.setImageUrl(specification.getListImageUrl().get(2), ServiceApi.imageLoader);
						}
					}
				}
			};
			lvSpecificationUsefull.setAdapter(adapterSpecificationUsefull);
		}else{
			// Same refresh path as the hot list, for the most-useful manuals list.
			adapterSpecificationUsefull.onDataChange(listSpecificationUsefull);
		}
	}
	
	/**
	 * Adapter for the most-useful comments list (tab 4). Each row shows the comment text, the
	 * commenter's name and avatar, and the title and one picture of the manual being commented on.
	 */
	private void showListViewCommentUsefull(){
		if(adapterCommentUsefull == null){
			adapterCommentUsefull = new UtilCommonAdapter<EntityComment>(ActivityWantBuySpecificationList.this, listCommentUsefull, R.layout.adapter_usefull_comment) {

				@Override
				public void convert(UtilViewHolder holder, EntityComment item) {
					holder.setText(R.id.tv_commentcontent, item.getContent());
					holder.setText(R.id.tv_pubName, item.getPublisher().getName());
					NetworkImageView iv_pubImg = (NetworkImageView) holder.getView(R.id.iv_pubImg);
					iv_pubImg.setDefaultImageResId(R.drawable.user_default_image);
					iv_pubImg.setImageUrl(item.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					holder.setText(R.id.tv_spTitle, item.getSpTitle());
					NetworkImageView iv_spImg = (NetworkImageView) holder.getView(R.id.iv_spImg);
					iv_spImg.setDefaultImageResId(R.drawable.user_default_image);
					// getspImg holds the raw pics string from the comment JSON, which is passed
					// straight to the image loader as a URL.
					iv_spImg.setImageUrl(item.getspImg(), ServiceApi.imageLoader);
				}
			};
			lvCommentUsefull.setAdapter(adapterCommentUsefull);
		}else{
			adapterCommentUsefull.onDataChange(listCommentUsefull);
		}
	}
	
	/**
	 * Holds the page index of a title tab: 0 hot, 1 new, 2 most useful.
	 */
	class TabClickListener implements OnClickListener{
		
		private int index = 0;
		
		public TabClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
		
	}
	
	/**
	 * 初始化翻页视图
	 */
	private void InitViewPager() {
		// The order of listViews fixes the page indexes that TabClickListener and onPageSelected
		// rely on.
		mPager = (ViewPager) findViewById(R.id.vp_activity_want_buy_specification_list);
		listViews = new ArrayList<View>();
		listViews.add(getViewPageHot());
		listViews.add(getViewPageNew());
		listViews.add(getViewPageUsefull());
		// Page 0 is current from the start. onPageSelected is not called for it, so tab keeps its
		// initial value 1 and the first fetch fills the hot list.
		mPager.setAdapter(new AdapterPageView(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化最热说明书翻页视图
	 */
	private View getViewPageHot(){
		// Inflates the page once and caches it, so a repeated call returns the same view and list.
		// The adapter is bound here while the list is still empty.
		if(viewPageHot == null){
			viewPageHot = getLayoutInflater().inflate(R.layout.layout_specification_hot, null);
			lvSpecificationHot = (ListView) viewPageHot.findViewById(R.id.lv_layout_specification_hot);
			lvSpecificationHot.setOnItemClickListener(specificationItemClickListener);
			showListViewSpecificationHot();
		}
		return viewPageHot;
	}
	
	/**
	 * 初始化最新说明书翻页视图
	 */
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
	 * 初始化最有用说明书/评论翻页视图
	 */
	private View getViewPageUsefull(){
		if(viewPageUsefull == null){
			viewPageUsefull = getLayoutInflater().inflate(R.layout.layout_specification_usefull, null);
			lvSpecificationUsefull = (ListView) viewPageUsefull.findViewById(R.id.lv_layout_specification_usefull_tab_1);
			lvSpecificationUsefull.setOnItemClickListener(specificationItemClickListener);
			lvCommentUsefull = (ListView) viewPageUsefull.findViewById(R.id.lv_layout_specification_usefull_tab_2);
			tvUsefullTab1 = (TextView)viewPageUsefull.findViewById(R.id.tv_layout_specification_usefull_tab_1);
			tvUsefullTab1.setOnClickListener(new OnClickListener() {//最有用说明书点击事件
				
				@Override
				public void onClick(View v) {
					// Switching sub-tabs only sets tab, swaps the highlight and toggles
					// visibility. It refetches only when the target list is empty, and shows no
					// progress dialog for that fetch.
					tab = 3;
					tvUsefullTab1.setTextColor(getResources().getColor(R.color.text_orange));
					tvUsefullTab1.setBackgroundResource(R.drawable.corners_0_bg_orange);
					tvUsefullTab2.setTextColor(getResources().getColor(R.color.text_gray_1));
					tvUsefullTab2.setBackgroundResource(R.drawable.corners_0_bg_gray);
					lvSpecificationUsefull.setVisibility(View.VISIBLE);
					lvCommentUsefull.setVisibility(View.GONE);
					
					if(listSpecificationUsefull.size() == 0){//列表为空时获取数据
						getListSpecification();
					}
				}
			});
			tvUsefullTab2 = (TextView)viewPageUsefull.findViewById(R.id.tv_layout_specification_usefull_tab_2);
			tvUsefullTab2.setOnClickListener(new OnClickListener() {//最有用评论点击事件
				
				@Override
				public void onClick(View v) {
					// Mirror of the manuals sub-tab: tab 4 makes getListSpecification parse
					// commentlist and redraw the comment adapter.
					tab = 4;
					tvUsefullTab1.setTextColor(getResources().getColor(R.color.text_gray_1));
					tvUsefullTab1.setBackgroundResource(R.drawable.corners_0_bg_gray);
					tvUsefullTab2.setTextColor(getResources().getColor(R.color.text_orange));
					tvUsefullTab2.setBackgroundResource(R.drawable.corners_0_bg_orange);
					lvSpecificationUsefull.setVisibility(View.GONE);
					lvCommentUsefull.setVisibility(View.VISIBLE);

					if(listCommentUsefull.size() == 0){//列表为空时获取数据
						getListSpecification();
					}
				}
			});
		}
		return viewPageUsefull;
	}

	/**
	 * 初始化动画图片
	 */
	private void InitImageView() {
		ivCursor = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_cursor);
		// Decodes the cursor bitmap only to read its pixel width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in a third of the screen. Example: width 1080 and bmpW 60 gives (360
		// − 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头页卡切换监听
	 *
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Distance from the cursor at page 0 to page 1. With offset 150 and bmpW 60 this is 150·2
		 * + 60 = 360, one third of a 1080 screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		/**
		 * Page 0 to page 2 distance. Continuing the example, 720.
		 */
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case sets tab, highlights its title and starts the cursor from the x position
			// of the previous page (currIndex). It then fetches only if that page's list is still
			// empty, so revisiting a loaded page does not reload it.
			switch (position) {
			case 0:
				tab = 1;
				tvHot.setTextColor(getResources().getColor(R.color.text_orange));
				tvNew.setTextColor(getResources().getColor(R.color.text_gray_1));
				tvUsefull.setTextColor(getResources().getColor(R.color.text_gray_1));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				if(listSpecificationHot.size() == 0){//列表为空时获取数据
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationList.this);
					getListSpecification();
				}
				break;
			case 1:
				tab = 2;
				tvNew.setTextColor(getResources().getColor(R.color.text_orange));
				tvHot.setTextColor(getResources().getColor(R.color.text_gray_1));
				tvUsefull.setTextColor(getResources().getColor(R.color.text_gray_1));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				if(listSpecificationNew.size() == 0){//列表为空时获取数据
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationList.this);
					getListSpecification();
				}
				break;
			case 2:
				tab = 3;
				tvUsefull.setTextColor(getResources().getColor(R.color.text_orange));
				tvNew.setTextColor(getResources().getColor(R.color.text_gray_1));
				tvHot.setTextColor(getResources().getColor(R.color.text_gray_1));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				// A user who is not logged in is sent to the login screen, but the fetch below
				// still runs with an empty customer_id.
				if(FragmentUser.user == null){//如果用户没有登录，则需登录才能看最有用
					UtilMethord.startActivity(ActivityWantBuySpecificationList.this, ActivityLogin.class);
				}
				
				if(listSpecificationUsefull.size() == 0){//列表为空时获取数据
					UtilDialog.showDialogProcess(ActivityWantBuySpecificationList.this);
					getListSpecification();
				}
				
				break;
			}
			// Updated before the animation starts, so the next selection measures its start point
			// from this page.
			currIndex = position;
			// Fill-after keeps the cursor at the animation's end point. Without it the cursor
			// would snap back to its matrix position at offset.
			animation.setFillAfter(true);// True:图片停在动画结束位置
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
	 * 获取说明书列表
	 */
	private void getListSpecification(){
		// This local shadows the field, so the anonymous listener and getParams below see the tab
		// at request time. A reply that arrives after the user switches pages still fills the list
		// it was requested for.
		final int tab = this.tab;//应答按发出请求时的标签存放，切换标签不会放错列表
		// The target list is cleared before the request goes out. While it is pending the list is
		// empty, which is also what the lazy-load checks test.
		if(tab == 1){
			listSpecificationHot.clear();
		}else if(tab == 2){
			listSpecificationNew.clear();
		}else if(tab == 3){
			listSpecificationUsefull.clear();
		}else if(tab == 4){
			listCommentUsefull.clear();
		}
		final String keyword = etKeyword.getText().toString();//请求发出前记录关键字
		
		StringRequest request = new StringRequest(Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=ManualList", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				UtilLog.d("----->", "getListSpecification", response);
				UtilDialog.closeDialogProcess();//取消进度对话框
				try {
					// The response is expected to carry code, plus a data object holding
					// havebuy_type, status and either commentlist or manuallist. A missing key
					// throws JSONException, and the handler then only prints the stack trace.
					JSONObject jsonObject = new JSONObject(response);//创建返回的json字符串
					int code = jsonObject.getInt("code");//获取错误代码
					if(code == 0){//0表示请求成功，
						
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");//获取json文件类data
						modelType = jsonObjectData.getInt("havebuy_type");//机型类型
						attentStatus = jsonObjectData.getInt("status");//关注状态
						// Only the status value 1 changes the button, to the followed text in
						// grey. Other values leave its text as it is.
						if(attentStatus == 1){
							tvAttentStatus.setText("已关注");
							tvAttentStatus.setTextColor(getResources().getColor(R.color.text_gray_1));
						}
						// Tab 4 parses comment objects. Every other tab parses manuals, and the
						// tab value decides which of the three manual lists receives them.
						if(tab == 4){//最有用评论列表
							JSONArray jsonArrayComment = jsonObjectData.getJSONArray("commentlist");//获取json文件试commentlist
							
							for (int j = 0; j < jsonArrayComment.length(); j++) {
								EntityComment comment = new EntityComment();
								JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(j);
								comment.setContent(jsonObjectComment.getString("content"));
								EntityUser commentUser = new EntityUser();
								commentUser.setName(jsonObjectComment.getString("nicename"));
								commentUser.setImageUrl(jsonObjectComment.getString("avatar"));
								comment.setPublisher(commentUser);
								comment.setspImg(jsonObjectComment.getString("pics"));
								comment.setSpTitle(jsonObjectComment.getString("title"));
								listCommentUsefull.add(comment);
							}
							
						}else{//说明书列表（最热、最新、最有用）
							JSONArray jsonArraySpecification = jsonObjectData.getJSONArray("manuallist");//获取json文件试manuallist
							
							for (int i = 0; i < jsonArraySpecification.length(); i++) {
								EntitySpecification specification = new EntitySpecification();//创建说明书实体类
								JSONObject jsonObjectSpecification = jsonArraySpecification.getJSONObject(i);
								specification.setId(jsonObjectSpecification.getLong("id"));//说明书id
								specification.setTitle(jsonObjectSpecification.getString("title"));//说明书标题
								specification.setCommentCount(jsonObjectSpecification.getInt("comments"));//说明书的评论数
								specification.setCreateTime(jsonObjectSpecification.getString("create_time"));//说明书的创建时间
								List<String> listImageUrl = new ArrayList<String>();//说明书列表图片存储字符串list
								// Each manual's pics is an array of objects. Only their imgurl
								// strings are kept, in order, so the adapter can show the first
								// three.
								JSONArray jsonArrayImage = jsonObjectSpecification.getJSONArray("pics");//获取json文件pics
								for (int j = 0; j < jsonArrayImage.length(); j++) {
									JSONObject jsonObjectImage = jsonArrayImage.getJSONObject(j);
									listImageUrl.add(jsonObjectImage.getString("imgurl"));//存储获取的图片url
								}
								specification.setListImageUrl(listImageUrl);
								EntityUser publisher = new EntityUser();//创建用户实体类
								publisher.setId(jsonObjectSpecification.getLong("customer_id"));//用户id
								publisher.setName(jsonObjectSpecification.getString("nicename"));//用户姓名
								publisher.setPhone(jsonObjectSpecification.getString("phone"));//用户手机号
								publisher.setImageUrl(jsonObjectSpecification.getString("avatar"));//用户头像地址
								specification.setPublisher(publisher);
								if(tab == 1){//最热列表
									listSpecificationHot.add(specification);
								}else if(tab == 2){//最新
									listSpecificationNew.add(specification);
								}else if(tab == 3) {//最有用
									listSpecificationUsefull.add(specification);
								}
							}
						}
						
						// Redraws only the adapter of the tab the request was made for, matching
						// the list filled above.
						if(tab == 1){//最热
							showListViewSpecificationHot();
						}else if(tab == 2){//最新
							showListViewSpecificationNew();
						}else if(tab == 3){//最有用
							showListViewSpecificationUsefull();
						}else if(tab == 4){//最有用好评
							showListViewCommentUsefull();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilDialog.closeDialogProcess();//取消进度对话框
				UtilLog.d("");
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// term_id is read from the field when Volley builds the body. tab and keyword come
				// from the locals captured at call time.
				map.put("term_id", modelId + "");
				map.put("type", tab + "");
				// Anonymous users send an empty customer_id instead of leaving the key out.
				String userId = "";
				if(FragmentUser.user != null){
					userId = FragmentUser.user.getId() + "";
				}
				map.put("customer_id", userId);
				map.put("keyword", keyword);
				
				// The parameter map is passed through ServiceApi.getSigAndParam, and its result is
				// what gets posted.
				return ServiceApi.getSigAndParam(map);
			}
		};
		
		// Volley runs the request off the main thread and delivers onResponse or onErrorResponse
		// back on it, which is why the handlers can touch views directly.
		ServiceApi.queue.add(request);//volley加入队列中
	}
	
	/**
	 * 获取款号列表
	 * @param goodId
	 * @param showMsg
	 */
	private void getListModelNum(long goodId, final boolean showMsg){
		// showMsg separates the silent background load at start-up (false) from a retry after a
		// buy-button tap (true). Only the retry opened a dialog, so only it closes one and shows
		// toasts.
		StringRequest request = new StringRequest(Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=UniformList", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(showMsg){
					UtilDialog.closeDialogProcess();
				}
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if(code == 0){
						// A new list is built only for code 0. Each entry takes its name from
						// uniformname and reuses this screen's modelId, not the goodId argument.
						listModelNum = new ArrayList<EntityModelNum>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i = 0;i < jsonArray.length(); i++){
							JSONObject jsonObjectModelNum = jsonArray.getJSONObject(i);
							EntityModelNum modelNum = new EntityModelNum();
							modelNum.setName(jsonObjectModelNum.getString("uniformname"));
							modelNum.setModelId(modelId);
							listModelNum.add(modelNum);
						}
					}else if(code == 1){
						if(showMsg){
							Toast.makeText(ActivityWantBuySpecificationList.this, "没有查询到数据！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					if(showMsg){
						Toast.makeText(ActivityWantBuySpecificationList.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(showMsg){
					UtilDialog.closeDialogProcess();
					Toast.makeText(ActivityWantBuySpecificationList.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("term_id", goodId + "");
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * 关注状态点击事件
	 * @param view
	 */
	public void attentStatusClick(View view){
		// Users who are not logged in go to the login screen. For others the dialog opens before
		// the follow request, whose handlers close it.
		if(FragmentUser.user == null){
			UtilMethord.startActivity(this, ActivityLogin.class);
		}else{
			UtilDialog.showDialogProcess(this);
			// A follow request is sent only while attentStatus is 0. The requested status is
			// always 1, and modelType chooses type 1 (for 0 or 1) or type 2 (for 2).
			if(attentStatus == 0){//未关注时
				if(modelType == 0 || modelType == 1){
					changeModelAttentStatus(modelId, FragmentUser.user.getId(), 1, 1);//修改关注状态
				}else if(modelType == 2){
					changeModelAttentStatus(modelId, FragmentUser.user.getId(), 1, 2);//修改关注状态
				}
				
			}else if(attentStatus == 1){
			}
		}
	}
	
	private void IsNewRecommend(){
		// Runs after a successful follow, when FragmentUser.user is known to be set because
		// attentStatusClick checked it. getParams and onResponse both dereference it.
		StringRequest request = new StringRequest(Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=IsNewRecommend", new Listener<String>() {

			@Override
			public void onResponse(String response) {			
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if(code == 0){
						JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
						// An empty recom_keyword from the server changes nothing. A non-empty one
						// that differs from the stored value raises ActivityMain.isHaveNew before
						// the stored value is replaced.
						if(!jsonObjectdata.getString("recom_keyword").equals("")){
							if(!FragmentUser.user.getRecom_keyword().equals(jsonObjectdata.getString("recom_keyword"))){
								ActivityMain.isHaveNew = true;
							}
							FragmentUser.user.setRecom_keyword(jsonObjectdata.getString("recom_keyword"));
							// The user object is serialised to a Base64 string and stored in
							// shared preferences under "user", so the new keyword is kept on disk.
							String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
							UtilSP.put(getApplicationContext(), "user", userBase64);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customer_id", FragmentUser.user.getId() + "");
				map.put("recom_keyword", FragmentUser.user.getRecom_keyword());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * 更改关注状态
	 * @param modelId 型号id
	 * @param userId 用户id
	 * @param status 关注状态
	 * @param type 机型类型
	 */
	private void changeModelAttentStatus(final long modelId, final long userId, final int status, final int type){
		// The parameters are final so getParams, which Volley calls later, reads the values this
		// call was made with. They shadow the modelId field.
		StringRequest request = new StringRequest(Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=FollowModel", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonObject = new JSONObject(response);//json文件加载该返回的字符串
					int code = jsonObject.getInt("code");//获取错误代码
					if(code == 0){ //返回代码为0时
						Toast.makeText(ActivityWantBuySpecificationList.this, "已关注", Toast.LENGTH_SHORT).show();//出现提示框
						// On code 0 the state and label switch to followed, but the text colour is
						// left unchanged. Other codes close the dialog silently.
						attentStatus = 1;//关注状态
						tvAttentStatus.setText("已关注");
						// Chains the recommendation check so that a follow which changes the
						// user's recommendation keyword is saved and flagged.
						IsNewRecommend();
					}
				} catch (JSONException e) {//捕获错误
					e.printStackTrace();//显示错误信息
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityWantBuySpecificationList.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("term_id", modelId + "");
				map.put("customer_id", userId + "");
				map.put("status", status + "");
				map.put("type", type + "");
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
}
