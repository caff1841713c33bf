/*
 * Shows the detail of one purchased model. onCreate finds the views, then initDatas checks the
 * "modelId" extra and the login state and posts a ModelDetail request. Its response fills the
 * static model and term_img_g through json2Entity, renders them through data2View, and quietly
 * prefetches the uniform list used by the purchase popup. The static model and FragmentUser.user
 * are the shared state that every click handler and request reads. Tabs swap sv2's single child
 * between an image-text WebView and a parameter list, while a ViewPager with dot indicators pages
 * through the model's images. Following a model posts FollowModel and, after a new follow, checks
 * for new recommendations and saves the user.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.entities.EntityModelNum;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilDisplay;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;
import jack.nado.superspecification.views.ImageViewScale;
import jack.nado.superspecification.views.ScrollViewContainer;
import jack.nado.superspecification.views.WinSelectGoodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityAlreatyBuyModelDetail extends Activity {

	private TextView tvImageWord,tvParams,tvRecommend;
	private TextView tvModelName;
	private TextView tvModelAttent1,tvModelAttent2;
	private LinearLayout llActionBar1;
	private RelativeLayout rlActionBar2;
	private ScrollViewContainer svc;
	private ScrollView sv2;
	private View viewImageWord,viewParams;
	private WebView wv_imageword;
	private LinearLayout llparams;

	/**
	 * Uniform entries for the purchase popup. The list is empty until getListModelNum succeeds,
	 * and rightNowBuy uses that emptiness to decide whether to fetch before showing the popup.
	 */
	private List<EntityModelNum> listModelNum=new ArrayList<EntityModelNum>();

	/**
	 * Static, so it outlives this instance and is shared with any other code reading it. Each
	 * detail response overwrites its fields rather than resetting the object.
	 */
	public static EntityModel model=new EntityModel();
	private ImageViewScale ivModelImage;
	private ImageView ivTop;

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	/**
	 * Dot indicators, one per page, indexed in step with pageViews.
	 */
	private ImageView[] imageViews;
	/**
	 * Reused by the indicator loop in data2View, so after that loop it holds the last dot created.
	 */
	private ImageView imageView;

	/**
	 * One wrapper entity per image URL for the pager. json2Entity appends to this list, and
	 * nothing in this class clears it.
	 */
	private List<EntityModel> term_img_g=new ArrayList<EntityModel>();

	private ViewGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_buy_model_detail);
		// Order matters: initViews must run first, because the request started in initDatas
		// renders into those views and into wv_imageword, which is only assigned once
		// getViewImageWord has run.
		initViews();
		initDatas();
		initEvents();

	}

	private void initViews(){
		tvImageWord=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_word);
		tvParams=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_params);
		tvRecommend=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_recommend);

		tvModelName=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_name);
		tvModelAttent1=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_attent_1);
		tvModelAttent2=(TextView) findViewById(R.id.tv_activity_already_buy_model_detail_attent_2);

		llActionBar1=(LinearLayout) findViewById(R.id.ll_activity_already_buy_model_detail_actionbar_1);
		rlActionBar2=(RelativeLayout) findViewById(R.id.rl_activity_already_buy_model_detail_actionbar_2);
		ivTop=(ImageView) findViewById(R.id.iv_activity_already_buy_model_detail_top);
		svc=(ScrollViewContainer) findViewById(R.id.svc_activity_already_buy_model_detail);
		svc.setView(llActionBar1, rlActionBar2, ivTop);
		
	    ivModelImage=(ImageViewScale) findViewById(R.id.iv_activity_already_buy_model_detail_image);
	    ivModelImage.setWidth(UtilDisplay.screenWidth);
	    ivModelImage.setScale(0.8);
	    ivModelImage.init();
	    ivModelImage.setDefaultImageResId(R.drawable.aa);
		
		sv2=(ScrollView) findViewById(R.id.sv_activity_already_buy_model_detail_2);
		// The image-text tab is shown first, and this call is also what assigns wv_imageword,
		// which data2View later loads.
		sv2.removeAllViews();
		sv2.addView(getViewImageWord());
		
		viewPager = (ViewPager) findViewById(R.id.guidePages);
	}

	private void initDatas(){
		Intent intent=getIntent();
		// -1 is the default returned when the extra is absent, so a missing id and an explicit -1
		// are both rejected.
		if(intent.getLongExtra("modelId", -1)==-1)
		{
			Toast.makeText(ActivityAlreatyBuyModelDetail.this, "获取数据失败（id:-1）", Toast.LENGTH_SHORT).show();
			// finish() does not return from onCreate, so initEvents still runs after this branch.
			finish();
		}
		else if(FragmentUser.user==null){
			UtilMethord.startActivity(ActivityAlreatyBuyModelDetail.this, ActivityLogin.class);
			finish();
		}
		else
		{
			// The progress dialog is closed by either callback of getModelData.
			UtilDialog.showDialogProcess(ActivityAlreatyBuyModelDetail.this);
			// The id is stored before the request so that handlers can read model.getId() straight
			// away; json2Entity later overwrites it with term_id from the response.
			model.setId(intent.getLongExtra("modelId", -1));
			getModelData(model.getId(),FragmentUser.user.getId());
		}
	}

	private void initEvents(){
		tvImageWord.setOnClickListener(new MyClickListener(0));
		tvParams.setOnClickListener(new MyClickListener(1));
		tvRecommend.setOnClickListener(new MyClickListener(2));
	}

	/**
	 * Takes a View parameter, the signature that a layout onClick attribute expects, and simply
	 * closes the activity.
	 */
	public void finish(View view){
		this.finish();
	}

	public void turnToSpecificationList(View view){
		Intent intent=new Intent(ActivityAlreatyBuyModelDetail.this, ActivityAlreadyBuySpecificationList.class);
		intent.putExtra("modelId", model.getId());
		startActivity(intent);
	}

	/**
	 * Loads the uniform list lazily. If the silent prefetch has not yet filled listModelNum, it
	 * shows the dialog and fetches with showMsg true, and that response opens the popup. Otherwise
	 * the popup opens straight away below llActionBar1.
	 */
	public void rightNowBuy(View view){
		if(FragmentUser.user==null){
			UtilMethord.startActivity(ActivityAlreatyBuyModelDetail.this, ActivityLogin.class);
		}
		else
		{
			if(listModelNum.size()<=0)
			{
				UtilDialog.showDialogProcess(ActivityAlreatyBuyModelDetail.this);
				getListModelNum(model.getId(),true);
			}
			else
			{	
				WinSelectGoodModel win=new WinSelectGoodModel(ActivityAlreatyBuyModelDetail.this,listModelNum);
				win.show(llActionBar1);
			}
		}
	}

	public void changeModelAttent(View view){
		if(FragmentUser.user==null){
			UtilMethord.startActivity(ActivityAlreatyBuyModelDetail.this, ActivityLogin.class);
		}
		else
		{
			UtilDialog.showDialogProcess(ActivityAlreatyBuyModelDetail.this);
			// Maps the current follow state to the target status (0 becomes 1, 1 becomes 0) and
			// havebuy_type to the request type (0 and 2 both send 2, and 1 sends 1). For example,
			// status 0 with type 0 posts status=1 and type=2.
			if(model.getAttentStatus()==0){
				if(model.getType()==0||model.getType()==2){
					changeModelAttentStatus(model.getId(),FragmentUser.user.getId(),1,2);
				}
				else if(model.getType()==1)
				{
					changeModelAttentStatus(model.getId(),FragmentUser.user.getId(),1,1);
				}
			}
			else if(model.getAttentStatus()==1){
				if(model.getType()==0||model.getType()==2){
					changeModelAttentStatus(model.getId(),FragmentUser.user.getId(),0,2);
				}
				else if(model.getType()==1)
				{
					changeModelAttentStatus(model.getId(),FragmentUser.user.getId(),0,1);
				}
			}
		}
	}

	/**
	 * Posts term_id and customer_id, signed by ServiceApi.getSigAndParam. On code 0 it runs
	 * json2Entity, then data2View, then a silent getListModelNum, in that order: rendering needs
	 * the parsed model, and the list request needs its id.
	 */
	private void getModelData(final long modelId,final long userId){
		StringRequest request=new StringRequest(Request.Method.POST, "https://www.spec-app.example/index.php?g=Admin&m=app&a=ModelDetail", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				UtilLog.d("----->", "getModelData", s);
				UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonResponse = new JSONObject(s);
					// Any non-zero code closes the activity. A JSONException only shows a toast
					// and leaves the activity open, possibly with a partly filled model.
					if(jsonResponse.getInt("code")==0)
					{
						JSONObject jsonData=jsonResponse.getJSONObject("data");
						json2Entity(jsonData);
						data2View();
						getListModelNum(model.getId(),false);
					}
					else
					{
						Toast.makeText(ActivityAlreatyBuyModelDetail.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(ActivityAlreatyBuyModelDetail.this, "访问数据出错！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilLog.d("----->", "getModelData","onErrorResponse");
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityAlreatyBuyModelDetail.this, "接口返回错误！",Toast.LENGTH_SHORT).show();
				finish();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id", ""+modelId);
				map.put("customer_id", ""+userId);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * Fills the static model from data.model_info. Any missing key throws JSONException, which
	 * getModelData catches, and by then some fields may already be written.
	 */
	private void json2Entity(JSONObject jsonData) throws JSONException {
		JSONObject jsonModel=jsonData.getJSONObject("model_info");
		model.setId(jsonModel.getLong("term_id"));
		model.setName(jsonModel.getString("name"));		
		
		if(jsonModel.getJSONArray("term_img") != null){
			final JSONArray jsonarrayterm_img=jsonModel.getJSONArray("term_img");
			// The first image doubles as the model's main image URL; an empty array makes get(0)
			// throw a JSONException.
			model.setImageUrl(jsonarrayterm_img.get(0).toString());	
			
			for(int j=0;j<jsonarrayterm_img.length();j++){
				EntityModel pic=new EntityModel();
				pic.setImageUrl(jsonarrayterm_img.get(j).toString());
				term_img_g.add(pic);
			}
		}

		model.setDescription(jsonModel.getString("description"));
		model.setImageWordDetail(jsonModel.getString("picture"));

		// sku_name and sku_cont are parallel arrays, so name i pairs with content i. For example,
		// names ["size","weight"] with contents ["A4","2kg"] give size->A4 and weight->2kg. The
		// loop is driven by the names, so a shorter content array throws. A repeated name keeps
		// its last value.
		JSONArray jsonKeys=jsonModel.getJSONArray("sku_name");
		JSONArray jsonParams=jsonModel.getJSONArray("sku_cont");
		Map<String,String> map=new HashMap<String, String>();
		for(int i=0;i<jsonKeys.length();i++){
			map.put(jsonKeys.getString(i), jsonParams.getString(i));
		}
		model.setMapParams(map);
		// status is the follow state, where 1 shows the unfollow label and 0 the follow label.
		// havebuy_type picks the request type in changeModelAttent.
		model.setAttentStatus(jsonModel.getInt("status"));
		model.setType(jsonModel.getInt("havebuy_type"));
	}

	/**
	 * Renders the parsed model: the follow labels, the name, the image-text HTML, and the image
	 * pager with its dots.
	 */
	private void data2View(){
		// Both action bars carry a follow label and are kept in sync. A status other than 0 or 1
		// leaves their text unchanged.
		if(model.getAttentStatus()==1){
			tvModelAttent1.setText("取消关注");
			tvModelAttent2.setText("取消关注");
		}
		else if(model.getAttentStatus()==0){
			tvModelAttent1.setText("关注");
			tvModelAttent2.setText("关注");
		}

		tvModelName.setText(model.getName());

		// The code treats the picture field as entity-escaped HTML. The wrapper is therefore
		// written escaped too, and the whole string is unescaped together: &lt; and &gt; first,
		// then &quot; inside the Jsoup call. For example, &lt;img src=&quot;a.png&quot;&gt;
		// becomes <img src="a.png">.
		String wvdata = "&lt;html&gt;&lt;body&gt;"+
				model.getImageWordDetail()+
				"&lt;/body&gt;&lt;/html&gt;";


		String customHtml = replace("&lt;","<",wvdata);
        customHtml = replace("&gt;",">",customHtml);
        
        Document doc_Dis = Jsoup.parse(replace("&quot;", "\"", customHtml));
        // Each img gets an inline style that caps its width at the page width and keeps its aspect
        // ratio, replacing any style attribute it already had.
        Elements ele_Img = doc_Dis.getElementsByTag("img"); 
        
        if(ele_Img.size() != 0) 
            { 
               for (Element element : ele_Img) { 
                   element.attr("style","max-width:100%;height:auto"); 
               } 
            } 
        String newHtmlContent = doc_Dis.toString();
        
		// No base URL is given, so relative image paths in the HTML are not resolved against any
		// server.
		wv_imageword.loadDataWithBaseURL(null, newHtmlContent, "text/html", "utf-8", null);
        
        //上方图片滑动
        pageViews = new ArrayList<View>();
        
    	// Builds one page per image URL. Each page is a LinearLayout holding an ImageView that a
    	// Volley ImageRequest fills on the shared queue, so a page stays blank until its bitmap or
    	// the error image arrives.
    	for(int i=0;i<term_img_g.size();i++){
        	LinearLayout layout=new LinearLayout(ActivityAlreatyBuyModelDetail.this);
        	ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);        	
        	// Local and final so that each callback sets its own page's view; it shadows the
        	// imageView field.
        	final ImageView imageView=new ImageView(ActivityAlreatyBuyModelDetail.this);
        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); 
        	
        	RequestQueue mQueue =ServiceApi.queue;
        	
        	// Bitmaps are decoded to at most 500 by 500 pixels in RGB_565, which uses two bytes
        	// per pixel, so each one takes at most 500,000 bytes.
        	ImageRequest imageRequest = new ImageRequest(
            		term_img_g.get(i).getImageUrl(),
                     new Response.Listener<Bitmap>() {
                         @Override
                         public void onResponse(Bitmap response) {
                        	 imageView.setImageBitmap(response);
                        	 imageView.setOnClickListener(new View.OnClickListener() {
         						@Override
         						public void onClick(View view) {
         						}
         					});
                         }
                     }, 500, 500, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                         @Override
                         public void onErrorResponse(VolleyError error) {
                        	 imageView.setImageResource(R.drawable.error_image);
                        }
                     });
            mQueue.add(imageRequest);
        	
        	layout.addView(imageView,ltp);
        	pageViews.add(layout);    		
    	}
        
        
        // Creates one dot per page. The first dot gets ic_indicator_normal and the rest get
        // ic_indicator_selected, the same pairing onPageSelected later applies to the current page
        // and the others.
        imageViews = new ImageView[pageViews.size()];
		// Dots are appended to group without clearing it first.
		group = (ViewGroup) findViewById(R.id.viewGroup);
        
        for (int i = 0; i < pageViews.size(); i++) {
    		imageView = new ImageView(ActivityAlreatyBuyModelDetail.this);
    		// Each dot is 40 by 40 pixels, with 20 pixels of horizontal padding on each side.
    		imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
    		imageView.setPadding(20, 0, 20, 0);
    		imageViews[i] = imageView;
    		if (i == 0) {
    			imageViews[i].setBackgroundResource(R.drawable.ic_indicator_normal);
    		} else {
    			imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);
    		}
    		group.addView(imageViews[i]);
    	}
    	
    	// The adapter and listener are attached only after pageViews and imageViews are built,
    	// because both read those fields.
    	viewPager.setAdapter(new GuidePageAdapter());
    	viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}
	
	/**
	 * Replaces every occurrence of from with to, scanning left to right without rescanning the
	 * inserted text. For example, replace("aa","b","aaa") handles the first pair and leaves "a",
	 * giving "ba". It returns null when any argument is null.
	 */
	public static String replace(String from, String to, String source)  
    {  
        if(source == null || from == null || to == null)  
            return null;  
        StringBuffer bf = new StringBuffer("");  
        int index = -1;  
        // Each pass cuts the handled prefix off source, so indexOf always searches from the start
        // of the remaining text.
        while((index = source.indexOf(from)) != -1)  
        {  
            bf.append(source.substring(0, index) + to);  
            source = source.substring(index + from.length());  
            index = -1;  
        }  
        bf.append(source);  
        return bf.toString();  
    }  

	/**
	 * showMsg separates the user-triggered fetch from rightNowBuy, which gets the dialog, toasts
	 * and popup, from the silent prefetch after getModelData.
	 */
	private void getListModelNum(final long id,final boolean showMsg){
		StringRequest request=new StringRequest(Request.Method.POST, "https://www.spec-app.example/index.php?g=Admin&m=app&a=UniformList", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				if(showMsg)
					UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0)
					{
						// A fresh list replaces the old one rather than being appended to, so
						// repeated fetches do not duplicate entries. Every entry gets the
						// requested id, not a value from the response.
						listModelNum=new ArrayList<EntityModelNum>();
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObjectModelNum=jsonArray.getJSONObject(i);
							EntityModelNum modelNum=new EntityModelNum();
							modelNum.setName(jsonObjectModelNum.getString("uniformname"));
							modelNum.setModelId(id);
							listModelNum.add(modelNum);
						}
						if(showMsg){
						WinSelectGoodModel win=new WinSelectGoodModel(ActivityAlreatyBuyModelDetail.this,listModelNum);
						win.show(llActionBar1);
						}
					}
					else if(code==1)
					{
						// Code 1 only shows a toast when the fetch was user-triggered. Any other
						// non-zero code does nothing, and listModelNum keeps its previous
						// contents.
						if(showMsg)
							Toast.makeText(ActivityAlreatyBuyModelDetail.this, "没有查询到数据！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					if(showMsg)
						Toast.makeText(ActivityAlreatyBuyModelDetail.this, "获取数据失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The silent prefetch fails without any message, leaving listModelNum empty so a
				// later rightNowBuy fetches again.
				if(showMsg)
				{
					UtilDialog.closeDialogProcess();
					Toast.makeText(ActivityAlreatyBuyModelDetail.this, "获取数据失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id", ""+id);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * Called only after a successful follow. It sends the stored recom_keyword. If the returned
	 * keyword is non-empty and differs from the stored one, it raises ActivityMain.isHaveNew; it
	 * then stores the new keyword and saves the user, serialized to Base64, under "user" through
	 * UtilSP.
	 */
	private void IsNewRecommend(){
		StringRequest request=new StringRequest(Request.Method.POST, "https://www.spec-app.example/index.php?g=Admin&m=app&a=IsNewRecommend", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0)
					{

						JSONObject jsonObjectdata=jsonObject.getJSONObject("data");
						// An empty keyword leaves both the flag and the stored user untouched.
						if(!jsonObjectdata.getString("recom_keyword").equals("")){

							if(!FragmentUser.user.getRecom_keyword().equals(jsonObjectdata.getString("recom_keyword"))){
								ActivityMain.isHaveNew=true;
							}
							FragmentUser.user.setRecom_keyword(jsonObjectdata.getString("recom_keyword"));

							String userBase64=UtilMethord.object2Base64Str(FragmentUser.user);
							UtilSP.put(getApplicationContext(), "user", userBase64);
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
				Map<String, String> map=new HashMap<String, String>();
				map.put("customer_id", ""+FragmentUser.user.getId());
				map.put("recom_keyword", FragmentUser.user.getRecom_keyword());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * status is the target follow state, and type is the havebuy-derived value chosen in
	 * changeModelAttent.
	 */
	private void changeModelAttentStatus(final long modelId,final long userId,final int status,final int type){
		StringRequest request=new StringRequest(
				Request.Method.POST, 
				"https://www.spec-app.example/index.php?g=Admin&m=app&a=FollowModel", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						UtilDialog.closeDialogProcess();
						try {
							int code=new JSONObject(s).getInt("code");
							// On code 0, the local follow state is flipped from the model's
							// current value and both labels are updated to match. Any other code
							// closes the dialog without a message.
							if(code==0){
								if(model.getAttentStatus()==1){
									Toast.makeText(ActivityAlreatyBuyModelDetail.this, "已取消关注", Toast.LENGTH_SHORT).show();
									model.setAttentStatus(0);
									tvModelAttent1.setText("关注");
									tvModelAttent2.setText("关注");
								}
								else if(model.getAttentStatus()==0){
									Toast.makeText(ActivityAlreatyBuyModelDetail.this, "已关注", Toast.LENGTH_SHORT).show();
									model.setAttentStatus(1);
									tvModelAttent1.setText("取消关注");
									tvModelAttent2.setText("取消关注");
									IsNewRecommend();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						UtilDialog.closeDialogProcess();
						Toast.makeText(ActivityAlreatyBuyModelDetail.this, "操作失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
					}
				}
				){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("term_id", ""+modelId);
				map.put("customer_id", ""+userId);
				map.put("status", ""+status);
				map.put("type", ""+type);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * Inflates the image-text view once and caches it. wv_imageword is reassigned on every call,
	 * but always from the same cached view.
	 */
	private View getViewImageWord(){
		if(viewImageWord==null){
			viewImageWord=LayoutInflater.from(ActivityAlreatyBuyModelDetail.this).inflate(R.layout.layout_image_word, null);
		}

		wv_imageword=(WebView) viewImageWord.findViewById(R.id.wv_imageword);
		return viewImageWord;
	}
		
	/**
	 * Inflates the params view once but rebuilds its rows on every call from model.getMapParams(),
	 * one TextView per entry shown as "key:value". Switching to this tab therefore always shows
	 * the current map, in HashMap iteration order.
	 */
	private View getViewParams(){
		if(viewParams==null){
			viewParams= LayoutInflater.from(ActivityAlreatyBuyModelDetail.this).inflate(R.layout.layout_params, null);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			viewParams.setLayoutParams(lp);
		}

		llparams=(LinearLayout) viewParams.findViewById(R.id.ll_params);
		llparams.removeAllViews();

		Iterator<Map.Entry<String, String>> iterator = model.getMapParams().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			TextView textView=new TextView(this);
			textView.setPadding(75, 8, 0, 5);
			textView.setTextSize(18);
			LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(para);
			textView.setText(entry.getKey()+":"+entry.getValue());
			llparams.addView(textView);
		}
		return viewParams;
	}

	/**
	 * Tab handler: index 0 is image-text, 1 is params, and 2 does nothing. The chosen tab's label
	 * turns orange and the others black, then sv2's child is replaced, because a ScrollView hosts
	 * exactly one direct child.
	 */
	class MyClickListener implements View.OnClickListener{

		private int index=0;

		public MyClickListener(int index) {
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
			}
			else if(index==1){
				tvImageWord.setTextColor(getResources().getColor(android.R.color.black));
				tvParams.setTextColor(getResources().getColor(R.color.text_orange));
				tvRecommend.setTextColor(getResources().getColor(android.R.color.black));
				sv2.removeAllViews();
				sv2.addView(getViewParams());
			}
			else if(index==2){
			}
		}

	}
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Gives the selected position's dot ic_indicator_normal and every other dot
			// ic_indicator_selected, the same pairing used when dot 0 was set up in data2View.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.ic_indicator_normal);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);
				}
			}
		}

	}

	/**
	 * Serves the prebuilt pages from pageViews, and each page view doubles as its own key object,
	 * which isViewFromObject relies on.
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

		/**
		 * Pages are never recreated: this adds the prebuilt view for the position and returns it
		 * as the key, destroyItem detaches it, and the view stays in pageViews for reuse.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to restore.
		 */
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
}
