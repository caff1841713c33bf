/*
 * Shows one product model's detail screen. onCreate builds the views, reads the model id from the
 * launching Intent and posts a ModelDetail request; the response is parsed by json2Entity into the
 * model field and then drawn by data2View. data2View fills the HTML detail WebView, builds an
 * image pager with dot indicators, and refreshes the params or recommendation sub-page if one is
 * already open, while getModelDetail's handler also prefetches the model numbers that can be
 * bought. Three tab labels swap one of three lazily built sub-views into sv2. The follow button
 * posts FollowModel and, on success, flips model's status and adds it to or removes it from the
 * static lists of FragmentWantBuy or FragmentAlreadyBuy.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.entities.EntityModelNum;
import jack.nado.superspecification.fragments.FragmentAlreadyBuy;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.fragments.FragmentWantBuy;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilDisplay;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ImageViewScale;
import jack.nado.superspecification.views.LinearLayoutForListView;
import jack.nado.superspecification.views.ScrollViewContainer;
import jack.nado.superspecification.views.WinSelectGoodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityWantBuyModelDetail extends Activity {

	/**
	 * Set in initDatas to the requested id as a decimal string, but only when
	 * ActivityFriendTrend.forward_entrance equals "1"; being static, it keeps the last such value
	 * across instances.
	 */
	public static String term_id;

	private TextView tvSpecification;
	
	private ImageView ivBack;
	
	private ImageViewScale ivImage;
	
	private TextView tvImageWord;
	private TextView tvParams;
	private TextView tvRecommend;
	
	private TextView tvBuyNow;
	
	private TextView tvModelName;
	private TextView tvModelDescription;
	private TextView tvModelAttent1;
	private TextView tvModelAttent2;
	
	/**
	 * Rows for the recommendation list. initDatas seeds ten placeholder entries with ids 0 to 9,
	 * and a RecommendGet response with code 0 clears them and replaces them.
	 */
	private List<EntityModel> listGood=new ArrayList<>();
	
	private ImageView ivTop;
	
	private ScrollViewContainer svc;
	
	/**
	 * llTitle1, rlTitle2 and ivTop are handed to svc in initViews.
	 */
	private LinearLayout llTitle1;
	private RelativeLayout rlTitle2;
	
	private ScrollView sv2;
	
	private LinearLayoutForListView lvRecommend;
	
	/**
	 * 可以直接取的型号
	 */
	private List<EntityModelNum> listModelNum;
	
	/**
	 * Shared by showListViewModel and showListViewRecommend. Whichever runs first creates it with
	 * its own row layout and binds it to lvRecommend; every later call from either one only pushes
	 * listGood through onDataChange.
	 */
	private UtilCommonAdapter adapter=null;
	
	//页面管理
	private ViewPager viewPager;
	/**
	 * One LinearLayout per gallery image, built in data2View and served by GuidePageAdapter by
	 * index.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Used only for the indicator dots in data2View; the gallery loop declares a local of the same
	 * name that shadows it.
	 */
	private ImageView imageView; 
	/**
	 * Indicator dots, one per entry of pageViews, restyled by GuidePageChangeListener.
	 */
	private ImageView[] imageViews;
	//包裹滑动点的LinearLayout
	private ViewGroup group;
	
	/**
	 * Gallery image URLs in server order, appended by json2Entity and never cleared, so it holds
	 * one model's images because json2Entity runs once per instance.
	 */
	private List<EntityModel> term_img_g=new ArrayList<>();
	
	private TextView tvbackname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_buy_model_detail);
		
		// Order matters: initDatas reads svc, sv2 and the tab labels found by initViews, and the
		// listeners in initEvents use fields set up by both.
		initViews();
		initDatas();
		initEvents();
	}
	/**
	 * Shows the progress dialog, binds every view, hands the two title bars and the top button to
	 * svc, and puts the image-word page into sv2 as the default tab. That page must be inflated
	 * here because data2View later writes into its WebView.
	 */
	private void initViews(){
		UtilDialog.showDialogProcess(this);
		
		tvSpecification=(TextView)findViewById(R.id.tv_activity_good_detail_specification);
		ivBack=(ImageView)findViewById(R.id.iv_activity_good_detail_back);
		tvImageWord=(TextView)findViewById(R.id.tv_activity_good_detail_image_word);
		tvParams=(TextView)findViewById(R.id.tv_activity_good_detail_params);
		tvRecommend=(TextView)findViewById(R.id.tv_activity_good_detail_recommend);
		tvBuyNow=(TextView)findViewById(R.id.tv_activity_good_detail_buy_now);
		
		tvModelName=(TextView)findViewById(R.id.tv_activity_model_detail_name);
		tvModelDescription=(TextView)findViewById(R.id.tv_activity_model_detail_description);
		tvModelAttent1=(TextView)findViewById(R.id.tv_activity_good_detail_attent1);
		tvModelAttent2=(TextView)findViewById(R.id.tv_activity_good_detail_attent2);
		tvbackname=(TextView)findViewById(R.id.tv_activity_good_detail_back);
		svc = (ScrollViewContainer) this.findViewById(R.id.svc_activity_good_detail);  
		llTitle1 = (LinearLayout) this.findViewById(R.id.ll_activity_good_detail_title_1);  
		rlTitle2 = (RelativeLayout) this.findViewById(R.id.rl_activity_good_detail_title_2);  
		ivTop = (ImageView) this.findViewById(R.id.iv_activity_good_detail_top);  
		
		svc.setView(llTitle1, rlTitle2, ivTop);	

		ivImage=(ImageViewScale)findViewById(R.id.iv_activity_good_detail_image);
		// init() is called after the screen width and the 0.8 scale are set; the default drawable
		// stays until an image URL is given.
		ivImage.setWidth(UtilDisplay.screenWidth);
		ivImage.setScale(0.8);
		ivImage.init();
		ivImage.setDefaultImageResId(R.drawable.aa);
		
		sv2=(ScrollView)findViewById(R.id.sv_activity_good_detail_2);
		sv2.removeAllViews();
		sv2.addView(getViewImageWord());
		viewPager=(ViewPager)findViewById(R.id.guidePages);
	}
	/**
	 * Reads the "id" extra. A value of -1 means none was passed, and the activity finishes;
	 * otherwise the detail request starts, and the optional "toBottom" and "tab" extras choose the
	 * first sub-page shown.
	 */
	private void initDatas(){
		for(int i=0;i<10;i++){
			EntityModel good=new EntityModel();
			good.setId(i);
			listGood.add(good);
		}
		
		Intent intent=getIntent();
		long id=intent.getLongExtra("id",-1);
		if(id==-1){
			// finish() does not return, so the statements after this if/else still run for this
			// instance.
			finish();
		}else{
	    	UtilDialog.showDialogProcess(this);
			getModelDetail(id);
			
			boolean toBottom=intent.getBooleanExtra("toBottom",false);
		
			// With toBottom set, svc shows its lower part and "tab" picks the sub-page the same
			// way MyClickListener does: 0 is image-word, 1 is params, 2 is recommendations. A
			// value of -1, or any other value, keeps the image-word page placed by initViews.
			// Pages opened here have no model data yet; data2View fills them in when the detail
			// arrives.
			if(toBottom){
				svc.showViewBottom(0);
				int index=intent.getIntExtra("tab",-1);
				if(index==0){
					tvImageWord.setTextColor(getResources().getColor(R.color.text_orange));
					tvParams.setTextColor(getResources().getColor(android.R.color.black));
					tvRecommend.setTextColor(getResources().getColor(android.R.color.black));
					sv2.removeAllViews();
					sv2.addView(getViewImageWord());
				}else if(index==1){
					tvImageWord.setTextColor(getResources().getColor(android.R.color.black));
					tvParams.setTextColor(getResources().getColor(R.color.text_orange));
					tvRecommend.setTextColor(getResources().getColor(android.R.color.black));
					sv2.removeAllViews();
					sv2.addView(getViewParams());
				}else if(index==2){
					tvImageWord.setTextColor(getResources().getColor(android.R.color.black));
					tvParams.setTextColor(getResources().getColor(android.R.color.black));
					tvRecommend.setTextColor(getResources().getColor(R.color.text_orange));
					sv2.removeAllViews();
					sv2.addView(getViewRecommend());
				}
			}
			
		}
		if (ActivityFriendTrend.forward_entrance != null && ActivityFriendTrend.forward_entrance.equals("1")) {
			term_id = id + "";
		}
	}
	
	/**
	 * Wires the clicks. The specification, buy-now and follow handlers read model, whose id and
	 * status are only real after getModelDetail's response has run json2Entity.
	 */
	private void initEvents(){
		tvSpecification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityWantBuyModelDetail.this, ActivityWantBuySpecificationList.class);
				intent.putExtra("modelId",model.getId());
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvImageWord.setOnClickListener(new MyClickListener(0));
		tvParams.setOnClickListener(new MyClickListener(1));
		tvRecommend.setOnClickListener(new MyClickListener(2));
		
		tvBuyNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listModelNum is normally prefetched without messages after the detail loads. If
				// it is still null, this refetches with messages on; that call only fills the
				// list, so the selection window opens on the next tap.
				if(listModelNum==null){
			    	UtilDialog.showDialogProcess(ActivityWantBuyModelDetail.this);
					getListModelNum(model.getId(), true);
				}else{
					WinSelectGoodModel win=new WinSelectGoodModel(ActivityWantBuyModelDetail.this, listModelNum);
					win.show(tvBuyNow);
				}
				
			}
		});
		
		// A user who is not logged in is sent to the login screen. Otherwise the request asks for
		// the opposite of the current status (0 becomes 1, 1 becomes 0), and the model type is
		// mapped to the request type: types 0 and 1 send 1, type 2 sends 2.
		OnClickListener attentClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FragmentUser.user==null){
					UtilMethord.startActivity(ActivityWantBuyModelDetail.this, ActivityLogin.class);
				}else{
			    	UtilDialog.showDialogProcess(ActivityWantBuyModelDetail.this);
					if(model.getAttentStatus()==0){
						
						if(model.getType()==0||model.getType()==1){
							changeModelAttentStatus(model.getId(), FragmentUser.user.getId(), 1,1);
						}else if(model.getType()==2){
							changeModelAttentStatus(model.getId(), FragmentUser.user.getId(), 1,2);
						}
					}else if(model.getAttentStatus()==1){
						
						if(model.getType()==0||model.getType()==1){
							changeModelAttentStatus(model.getId(), FragmentUser.user.getId(), 0,1);
						}else if(model.getType()==2){
							changeModelAttentStatus(model.getId(), FragmentUser.user.getId(), 0,2);
						}
					}
				}
			}
		};
		// Both follow labels share one listener and are always relabelled together.
		tvModelAttent1.setOnClickListener(attentClickListener);
		tvModelAttent2.setOnClickListener(attentClickListener);
	}
	
	private View viewImageWord;//图文详情
	private WebView wv_imageword;
	/**
	 * Inflates the view once and reuses it. The WebView lookup repeats on every call and returns
	 * the same instance each time.
	 */
	private View getViewImageWord(){
		if(viewImageWord==null){
			viewImageWord = LayoutInflater.from(this).inflate(R.layout.layout_image_word,null);
		}
		wv_imageword = (WebView)viewImageWord.findViewById(R.id.wv_imageword);
		return viewImageWord;
	}
	
	private View viewParams;//参数
	private LinearLayout llparams;
	/**
	 * Inflates the params page once but rebuilds its rows on every call from model's params map,
	 * so a call after the detail arrives replaces the earlier empty page. Rows follow HashMap
	 * iteration order, not the server's order, and each reads key:value; for example, the pair
	 * Color/Black becomes Color:Black.
	 */
	private View getViewParams(){
		if(viewParams==null){
			viewParams = LayoutInflater.from(this).inflate(R.layout.layout_params,null);
			LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			viewParams.setLayoutParams(lp);
		}
		llparams = (LinearLayout) viewParams.findViewById(R.id.ll_params);
		llparams.removeAllViews();
		if(model.getMapParams()!=null)//详情应答前参数还未取到
		for(Map.Entry<String,String> entry:model.getMapParams().entrySet()){
			TextView textView=new TextView(this);
			textView.setPadding(75, 8, 0, 5);
			textView.setTextSize(18);
			LinearLayout.LayoutParams para;
			para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(para);
			textView.setText(entry.getKey()+":"+entry.getValue());
			llparams.addView(textView);
		}
		return viewParams;
	}

	/**
	 * Builds the recommendation list only once. Tapping an item starts another instance of this
	 * activity with no extras.
	 */
	private View getViewRecommend(){
		if(lvRecommend==null){
			lvRecommend=new LinearLayoutForListView(this);
			lvRecommend.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(ActivityWantBuyModelDetail.this,ActivityWantBuyModelDetail.class);
					startActivity(intent);
				}
			});
			if(model.getName()!=null) RecommendGet();//详情应答前还不知道型号名，应答后 data2View 再取
		}
		return lvRecommend;
	}
	
	
	private void showListViewModel() {
		// Clears the main screen's new-recommendation flag whenever this list is shown.
		ActivityMain.isHaveNew=false;
		if(adapter==null){
			// Binds one recommended item: the name into two views, the promotion price, the
			// province and city joined by a dash, and the image loaded through ServiceApi's shared
			// imageLoader.
			adapter=new UtilCommonAdapter<EntityModel>(this, listGood, R.layout.adapter_newfind_model) {
				@Override
				public void convert(UtilViewHolder holder, EntityModel model) {
				    holder.setText(R.id.et_adapter_already_buy_model_name, model.getName());
					holder.setText(R.id.tv_adapter_already_buy_model_name,model.getName());
					holder.setText(R.id.tv_promotionprice,model.getPromotionPrice());
					holder.setText(R.id.tv_proc_city, model.getProv()+"-"+model.getCity());
					 NetworkImageView iv_img=holder.getView(R.id.iv_img);
							iv_img.setTag(model.getImageUrl());
						if(iv_img.getTag().equals(model.getImageUrl())){
							iv_img.setImageUrl(model.getImageUrl(),ServiceApi.imageLoader); 
						} 
				}
			};
			lvRecommend.setAdapter(adapter);
		}else{
			adapter.onDataChange(listGood);
		}
	}
	
	
	
	/**
	 * A second binding that shows each entry's id and opens the specification list without extras.
	 * It competes with showListViewModel for the same adapter field, so only the first one to run
	 * sets the row layout.
	 */
	private void showListViewRecommend() {
		if(adapter==null){
			adapter=new UtilCommonAdapter<EntityModel>(this, listGood, R.layout.adapter_want_buy_model) {
				@Override
				public void convert(UtilViewHolder holder, EntityModel good) {
					holder.setText(R.id.tv_adapter_want_buy_model_name, good.getId()+"");
					holder.setClick(R.id.tv_adapter_want_buy_model_specification, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(ActivityWantBuyModelDetail.this,ActivityWantBuySpecificationList.class);
							startActivity(intent);
						}
					});
				}
			};
			lvRecommend.setAdapter(adapter);
		}else{
			adapter.onDataChange(listGood);
		}
	}
	/**
	 * Posts the model name as keyword, plus the user ids when logged in, signed by
	 * ServiceApi.getSigAndParam. On code 0, the placeholder or previous rows are cleared and
	 * replaced in server order. Other codes and parse failures leave listGood unchanged, and
	 * network errors are only logged.
	 */
	private void RecommendGet(){
		StringRequest request=new StringRequest(Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=RecommendGet", new Listener<String>() {
			@Override
			public void onResponse(String s) {
				UtilLog.d("----->","RecommendGet", s);
				try {
					JSONObject jsonObject=new JSONObject(s);
					if(jsonObject.getInt("code")==0){
						listGood.clear();
						JSONArray jsonArrayModel=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArrayModel.length();i++){
							EntityModel model=new EntityModel();
							JSONObject jsonObjectModel=jsonArrayModel.getJSONObject(i);
							model.setId(jsonObjectModel.getLong("itemId"));
							model.setName(jsonObjectModel.getString("itemName"));
							model.setPrice(UtilMethord.getJsonObject(jsonObjectModel.get("price")));
							model.setPromotionPrice(jsonObjectModel.getString("promotionPrice"));
							model.setProv(jsonObjectModel.getString("prov"));
							model.setCity(jsonObjectModel.getString("city"));
							model.setImageUrl("http:"+jsonObjectModel.getString("pic"));
							listGood.add(model);
						}
						
						showListViewModel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
				UtilLog.d("----->","RecommendGet","error");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				if(FragmentUser.user!=null){
					map.put("customer_id",""+FragmentUser.user.getId());
					map.put("userid", FragmentUser.user.getbuyerid());
				}
				map.put("keyword", model.getName());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * Starts loading the page's data. Code 0 runs json2Entity, then data2View, then a
	 * getListModelNum call without messages; data2View must come after json2Entity because it
	 * reads model and term_img_g. A non-zero code, a JSONException (including a missing key in
	 * json2Entity) or a network error shows a toast and finishes the activity; of these, only the
	 * network path closes the progress dialog itself.
	 */
	private void getModelDetail(final long id){
		StringRequest request=new StringRequest(Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=ModelDetail", new Listener<String>() {
			@Override
			public void onResponse(String s) {
				UtilLog.d(s);
				try {
					JSONObject jsonResponse=new JSONObject(s);
					int code=jsonResponse.getInt("code");
					if(code==0){
						JSONObject jsonData=jsonResponse.getJSONObject("data");
						json2Entity(jsonData);
						data2View();
						// Uses the id that the server returned and json2Entity stored, not the id
						// that was requested.
						getListModelNum(model.getId(), false);
					}else{
						Toast.makeText(ActivityWantBuyModelDetail.this,"暂无数据！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(ActivityWantBuyModelDetail.this,"访问数据出错！", Toast.LENGTH_SHORT).show();
					finish();
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityWantBuyModelDetail.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				// term_id carries the requested id; customer_id is added only when a user is
				// logged in.
				map.put("term_id",""+id);
				if(FragmentUser.user!=null)
					map.put("customer_id",""+FragmentUser.user.getId());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	public EntityModel model=new EntityModel();//本页的型号，另开一个详情页不会改动它
    
	/**
	 * Copies model_info into model. The first term_img entry becomes the model image, and every
	 * entry is appended to term_img_g. sku_name and sku_cont are paired by index into the params
	 * map, so a repeated name keeps its last value and a shorter sku_cont throws JSONException.
	 * status is the follow state, read elsewhere as 0 or 1, and havebuy_type chooses both the
	 * request type and the list that follow changes edit.
	 */
	private void json2Entity(JSONObject jsonData) throws JSONException{
		JSONObject jsonModel=jsonData.getJSONObject("model_info");
		model.setId(jsonModel.getLong("term_id"));
		model.setName(jsonModel.getString("name"));
		JSONArray jsonarrayterm_img=jsonModel.getJSONArray("term_img");
		// An empty term_img array makes get(0) throw JSONException, which getModelDetail turns
		// into the error toast and finish().
		model.setImageUrl(jsonarrayterm_img.get(0).toString());
		//显示图片列表
		for(int j=0;j<jsonarrayterm_img.length();j++){
			EntityModel pic=new EntityModel();
			pic.setImageUrl(jsonarrayterm_img.get(j).toString());
			term_img_g.add(pic);
		}
		model.setDescription(jsonModel.getString("description"));
		model.setImageWordDetail(jsonModel.getString("picture"));
		JSONArray jsonKeys=jsonModel.getJSONArray("sku_name");
		JSONArray jsonParams=jsonModel.getJSONArray("sku_cont");
		Map<String,String> map=new HashMap<>();
		for(int i=0;i<jsonKeys.length();i++){
			map.put(jsonKeys.getString(i), jsonParams.getString(i));
		}
		model.setMapParams(map);
		model.setAttentStatus(jsonModel.getInt("status"));
		
		
		model.setType(jsonModel.getInt("havebuy_type"));
	}
	/**
	 * Draws model into the top half, the WebView and the image pager, then closes the progress
	 * dialog. The first two lines refresh sub-pages that were opened before the response, since
	 * those were built without params or a name.
	 */
	private void data2View() {
		if(viewParams!=null) getViewParams();//页面在详情应答前打开时，用本型号的数据刷新
		if(lvRecommend!=null) RecommendGet();
		tvbackname.setText(model.getName());
		if(model.getAttentStatus()==1){
			tvModelAttent1.setText("取消关注");
			tvModelAttent2.setText("取消关注");
		}else if(model.getAttentStatus()==0){
			tvModelAttent1.setText("关注");
			tvModelAttent2.setText("关注");
		}
		tvModelName.setText(model.getName());
		tvModelDescription.setText(model.getDescription());
		
		// The detail is wrapped in entity-escaped html and body tags, and the whole string is then
		// unescaped, so escaped markup inside the detail also becomes real tags:
		// &lt;p&gt;Hi&lt;/p&gt; becomes <p>Hi</p>.
		String wvdata="&lt;html&gt;&lt;body&gt;"+model.getImageWordDetail()+"&lt;/body&gt;&lt;/html&gt;";
		String custom_html =replace("&lt;", "<", wvdata);
				custom_html=replace("&gt;", ">", custom_html);   
	    custom_html=replace("&quot;", "\"", custom_html);  
	    Document doc_Dis = Jsoup.parse(custom_html);   // 解析HTML字符串返回一个Document实现
        Elements ele_Img = doc_Dis.getElementsByTag("img");  // 查找所有img标签
        if (ele_Img.size() != 0) {
            for (Element element : ele_Img) {
                // 设置图片自适应手机屏幕宽度
                element.attr("style", "max-width:100%;height:auto");
            }
        }
        String newHtmlContent = doc_Dis.toString();
		
        // With a null base URL, relative links in the HTML have no page address to resolve
        // against.
        wv_imageword.loadDataWithBaseURL(null, newHtmlContent, "text/html", "utf-8", null);
        
        
        // One pager page per gallery URL; each page's ImageView is filled later through the shared
        // Volley queue.
        pageViews=new ArrayList<View>();
        for(int i=0;i<term_img_g.size();i++){
        	LinearLayout layout=new LinearLayout(this);
        	LayoutParams ltp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    		// A final local copy, so each response callback fills its own page.
    		final ImageView imageView = new ImageView(this);
        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	RequestQueue mQueue = ServiceApi.queue;
        	// Decodes to at most 500 by 500 in RGB_565 to limit memory; on failure, the error
        	// drawable is shown instead.
        	ImageRequest imageRequest = new ImageRequest(  
        		     term_img_g.get(i).getImageUrl(),
        		     new Response.Listener<Bitmap>() {  
        		         @Override  
        		         public void onResponse(Bitmap response) {  
        		        	 imageView.setImageBitmap(response);
        		        	 imageView.setOnClickListener(new View.OnClickListener() {

        		      			@Override
        		      			public void onClick(View v) {
        		      			
        		      		    }
        		      		});
        		         }  
        		     }, 500, 500,Config.RGB_565,  
        		     new Response.ErrorListener() {  
        		         @Override  
        		         public void onErrorResponse(VolleyError error) {  
        		        	 imageView.setImageResource(R.drawable.error_image);
        		         }  
        		     }  
        		     );  
          mQueue.add(imageRequest);    
          layout.addView(imageView,ltp);
          pageViews.add(layout);
       }
			// Dots are 40 by 40 with 20 pixels of padding on the left and right. The first dot
			// starts with ic_indicator_normal and the rest with ic_indicator_selected, matching
			// the styling onPageSelected applies for page 0.
			imageViews = new ImageView[pageViews.size()];
			group = (ViewGroup)findViewById(R.id.viewGroup);
			for(int i=0;i<pageViews.size();i++){
			  imageView=new ImageView(this);
			  imageView.setLayoutParams(new LayoutParams(40,40));
			  imageView.setPadding(20, 0, 20, 0);
			  imageViews[i]=imageView;
			  if(i==0){
			   imageViews[i].setBackgroundResource(R.drawable.ic_indicator_normal);
			  }else{
			   imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);
			  }
			  group.addView(imageViews[i]);
			}

			// The adapter and listener are attached only after pageViews and imageViews are
			// complete, since both read them.
			viewPager.setAdapter(new GuidePageAdapter());  
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Closes the progress dialog shown while the detail loaded.
		UtilDialog.closeDialogProcess();
	}

	/**
	 * Replaces every non-overlapping occurrence of from, scanning left to right and never
	 * rescanning inserted text. For example, replace("&lt;", "<", "a&lt;b&lt;") appends "a<", then
	 * "b<", and returns "a<b<". Any null argument returns null.
	 */
	public static String replace(String from, String to, String source) {
		if (source == null || from == null || to == null)
			return null;
		StringBuffer bf = new StringBuffer("");
		int index = -1;
		while ((index = source.indexOf(from)) != -1) {
			bf.append(source.substring(0, index) + to);
			source = source.substring(index + from.length());
		}
		bf.append(source);
		return bf.toString();
	}
	
	/**
	 * Tab handler. Index 0, 1 or 2 colours its own label orange and the others black, then swaps
	 * the matching sub-view into sv2; sv2 is emptied first because a ScrollView holds only one
	 * child.
	 */
	class MyClickListener implements OnClickListener{
		
		private int index=0;
		
		public MyClickListener(int index) {
			super();
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			if(index==0){
				tvImageWord.setTextColor(getResources().getColor(R.color.text_orange));
				tvParams.setTextColor(getResources().getColor(android.R.color.black));
				tvRecommend.setTextColor(getResources().getColor(android.R.color.black));
				sv2.removeAllViews();
				sv2.addView(getViewImageWord());
			}else if(index==1){
				tvImageWord.setTextColor(getResources().getColor(android.R.color.black));
				tvParams.setTextColor(getResources().getColor(R.color.text_orange));
				tvRecommend.setTextColor(getResources().getColor(android.R.color.black));
				sv2.removeAllViews();
				sv2.addView(getViewParams());
			}else if(index==2){
				tvImageWord.setTextColor(getResources().getColor(android.R.color.black));
				tvParams.setTextColor(getResources().getColor(android.R.color.black));
				tvRecommend.setTextColor(getResources().getColor(R.color.text_orange));
				sv2.removeAllViews();
				sv2.addView(getViewRecommend());
			}
		}
	}
	/**
	 * Loads the model numbers that can be bought for id. showMsg false is the quiet prefetch after
	 * the detail loads; true is the buy-now path, which also closes the dialog and shows a toast
	 * on code 1, parse errors and network errors. Only code 0 replaces listModelNum, giving each
	 * entry its uniformname and this id; any other outcome leaves the list as it was, possibly
	 * null.
	 */
	private void getListModelNum(final long id,final boolean showMsg){
		StringRequest request=new StringRequest(Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=UniformList", new Listener<String>() {
			@Override
			public void onResponse(String s) {
				if(showMsg)UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){
						listModelNum=new ArrayList<>();
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObjectModelNum=jsonArray.getJSONObject(i);
							EntityModelNum modelNum=new EntityModelNum();
							modelNum.setName(jsonObjectModelNum.getString("uniformname"));
							modelNum.setModelId(id);
							listModelNum.add(modelNum);
						}
					}else if(code==1){
						if(showMsg)Toast.makeText(ActivityWantBuyModelDetail.this, "没有查询到数据！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					if(showMsg)Toast.makeText(ActivityWantBuyModelDetail.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(showMsg){
					UtilDialog.closeDialogProcess();
					Toast.makeText(ActivityWantBuyModelDetail.this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id",""+id);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Runs only after a successful follow, where a logged-in user exists; this matters because
	 * getParams and the handler read FragmentUser.user. A non-empty recom_keyword that differs
	 * from the stored one sets ActivityMain.isHaveNew. Any non-empty value is then stored on the
	 * user, saved to UtilSP under "user" as a Base64 string, and shown in a toast.
	 */
	private void IsNewRecommend(){
		StringRequest request=new StringRequest(Method.POST,  "https://www.app-server.example/index.php?g=Admin&m=app&a=IsNewRecommend", new Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){
						JSONObject jsonObjectdata=jsonObject.getJSONObject("data");

						if(!jsonObjectdata.getString("recom_keyword").equals("")){
							if(!FragmentUser.user.getRecom_keyword().equals(jsonObjectdata.getString("recom_keyword"))){
									//判断是否显示new
								ActivityMain.isHaveNew=true;
							}
							FragmentUser.user.setRecom_keyword(jsonObjectdata.getString("recom_keyword"));
							String userBase64=UtilMethord.object2Base64Str(FragmentUser.user);
							UtilSP.put(getApplicationContext(),"user", userBase64);
							Toast.makeText(ActivityWantBuyModelDetail.this, FragmentUser.user.getRecom_keyword(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("customer_id",""+FragmentUser.user.getId());
				map.put("recom_keyword", FragmentUser.user.getRecom_keyword());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	/**
	 * Sends the follow change. On code 0, the handler flips model's current status rather than
	 * reading back the requested one, and relabels both buttons. For types 0 or 1 it edits
	 * FragmentWantBuy.listModel, for type 2 FragmentAlreadyBuy.listModel: following inserts this
	 * model object at index 0, and unfollowing removes it with List.remove(Object). Any other code
	 * only closes the dialog.
	 */
	private void changeModelAttentStatus(final long modelId,final long userId,final int status,final int type){
		StringRequest request=new StringRequest(Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=FollowModel", new Listener<String>() {
			@Override
			public void onResponse(String s) {
				UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){
						if(model.getAttentStatus()==1){
							Toast.makeText(ActivityWantBuyModelDetail.this, "已取消关注", Toast.LENGTH_SHORT).show();
							model.setAttentStatus(0);
							tvModelAttent1.setText("关注");
							tvModelAttent2.setText("关注");
							
							if(model.getType()==0||model.getType()==1){
								FragmentWantBuy.listModel.remove(model);
							}else if(model.getType()==2){
								FragmentAlreadyBuy.listModel.remove(model);
							}
						}else if(model.getAttentStatus()==0){
							Toast.makeText(ActivityWantBuyModelDetail.this, "已关注", Toast.LENGTH_SHORT).show();
							model.setAttentStatus(1);
							tvModelAttent1.setText("取消关注");
							tvModelAttent2.setText("取消关注");
							
							IsNewRecommend();
							if(model.getType()==0||model.getType()==1){
								FragmentWantBuy.listModel.add(0,model);
							}else if(model.getType()==2){
								FragmentAlreadyBuy.listModel.add(0,model);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityWantBuyModelDetail.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id",""+modelId);
				map.put("customer_id",""+userId);
				map.put("status",""+status);
				map.put("type",""+type);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	/**
	 * Serves the prebuilt pages in pageViews. instantiateItem adds the page at that position to
	 * the pager and returns the view itself as its key, which is why isViewFromObject compares
	 * identity; destroyItem removes the page again. Saving and restoring state do nothing.
	 */
	class GuidePageAdapter extends PagerAdapter {  
		  
	    @Override  
	    public int getCount() {  
	      return pageViews.size();  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	      return view == object;  
	    }  
	    @Override  
	    public int getItemPosition(Object object) {  
	      return super.getItemPosition(object);  
	    }  
	    @Override  
	    public void destroyItem(View container, int position, Object object) {  
	      ((ViewPager) container).removeView(pageViews.get(position));  
	    }  
	
	
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	      ((ViewPager)container).addView(pageViews.get(position));  
	      return pageViews.get(position);  
	    }  
	
	
	    @Override  
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	    }  
	
	
	    @Override  
	    public Parcelable saveState() {  
	      return null;  
	    }  
	
	
	    @Override  
	    public void startUpdate(View container) {  
	    }  
	
	
	    @Override  
	    public void finishUpdate(View container) {  
	    }  
	  } 
	  
	/**
	 * Gives the selected page's dot ic_indicator_normal and every other dot ic_indicator_selected.
	 * For example, with three pages and position 1, dot 1 is normal and dots 0 and 2 are selected.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {           
		  
	    @Override  
	    public void onPageScrollStateChanged(int state) {  
	      
	    }  
	    @Override  
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
	      
	    }  
	    @Override  
	    public void onPageSelected(int position) {  
	      for(int i=0;i<imageViews.length;i++){  
	       imageViews[position].setBackgroundResource(R.drawable.ic_indicator_normal);  
	       if (position!=i){  
	        imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);  
	       }  
	      }  
	  
	  
	    }  
	  }  
}
