/*
 * Shows one specification in full: it reads an id from the launching intent, posts it to the
 * server, parses the JSON reply into the static specification entity, and then fills the header,
 * pictures, comment list and complaint list from that entity. Buttons on the page post like,
 * complaint, collect and per-comment like or useful actions. Each success handler patches the
 * visible counts and icons in place instead of reloading the page. The fields commentType,
 * complainType and have_comment_status carry the user's current stance from the first load to
 * later taps. The count text views double as the stored counts, which later handlers parse and
 * rewrite.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
 * Volley delivers every response and error listener below on the main thread, so those handlers
 * change views directly without posting back to the UI thread.
 */
public class ActivityAlreadyBuySpecificationDetail extends Activity
{
	private ImageView ivBack;//返回
	private ImageView ivMore;//更多
	private NetworkImageView ivPublisherHeadImage;//发布者头像
	private TextView tvPublisherName;//发布者名字
	private TextView tvTitle;//用户标题
	private TextView tvCreateTime;//发布时间
	private TextView tvContent;//发布内容
	private TextViewDrawableCenter tvUsefull;//收藏
	private TextViewDrawableCenter tvReport;//举报
	private TextViewDrawableCenter tvComment;//我要评论
	private ListViewForScrollView lvComment;//评论列表
	private ListViewForScrollView lvComplain;//吐槽列表
	private LinearLayout llContent;//内容布局
	private LinearLayout llUser;//用户布局
	private LinearLayout llComment;//评论包裹布局
	private LinearLayout llComplain;//吐槽布局
	/**
	 * Its text is the live like count: Attitude and onActivityResult parse it with Integer.valueOf
	 * and write back the changed value, so it must always hold a plain integer, which
	 * initDatasToViews ensures by writing the server's count first.
	 */
	private TextView tvZanCount;//赞的数量
	/**
	 * Holds the live complaint count as text, read and rewritten the same way as tvZanCount, so it
	 * too must only ever contain a plain integer.
	 */
	private TextView tvUnZanCount;//吐槽的数量，不赞的数量
	
	/**
	 * Built once by showListViewComment and then only handed the current comment list;
	 * CommentAttitude also passes the updated list to it after a successful row action.
	 */
	private UtilCommonAdapter adapterComment;
	private UtilCommonAdapter adapterComplain;
	
	//弹出菜单
	private PopupWindow winMore;//更多
	/**
	 * Non-null means the complaint menu is open; getWinUnzan uses that to toggle it, and every
	 * close path here sets the field back to null so the next tap builds a fresh popup.
	 */
	private PopupWindow winUnzan;//吐槽
	
	private List<EntityComment> listZanComment=new ArrayList<>();
	private List<EntityComment> listUnZanComment=new ArrayList<>();
	/**
	 * Copied from like_status after each load, set to 1 by a successful like and reset to 0 when a
	 * complaint replaces it; the like button only sends a request while this is not 1.
	 */
	private int commentType=0;//用户评论类型,1表示赞，0表示取消赞
	/**
	 * Copied from unlike_status after each load and set to 1 by a successful complaint or a
	 * returned complaint comment; the complaint menu only opens while this is not 1.
	 */
	private int complainType=0;//用户吐槽类型，1表示吐槽，0表示取消吐槽
	/**
	 * Copied from have_comment_status in the detail reply; while it equals 1, the comment, like
	 * and complaint buttons do nothing.
	 */
	private int have_comment_status=0;

	
	/**
	 * Refilled from each model-number reply and passed whole to the selection window.
	 */
	private List<EntityModelNum> listModelNum=new ArrayList<>();
	/**
	 * Read from is_full in the detail reply; initDatasToViews hides the forward button when it is
	 * 0 and otherwise leaves the layout's visibility unchanged.
	 */
	private int is_full=0;//为0时隐藏转发按钮
	/**
	 * Request code for the complaint-comment screen; onActivityResult acts only on this code
	 * combined with RESULT_OK.
	 */
	private final int to_otheradvice=1001;
	private TextView tv_forward;//转发按钮
	
	/**
	 * Static, so every instance of this activity shares one entity that outlives any single
	 * screen; each detail load overwrites its fields, and the request builders below read the id
	 * and model id from it rather than from the intent.
	 */
	public static EntitySpecification specification=new EntitySpecification();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_buy_specification_detail);
		// Views are bound before initDatas starts the request, so the response handler always
		// finds them ready; listeners are attached last.
		initViews();
		initDatas();
		initEvents();
	}

	private void initViews()
	{
		ivBack=(ImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_back);
		ivMore=(ImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_more);
		llUser=(LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_user);
		tvUsefull=(TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_usefull);
		tvComment=(TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_comment);
		ivPublisherHeadImage=(NetworkImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_publisher_head_image);
		tvPublisherName=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_publisher_name);
		tvReport=(TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_report);
		tvTitle=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_title);
		tvCreateTime=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_create_time);
		tvContent=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_content);
		llContent=(LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_content);
		lvComment=(ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_specification_detail_comment);
		lvComplain=(ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_specification_detail_complain);
		llComment=(LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_comment);
		llComplain=(LinearLayout) findViewById(R.id.ll_activity_want_buy_specification_detail_complain);
		tvZanCount=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_zan_count);
		tvUnZanCount=(TextView) findViewById(R.id.tv_activity_want_buy_specification_detail_unzan_count);
		tv_forward=(TextView) findViewById(R.id.tv_forward);
	}
	
	private void initDatas()
	{
		Intent intent=getIntent();
		// A missing extra falls back to -1, which is treated as "no id" just below.
		specification.setId(intent.getLongExtra("specificationId",-1));
		if (specification.getId()==-1)
		{
			Toast.makeText(this,"获取数据失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
			// Finishing here does not stop onCreate, so initEvents still runs, but no request is
			// sent and the activity closes.
			this.finish();
		}else 
		{
			// The progress dialog is closed by both the success and the error listener of
			// getSpecificationData.
			UtilDialog.showDialogProcess(this);
			getSpecificationData(specification.getId());
		}
	}
	
	private void initEvents()
	{	
		
		tvComment.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{	
				// Guests and users whose have_comment_status is 1 get no response from this
				// button.
				if (have_comment_status!=1 && FragmentUser.user!=null)
				{
					Intent intent=getIntent();
					Intent intentComment=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivitySpecificationComment.class);
					// Forwards the launching intent's extra rather than specification.getId(), so
					// the comment screen receives the same id, or -1 if it was absent.
					intentComment.putExtra("specificationId",intent.getLongExtra("specificationId", -1));
					ActivityAlreadyBuySpecificationDetail.this.startActivity(intentComment);
				}
				
			}
		});
		ivBack.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ActivityAlreadyBuySpecificationDetail.this.finish();
			}
		});
		ivMore.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				getWinMore();
			}
		});
		llUser.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivityUserHomePage.class);
				// The publisher id is sent as a string extra built by concatenation.
				intent.putExtra("customer_id",specification.getPublisher().getId()+"");
				startActivity(intent);
			}
		});
		
		tvReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FragmentUser.user==null)
				{
					UtilMethord.startActivity(ActivityAlreadyBuySpecificationDetail.this,ActivityLogin.class);
				}else
				{
					// report_status from the last load decides this branch; once it is 1 the user
					// only sees a toast and no report screen opens.
					if (specification.getIsReport()==1)
					{
						Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"您已经举报过一次了！",Toast.LENGTH_SHORT).show();
					}else 
					{
						Intent intent=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivityWantBuyReport.class);
						intent.putExtra("reportfrom", "2");
						ActivityAlreadyBuySpecificationDetail.this.startActivity(intent);
					}
				}
			}
		});
		tvUsefull.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (FragmentUser.user==null)
				{
					UtilMethord.startActivity(ActivityAlreadyBuySpecificationDetail.this,ActivityLogin.class);
				}else
				{
					UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationDetail.this);
					// Sends the opposite of the current collection state, 0 becoming 1 and 1
					// becoming 0; setUsefull's success handler then stores the new state and swaps
					// the icon.
					if (specification.getIsUsefull()==0)//收藏
					{
						setUsefull(FragmentUser.user.getId(),specification.getId(),1);						
					}else if (specification.getIsUsefull()==1)
					{
						setUsefull(FragmentUser.user.getId(),specification.getId(),0);
					}
				}
			}
		});
		tvZanCount.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (FragmentUser.user==null)
				{
					UtilMethord.startActivity(ActivityAlreadyBuySpecificationDetail.this,ActivityLogin.class);
				}else if ( have_comment_status!=1&& commentType!=1)
				{
					// A like is sent as type 1, status 1 and an empty unlike type; it is skipped
					// when the user already likes the entry or has commented on it.
					Attitude(1, 1, "");//type为1表示赞
					
				}
			}
		});
		tvUnZanCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guests are sent to login; otherwise the complaint menu opens only while no
				// complaint is recorded and the user has not commented.
				if (FragmentUser.user==null)
				{
					UtilMethord.startActivity(ActivityAlreadyBuySpecificationDetail.this,ActivityLogin.class);
				}else if ( have_comment_status!=1&& complainType!=1)
				{getWinUnzan();}
			}
		});
		tv_forward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the comment button, this copies the specification id from the launching
				// intent, with -1 if it was missing.
				Intent intent=getIntent();
				Intent intent_forward=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivitySpecificationForward.class);
				intent_forward.putExtra("specificationId",intent.getLongExtra("specificationId", -1));
				ActivityAlreadyBuySpecificationDetail.this.startActivity(intent_forward);
			}
		});
	
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into specification.getListComment(), the same list the
				// adapter was built from, so the two must stay the same list in the same order.
				Intent intent_che = new Intent(ActivityAlreadyBuySpecificationDetail.this, ActivityCommentDetail.class);
				// Each extra is built by string concatenation, so a null field arrives at the
				// detail screen as the text "null" rather than as a missing extra.
				intent_che.putExtra("comment_id", "" + specification.getListComment().get(position).getId());
				intent_che.putExtra("avatar", "" + specification.getListComment().get(position).getPublisher().getImageUrl());
				intent_che.putExtra("nicename", "" + specification.getListComment().get(position).getPublisher().getName());
				intent_che.putExtra("content", "" + specification.getListComment().get(position).getContent());
				// Passes the first picture URL, or an empty string when the specification has no
				// pictures.
				intent_che.putExtra("sp_img", specification.getListImageUrl().isEmpty() ? "" : specification.getListImageUrl().get(0));
				intent_che.putExtra("sp_title", "" + specification.getTitle());
				intent_che.putExtra("sp_id", "" + specification.getId());
				intent_che.putExtra("term_id", "" + specification.getModelId());
				startActivity(intent_che);
			}
		});
	}
	
	/**
	 * Posts a like (type 1) or useful (type 2) change for one comment, where status is the target
	 * state, 1 to set and 0 to clear. The row binder computes that target from the current flag,
	 * so a tap toggles it. On code 0 the comment at position is updated in the shared list and the
	 * adapter is refreshed. For example, a liked comment with 5 likes sends status 0 and ends with
	 * isZan 0 and 4 likes. Other codes and parse errors leave the list unchanged.
	 */
	private void CommentAttitude(final int type, final int status, final String comment_id, final int position)
	{
		StringRequest request=new StringRequest(Method.POST, "https://www.manual-host.example/index.php?g=Admin&m=app&a=CommentAttitude",new Listener<String>() {

			@Override
			public void onResponse(String s) {
				UtilLog.d("----->", "getSpecificationData", s);
				UtilDialog.closeDialogProcess();
				try 
				{
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if (code==0)//说明数据获取成功
					{
						//获取数据成功，更新界面数据
						if (type==1 && status==1)
						{
							specification.getListComment().get(position).setIsZan(1);
							specification.getListComment().get(position).setZanCount(specification.getListComment().get(position).getZanCount()+1);
							// Passes the updated list to the adapter so the row shows the new flag
							// and count.
							adapterComment.onDataChange(specification.getListComment());
						}
						if (type==1 && status==0)
						{
							specification.getListComment().get(position).setIsZan(0);
							specification.getListComment().get(position).setZanCount(specification.getListComment().get(position).getZanCount()-1);
							adapterComment.onDataChange(specification.getListComment());
						}
						if (type==2 && status==1)
						{
							specification.getListComment().get(position).setIsUsefull(1);							
							adapterComment.onDataChange(specification.getListComment());
						}
						if (type==2 && status==0)
						{
							specification.getListComment().get(position).setIsUsefull(0);
							adapterComment.onDataChange(specification.getListComment());
						}
						
					}
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilLog.d("----->", "getSpecificationData", "error");
				UtilDialog.closeDialogProcess();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("comment_id", comment_id);
				// Requires a logged-in user, because FragmentUser.user is dereferenced while the
				// request body is built.
				map.put("customer_id",FragmentUser.user.getId()+"");
				map.put("status",status+"");
				map.put("type",type+"");
				map.put("term_id",ActivityAlreadyBuySpecificationDetail.specification.getModelId()+"");
				// As in every request here, the plain parameter map is passed through
				// ServiceApi.getSigAndParam and its result becomes the posted body.
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Toggles the more menu: a second tap while it is open closes it and clears the field,
	 * otherwise a new popup is built and shown.
	 */
	private void getWinMore()
	{
		if (winMore!=null)
		{
			winMore.dismiss();
			winMore=null;
		}else 
		{
			initWinMore();
		}
	}
	private void getWinUnzan()
	{
		if (winUnzan!=null)
		{
			winUnzan.dismiss();
			winUnzan=null;
		}else 
		{
			initWinUnzan();
		}
	}
	
	/**
	 * Inflates the more menu and wires its rows. Row 2 fetches the model-number list, and rows 3
	 * to 5 open the model detail for this specification's model with toBottom set and tab 0, 1 or
	 * 2. The popup is then shown at the bottom of the screen and stored in winMore.
	 */
	private void initWinMore()
	{
		View view=getLayoutInflater().inflate(R.layout.view_specification_detail_more, null);
		LinearLayout ll_1=(LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_1);
		ll_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			}
		});
		LinearLayout ll_2=(LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_2);
		ll_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilDialog.showDialogProcess(ActivityAlreadyBuySpecificationDetail.this);
				getListModelNum(specification.getModelId());
			}
		});
		LinearLayout ll_3=(LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_3);
		ll_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id",specification.getModelId());
				intent.putExtra("toBottom",true);
				intent.putExtra("tab", 0);
				ActivityAlreadyBuySpecificationDetail.this.startActivity(intent);
			}
		});
		LinearLayout ll_4=(LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_4);
		ll_4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id",specification.getModelId());
				intent.putExtra("toBottom",true);
				intent.putExtra("tab", 1);
				ActivityAlreadyBuySpecificationDetail.this.startActivity(intent);
			}
		});
		LinearLayout ll_5=(LinearLayout) view.findViewById(R.id.ll_view_specification_detail_more_5);
		ll_5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivityWantBuyModelDetail.class);
				intent.putExtra("id",specification.getModelId());
				intent.putExtra("toBottom",true);
				intent.putExtra("tab", 2);
				ActivityAlreadyBuySpecificationDetail.this.startActivity(intent);
			}
		});
		// The final true makes the popup focusable, so it takes input while shown.
		winMore=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		winMore.setAnimationStyle(R.style.win_in_from_bottom_style);
		// ivMore only supplies the window token; Gravity.BOTTOM with zero offsets places the popup
		// at the bottom edge of the screen.
		winMore.showAtLocation(ivMore,Gravity.BOTTOM,0,0);
		// Touches that reach the popup's root view close it and clear winMore; returning false
		// leaves the event unconsumed.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (winMore!=null &&winMore.isShowing())
				{
					winMore.dismiss();
					winMore=null;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Handles the return from the complaint-comment screen by applying the same visual change as a
	 * successful direct complaint in Attitude: the complaint is marked active, its count rises by
	 * one, and any active like is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==to_otheradvice && resultCode==RESULT_OK)
		{
			complainType=1;
			// Parses the current text and adds one, so "7" becomes "8"; this relies on the text
			// still holding a plain integer.
			tvUnZanCount.setText(Integer.valueOf(tvUnZanCount.getText().toString())+1+"");
    		Drawable drawable=getResources().getDrawable(R.drawable.unzan_orange);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUnZanCount.setCompoundDrawables(drawable,null,null,null);
			tvUnZanCount.setTextColor(getResources().getColor(R.color.text_orange));
			// Like and complaint are kept exclusive on screen, so an active like is cleared and
			// its count lowered by one; the like icon is reset to gray in either case.
			if (commentType==1)
			{
				commentType=0;
				tvZanCount.setText(Integer.valueOf(tvZanCount.getText().toString())-1+"");
			}
			drawable=getResources().getDrawable(R.drawable.zan);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvZanCount.setCompoundDrawables(drawable,null,null,null);
			tvZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
		}
	}
	
	/**
	 * Builds the complaint menu with three options: post a complaint directly, write a complaint
	 * comment on another screen, or cancel. Each option closes the popup and clears winUnzan, so
	 * getWinUnzan builds a fresh one next time.
	 */
	private void initWinUnzan()
	{
		View view=getLayoutInflater().inflate(R.layout.view_specification_detail_unzan, null);
		TextView tvNRTS=(TextView) view.findViewById(R.id.tv_NRTS);
		TextView tvQTYJ=(TextView) view.findViewById(R.id.tv_QTYJ);
		TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
		tvNRTS.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{		
				// A direct complaint is sent as type 2, status 1 and unlike type "1".
				Attitude(2, 1, "1");//type为2表示吐槽
				if (winUnzan!=null &&winUnzan.isShowing())
				{
					winUnzan.dismiss();
					winUnzan=null;
				}
			}
		});
		tvQTYJ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=getIntent();
				Intent intentComment=new Intent(ActivityAlreadyBuySpecificationDetail.this,ActivitySpecificationComment.class);
				intentComment.putExtra("specificationId",intent.getLongExtra("specificationId", -1));
				// The extra otheradvice 1 plus the request code to_otheradvice mean a successful
				// comment comes back through onActivityResult, which then marks the complaint
				// locally.
				intentComment.putExtra("otheradvice", 1);
				ActivityAlreadyBuySpecificationDetail.this.startActivityForResult(intentComment,to_otheradvice);
				
				if (winUnzan!=null &&winUnzan.isShowing())
				{
					winUnzan.dismiss();
					winUnzan=null;
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (winUnzan!=null &&winUnzan.isShowing())
				{
					winUnzan.dismiss();
					winUnzan=null;
				}
				
			}
		});
		winUnzan=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		winUnzan.setAnimationStyle(R.style.win_in_from_bottom_style);
		// Shown the same way as the more menu, at the bottom edge of the screen with ivMore
		// supplying only the window token.
		winUnzan.showAtLocation(ivMore,Gravity.BOTTOM,0,0);
		
	}
	
	/**
	 * Posts the specification id, with type "2" and the user id when logged in, and on code 0
	 * copies every field of the reply's data object into the static entity before calling
	 * initDatasToViews. Any other code only closes the progress dialog, leaving the page empty.
	 */
	private void getSpecificationData(final long id)
	{
		StringRequest request=new StringRequest(Method.POST, "https://www.manual-host.example/index.php?g=Admin&m=app&a=ManualDetail",new Listener<String>() {

			@Override
			public void onResponse(String s)
			{
				UtilLog.d("----->", "getSpecificationData", s);
				UtilDialog.closeDialogProcess();
				try 
				{
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if (code==0)//说明数据获取成功
					{
						//获取数据成功，更新界面数据
						JSONObject jsonObjectData=jsonObject.getJSONObject("data");
						// getInt, getLong and getString throw JSONException when a key is missing.
						// That aborts the parse in the catch below, so fields already written stay
						// overwritten while initDatasToViews is never called.
						is_full=jsonObjectData.getInt("is_full");
						specification.setId(jsonObjectData.getLong("id"));
						specification.setTitle(jsonObjectData.getString("title"));
						specification.setContent(jsonObjectData.getString("content"));
						specification.setCreateTime(jsonObjectData.getString("createtime"));
						specification.setCustomer_id(jsonObjectData.getString("customer_id"));
						List<String> listImageUrl=new ArrayList<>();
						JSONArray jsonArrayImage=jsonObjectData.getJSONArray("pics");
						// Each entry in pics is an object, and only its imgurl is kept, in reply
						// order.
						for (int i = 0; i <jsonArrayImage.length(); i++)
						{
							JSONObject jsonObjectImage=jsonArrayImage.getJSONObject(i);
							listImageUrl.add(jsonObjectImage.getString("imgurl"));
						}
						specification.setListImageUrl(listImageUrl);
						
						specification.setComplainCount(jsonObjectData.getInt("complain_num"));
						specification.setZanCount(jsonObjectData.getInt("likes_num"));
						specification.setUnZanCount(jsonObjectData.getInt("unlikes_num"));
						specification.setIsUsefull(jsonObjectData.getInt("collection_status"));
						specification.setModelId(jsonObjectData.getLong("term_id"));
						specification.setIsReport(jsonObjectData.getInt("report_status"));
					    specification.setzanstatus(jsonObjectData.getInt("like_status"));
						specification.setunzanstatus(jsonObjectData.getInt("unlike_status"));
						specification.setHave_comment_status(jsonObjectData.getInt("have_comment_status"));

						// The stance values are copied into activity fields so tap handlers can
						// change them later without writing back to the entity.
						commentType=specification.getzanstatus();
						complainType=specification.getunzanstatus();
						have_comment_status=specification.getHave_comment_status();
						
						EntityUser publisher=new EntityUser();
						// customer_id is read a second time here as a long for the publisher,
						// after being stored as a string on the entity above.
						publisher.setId(jsonObjectData.getLong("customer_id"));
						publisher.setPhone(jsonObjectData.getString("phone"));
						publisher.setName(jsonObjectData.getString("nicename"));
						publisher.setImageUrl(jsonObjectData.getString("avatar"));
						specification.setPublisher(publisher);
						
						List<EntityComment> listComment=new ArrayList<>();
						JSONArray jsonArrayComment=jsonObjectData.getJSONArray("commentlist");
						for (int i = 0; i <jsonArrayComment.length(); i++)
						{
							JSONObject jsonObjectComment=jsonArrayComment.getJSONObject(i);
							EntityComment comment=new EntityComment();
							comment.setId(jsonObjectComment.getLong("id"));
							comment.setContent(jsonObjectComment.getString("content"));
							comment.setCreateTime(jsonObjectComment.getString("createtime"));
							// Each comment's like and collection flags come from the reply, so the
							// row icons reflect the current user's state when a user id was sent.
							comment.setIsZan(jsonObjectComment.getInt("like_status"));
							comment.setZanCount(jsonObjectComment.getInt("like_num"));
							comment.setComplainCount(jsonObjectComment.getInt("complain_num"));
							comment.setCommentCount(jsonObjectComment.getInt("comment_num"));
							comment.setIsUsefull(jsonObjectComment.getInt("collection_status"));
							
							EntityUser commenter=new EntityUser();
							commenter.setName(jsonObjectComment.getString("nicename"));
							commenter.setPhone(jsonObjectComment.getString("phone"));
							commenter.setImageUrl(jsonObjectComment.getString("avatar"));
							comment.setPublisher(commenter);
							
							listComment.add(comment);
						}
						specification.setListComment(listComment);
						
						List<EntityComplain> listComplain=new ArrayList<>();
						// Complaints are parsed like comments, and each one also keeps its
						// order_time as the buy time and the complainer's id.
						JSONArray jsonArrayComplain=jsonObjectData.getJSONArray("complainlist");
						for (int i = 0; i <jsonArrayComplain.length(); i++)
						{
							JSONObject jsonObjectComplain=jsonArrayComplain.getJSONObject(i);
							EntityComplain complain=new EntityComplain();
							complain.setId(jsonObjectComplain.getLong("id"));
							complain.setContent(jsonObjectComplain.getString("content"));
							complain.setCreateTime(jsonObjectComplain.getString("createtime"));
							complain.setBuyTime(jsonObjectComplain.getString("order_time"));
							
							EntityUser complainer=new EntityUser();
							complainer.setId(jsonObjectComplain.getLong("customer_id"));
							complainer.setName(jsonObjectComplain.getString("nicename"));
							complainer.setPhone(jsonObjectComplain.getString("phone"));
							complainer.setImageUrl(jsonObjectComplain.getString("avatar"));
							complain.setPublisher(complainer);
							
							listComplain.add(complain);
						}
						specification.setListComplain(listComplain);
						
						// Reached only after every key above parsed without error, so the views
						// are always filled from a complete entity.
						initDatasToViews();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilLog.d("----->", "getSpecificationData", "error");
				UtilDialog.closeDialogProcess();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("manual_id", id+"");
				map.put("type","2");
				// customer_id is added only for a logged-in user, so guests request the same
				// detail without it.
				if (FragmentUser.user!=null)
				{
					map.put("customer_id",FragmentUser.user.getId()+"");
				}
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Applies the loaded entity and stance fields to the views, once per successful load. The like
	 * and complaint icons are only switched to orange when the flag is 1, and otherwise the
	 * layout's default icons stay. The picture requests, both list adapters and the collect icon
	 * are also set up here.
	 */
	private void initDatasToViews()
	{
		if (is_full==0)
		{
			tv_forward.setVisibility(View.GONE);
		}
		if (commentType==1)
		{
    		Drawable drawable=getResources().getDrawable(R.drawable.zan_orange);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvZanCount.setCompoundDrawables(drawable,null,null,null);
			tvZanCount.setTextColor(getResources().getColor(R.color.text_orange));
		}
		if (complainType==1)
		{
    		Drawable drawable=getResources().getDrawable(R.drawable.unzan_orange);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUnZanCount.setCompoundDrawables(drawable,null,null,null);
			tvUnZanCount.setTextColor(getResources().getColor(R.color.text_orange));
		}
		ivPublisherHeadImage.setDefaultImageResId(R.drawable.user_default_image);
		ivPublisherHeadImage.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
		
		// An empty nickname falls back to the publisher's phone number.
		if ("".equals(specification.getPublisher().getName()))
		{
			tvPublisherName.setText(specification.getPublisher().getPhone());
		}else 
		{
			tvPublisherName.setText(specification.getPublisher().getName());
		}
		
		tvTitle.setText(specification.getTitle());
		tvCreateTime.setText(specification.getCreateTime());
		tvContent.setText(specification.getContent());
		
		// These texts become the stored counts that later tap handlers parse and rewrite.
		tvZanCount.setText(specification.getZanCount()+"");
		tvUnZanCount.setText(specification.getUnZanCount()+"");
		
		for (int i=0;i<specification.getListImageUrl().size();i++)
		{
			final ImageView imageView=new ImageView(this);
			final LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Picture width is the screen width less 30dp. If 30dp converts to 90px on a 1080px
			// screen, width is 990.
			final int width=UtilDisplay.screenWidth-UtilDisplay.dip2px(this,30f);
			
			// The decoded bitmap is capped at width by 3*width. Errors are ignored, so a failed
			// picture leaves an empty, unsized view in the layout.
			ImageRequest request=new ImageRequest(specification.getListImageUrl().get(i), new Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap bitmap)
				{	
					if (bitmap!=null)
					{					
						// Keeps the aspect ratio: a 500 by 1000 bitmap gives ratio 2.0, so with
						// width 990 the view becomes 990 by 1980, with 15dp margins on the left
						// and top and half that on the right and bottom.
						double ratio=(double)bitmap.getHeight()/(double)bitmap.getWidth();
						para.width=width;
						para.height=(int) (width*ratio);
						int margin=UtilDisplay.dip2px(ActivityAlreadyBuySpecificationDetail.this, 15f);
						para.setMargins(margin,margin,margin/2,margin/2);
						imageView.setLayoutParams(para);
						imageView.setScaleType(ScaleType.FIT_CENTER);
						imageView.setImageBitmap(bitmap);
					}
				}
			},width,width*3, Config.ARGB_8888, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}
			});
			ServiceApi.queue.add(request);
			// The view is inserted at once, before its bitmap arrives, at index i+3, so the
			// pictures follow the first three children of the content layout in URL order; the
			// layout must already hold at least that many children.
			llContent.addView(imageView,i+3);
		}
		
		showListViewComment();
		
		showListViewComplain();
		
		// Picks the collect icon from collection_status; any value other than 0 or 1 leaves the
		// layout's icon unchanged.
		if (specification.getIsUsefull()==0)
		{
    		Drawable drawable=getResources().getDrawable(R.drawable.un_usefull);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUsefull.setCompoundDrawables(drawable,null,null,null);
		}else if (specification.getIsUsefull()==1)
		{
    		Drawable drawable=getResources().getDrawable(R.drawable.usefull_big);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUsefull.setCompoundDrawables(drawable,null,null,null);
		}
		
	}
	
	/**
	 * Posts a collect (isUsefull 1) or remove (isUsefull 0) request for this specification. Only
	 * on code 0 is the new state stored on the entity, a toast shown and the icon swapped. Other
	 * codes and network errors show a failure toast, and both listeners close the progress dialog
	 * opened by the tap handler.
	 */
	private void setUsefull(final long userId, final long id, final int isUsefull)
	{
		StringRequest request=new StringRequest(Method.POST, "https://www.manual-host.example/index.php?g=Admin&m=app&a=AddtoCollection",new Listener<String>() {

			@Override
			public void onResponse(String s)
			{
				UtilLog.d("----->", "setUsefull", s);
				UtilDialog.closeDialogProcess();
				try 
				{
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if (code==0)//说明操作成功
					{
						//获取数据成功，更新界面数据
						if (isUsefull==1)
						{
							specification.setIsUsefull(1);
							Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"收藏成功！",Toast.LENGTH_SHORT).show();
						}else if (isUsefull==0)
						{
							specification.setIsUsefull(0);
							Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"已取消收藏！",Toast.LENGTH_SHORT).show();
						}
						// The icon is chosen from the state just stored, so it always matches the
						// entity after a successful reply.
						if (specification.getIsUsefull()==0)
						{
				    		Drawable drawable=getResources().getDrawable(R.drawable.un_usefull);
				    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUsefull.setCompoundDrawables(drawable,null,null,null);
						}else if (specification.getIsUsefull()==1)
						{
				    		Drawable drawable=getResources().getDrawable(R.drawable.usefull_big);
				    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUsefull.setCompoundDrawables(drawable,null,null,null);
						}
					}else 
					{
						// A non-zero code leaves the stored collection state and the icon
						// unchanged.
						Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"操作失败，请检查网络重试！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilLog.d("----->", "setUsefull", "error");
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"操作失败，请检查网络重试！",Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("customer_id", userId+"");
				map.put("manual_id", id+"");
				map.put("status",isUsefull+"");
				map.put("type","2");
				map.put("term_id", ""+specification.getModelId());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Posts the user's stance on the whole specification. type 1 is a like, with zantype 1 to add
	 * and 0 to remove, and type 2 is a complaint with unzantype as its kind. On code 0 the counts
	 * are patched in place and like and complaint are kept exclusive. For example, with 10 likes,
	 * 3 complaints and an active complaint, a like leaves 11 and 2 with only the like active.
	 */
	private void Attitude(final int type, final int zantype, final String unzantype)
	{
		StringRequest request=new StringRequest(Method.POST, "https://www.manual-host.example/index.php?g=Admin&m=app&a=AddComment",new Listener<String>() {

			@Override
			public void onResponse(String s) {
				UtilLog.d("----->", "setUsefull", s);
				UtilDialog.closeDialogProcess();
				try 
				{
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if (code==0)//说明数据获取成功
					{
						//获取数据成功，更新界面数据
						if (type==1 && zantype==1)
						{
							// Relies on the count text still holding the plain integer written by
							// initDatasToViews or an earlier handler.
							tvZanCount.setText(Integer.valueOf(tvZanCount.getText().toString())+1+"");
							commentType=1;
							
							Drawable drawable=getResources().getDrawable(R.drawable.zan_orange);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvZanCount.setCompoundDrawables(drawable,null,null,null);
							tvZanCount.setTextColor(getResources().getColor(R.color.text_orange));
							
							drawable=getResources().getDrawable(R.drawable.unzan);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUnZanCount.setCompoundDrawables(drawable,null,null,null);
							tvUnZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
							// Only an active complaint is withdrawn and counted down; the
							// complaint icon is grayed either way.
							if (complainType==1)
							{
								complainType=0;
								tvUnZanCount.setText(Integer.valueOf(tvUnZanCount.getText().toString())-1+"");
							}
						}
						// Clearing a like lowers the count by one and resets the icon and text to
						// gray.
						if (type==1 && zantype==0)
						{
							tvZanCount.setText(Integer.valueOf(tvZanCount.getText().toString())-1+"");
							commentType=0;
							
							Drawable drawable=getResources().getDrawable(R.drawable.zan);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvZanCount.setCompoundDrawables(drawable,null,null,null);
							tvZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
						}
						// A complaint raises its own count, turns its icon orange, and drops an
						// active like along with one from the like count.
						if (type==2)//吐槽
						{
							complainType=1;
							tvUnZanCount.setText(Integer.valueOf(tvUnZanCount.getText().toString())+1+"");
				    		Drawable drawable=getResources().getDrawable(R.drawable.unzan_orange);
				    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvUnZanCount.setCompoundDrawables(drawable,null,null,null);
							tvUnZanCount.setTextColor(getResources().getColor(R.color.text_orange));
							
							if (commentType==1)
							{
								commentType=0;
								tvZanCount.setText(Integer.valueOf(tvZanCount.getText().toString())-1+"");
							}
							drawable=getResources().getDrawable(R.drawable.zan);
				    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvZanCount.setCompoundDrawables(drawable,null,null,null);
							tvZanCount.setTextColor(getResources().getColor(R.color.text_gray_1));
						}
					}else 
					{
						Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"操作失败，请检查网络重试！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilLog.d("----->", "setUsefull", "error");
				Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"操作失败，请检查网络重试！",Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				// Requires a logged-in user; the tap handlers that call this method check
				// FragmentUser.user first.
				map.put("customer_id", FragmentUser.user.getId()+"");
				map.put("manual_id",ActivityAlreadyBuySpecificationDetail.specification.getId()+"");
				map.put("status",zantype+"");
				// content is always sent empty; unlike_type carries "1" for a direct complaint and
				// an empty string for a like.
				map.put("content","");
				map.put("type",type+"");
				map.put("unlike_type", unzantype);
				map.put("term_id",ActivityAlreadyBuySpecificationDetail.specification.getModelId()+"");
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Creates the comment adapter on the first call and refreshes it on later calls. Each row
	 * binds the avatar, texts and counts, and wires like and useful taps to CommentAttitude with
	 * the target state and row position. The comment section is hidden when the list is empty.
	 */
	private void showListViewComment() 
	{
		if (adapterComment==null)
		{
			adapterComment=new UtilCommonAdapter<EntityComment>(ActivityAlreadyBuySpecificationDetail.this,specification.getListComment(),R.layout.adapter_want_buy_specification_comment) {
				
				@Override
				public void convert(UtilViewHolder holder,  final EntityComment comment) 
				{
					NetworkImageView niv_img=(NetworkImageView) holder.getView(R.id.iv_adapter_want_buy_specification_comment_head_image);
					niv_img.setDefaultImageResId(R.drawable.user_default_image);
					niv_img.setImageUrl(comment.getPublisher().getImageUrl(), ServiceApi.imageLoader);


					holder.setText(R.id.tv_adapter_want_buy_specification_comment_user_name, comment.getPublisher().getName());
					holder.setText(R.id.tv_adapter_want_buy_specification_comment_content, comment.getContent());
					holder.setText(R.id.tv_adapter_want_buy_specification_comment_create_time, comment.getCreateTime());
					
					holder.setText(R.id.tv_adapter_want_buy_specification_comment_complain_count, comment.getComplainCount()+"");
					holder.setText(R.id.tv_adapter_want_buy_specification_comment_comment_count, comment.getCommentCount()+"");
					holder.setText(R.id.tv_adapter_want_buy_specification_comment_zan, comment.getZanCount()+"");
					
					//评论处理赞
					ImageView iv_adapter_comment_zan=(ImageView) holder.getView(R.id.iv_adapter_want_buy_specification_comment_zan);
					// zanStatus is the state to request, not the current one: a liked comment gets
					// 0 so a tap removes the like, and any other value gets 1 so a tap adds it.
					int zanStatus=1;
					if (comment.getIsZan()==1)
					{
						iv_adapter_comment_zan.setImageResource(R.drawable.zan_big_orange);
						zanStatus=0;
					}else 
					{
						iv_adapter_comment_zan.setImageResource(R.drawable.zan_big_gray);
						zanStatus=1;
					}	
					
					final int finalZanStatus=zanStatus;
					iv_adapter_comment_zan.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The row position is read from the holder at click time and then used
							// by CommentAttitude to index the shared comment list.
							CommentAttitude(1, finalZanStatus, comment.getId()+"",holder.getPosition());//type为1表示赞
						}
					});
					
					//评论处理有用
					TextView tv_adapter_comment_usefull=(TextView) holder.getView(R.id.tv_adapter_comment_usefull);
					ImageView iv_adapter_comment_usefull=(ImageView) holder.getView(R.id.iv_adapter_comment_usefull);
					int usefullStatus=1;
					if (comment.getIsUsefull()==1)
					{
						iv_adapter_comment_usefull.setImageResource(R.drawable.usefull_small_orange);
						tv_adapter_comment_usefull.setTextColor(getResources().getColor(R.color.text_orange));
						usefullStatus=0;
					}else 
					{
						iv_adapter_comment_usefull.setImageResource(R.drawable.usefull_small);
						tv_adapter_comment_usefull.setTextColor(getResources().getColor(R.color.deepblue));
						usefullStatus=1;
					}		
					// Computed like zanStatus: an already useful comment requests 0 and any other
					// requests 1. The icon and the label send the same request.
					final int finalUsefullStatus=usefullStatus;
					iv_adapter_comment_usefull.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommentAttitude(2, finalUsefullStatus, comment.getId()+"",holder.getPosition());//type为2表示有用
						}
					});
					tv_adapter_comment_usefull.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommentAttitude(2, finalUsefullStatus, comment.getId()+"",holder.getPosition());//type为2表示有用
						}
					});
					
				}
			};
			lvComment.setAdapter(adapterComment);
		}else 
		{
			adapterComment.onDataChange(specification.getListComment());
		}
		
		// An empty list hides the whole comment wrapper; nothing in this class makes it visible
		// again.
		if (specification.getListComment().size()<=0)
		{
			llComment.setVisibility(View.GONE);
		}
		
	}

	
	
	
	
	/**
	 * Creates the complaint adapter on the first call and refreshes it on later calls. Each row
	 * shows the complainer's avatar, name or phone, content, creation time and buy time, and the
	 * complaint section is hidden when the list is empty.
	 */
	private void showListViewComplain() 
	{
		if (adapterComplain==null)
		{
			adapterComplain=new UtilCommonAdapter<EntityComplain>(ActivityAlreadyBuySpecificationDetail.this,specification.getListComplain(),R.layout.adapter_want_buy_specification_complain) {

				@Override
				public void convert(UtilViewHolder holder, EntityComplain complain)
				{
					NetworkImageView imageView=(NetworkImageView) holder.getView(R.id.iv_adapter_want_buy_specification_complain_head_image);
					imageView.setDefaultImageResId(R.drawable.user_default_image);
					imageView.setImageUrl(complain.getPublisher().getImageUrl(), ServiceApi.imageLoader);
					
					// An empty nickname falls back to the complainer's phone number, as for the
					// publisher.
					if ("".equals(complain.getPublisher().getName()))
					{
						holder.setText(R.id.tv_adapter_want_buy_specification_complain_user_name, complain.getPublisher().getPhone());
					}else 
					{
						holder.setText(R.id.tv_adapter_want_buy_specification_complain_user_name, complain.getPublisher().getName());
					}
					holder.setText(R.id.tv_adapter_want_buy_specification_complain_content, complain.getContent());
					holder.setText(R.id.tv_adapter_want_buy_specification_complain_create_time, complain.getCreateTime());
					holder.setText(R.id.tv_adapter_want_buy_specification_complain_buy_time, "购买时间："+complain.getBuyTime());
				}
			};
			lvComplain.setAdapter(adapterComplain);
		}else 
		{
			adapterComplain.onDataChange(specification.getListComplain());
		}
		if (specification.getListComplain().size()<=0)
		{
			llComplain.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Fetches the model-number names for one model id and shows them in a WinSelectGoodModel
	 * window anchored to the user row. Code 1 shows a no-data toast, other non-zero codes do
	 * nothing, and parse or network failures show a failure toast; both listeners close the
	 * progress dialog opened by the menu row.
	 */
	private void getListModelNum(final long id)
	{
		StringRequest request=new StringRequest(Method.POST, "https://www.manual-host.example/index.php?g=Admin&m=app&a=UniformList",new Listener<String>() {

			@Override
			public void onResponse(String s) {
				UtilDialog.closeDialogProcess();
				
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if (code==0)//请求成功
					{	
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						// Clearing first means repeated taps replace the list instead of appending
						// duplicate names.
						listModelNum.clear();
						for (int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObjectModelNum=jsonArray.getJSONObject(i);
							EntityModelNum modelNum=new EntityModelNum();
							modelNum.setName(jsonObjectModelNum.getString("uniformname"));
							// Every entry gets this specification's model id, since the reply only
							// carries names.
							modelNum.setModelId(specification.getModelId());
							listModelNum.add(modelNum);
						}
						
						WinSelectGoodModel win=new WinSelectGoodModel(ActivityAlreadyBuySpecificationDetail.this, listModelNum);
						win.show(llUser);
					}else if (code==1)
					{
						Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"没有查询到数据！",Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"获取数据失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityAlreadyBuySpecificationDetail.this,"获取数据失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id", id+"");
				return ServiceApi.getSigAndParam(map);
			}
			
		};
		ServiceApi.queue.add(request);	
	}
	
}
