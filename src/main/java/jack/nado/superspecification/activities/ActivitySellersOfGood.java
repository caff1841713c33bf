/*
 * Lists the sellers of a chosen model and opens a seller's item page through the Alibaba SDK trade
 * service. The model arrives as a serialized EntityModelNum extra, and its id and name are posted
 * to the server. The returned JSON array is turned into EntitySeller rows shown through a
 * UtilCommonAdapter. Tapping a row first requires an SDK login, which fills the static
 * taobao_username and buyer_id. Later taps store open_iid and product_id statically and open the
 * item page. After a successful payment, OrderReturn posts those statics together with ids held by
 * FragmentUser, ActivityWantBuyModelDetail and ActivityFriendTrend.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModelNum;
import jack.nado.superspecification.entities.EntitySeller;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySellersOfGood extends Activity
{
	private ImageView ivBack;
	private ListView lvSellers;
	private TextView tvSellerCount;
	/**
	 * Stays null until the first list load. showListViewSellers builds it once and afterwards only
	 * pushes data changes.
	 */
	private UtilCommonAdapter adapter = null;
	/**
	 * Filled only by getSellers, which appends rows and never clears them, so a list view position
	 * is also an index into this list.
	 */
	private List<EntitySeller> listSeller = new ArrayList<EntitySeller>();
	/**
	 * An empty string means no login has succeeded since this screen last ran initDatas. The login
	 * callback sets it to a non-empty value.
	 */
	public static String taobao_username;
	public static String product_id=null;
	/**
	 * open_iid and product_id are set on each row tap, and buyer_id on login. Being static, they
	 * outlive the activity and are read by OrderReturn.
	 */
	public static String open_iid=null;
	public static String buyer_id=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellers_of_good);
		
		initViews();
		initDatas();
		initEvents();
	}
	
	private void initViews()
	{
		this.ivBack = (ImageView) findViewById(R.id.iv_activity_sellers_of_good_back);
		this.lvSellers = (ListView) findViewById(R.id.lv_activity_sellers_of_good_sellers);
		this.tvSellerCount = (TextView) findViewById(R.id.tv_activity_seller_of_good_count);
	}
	
	private void initDatas()
	{

		// Cleared on every creation of the screen, so a login from an earlier visit does not count
		// here.
		taobao_username="";

		// The extra must be present. A model id of -1 shows an error and closes the screen without
		// sending any request.
		EntityModelNum entity = (EntityModelNum) getIntent().getSerializableExtra("modelNum");

		if (entity.getModelId()==-1)
		{
			Toast.makeText(this, "获取数据失败，请检测网络重试！", Toast.LENGTH_SHORT).show();

			finish();
		}
		else
		{
			// getSellers closes this dialog in both its success and error listeners.
			UtilDialog.showDialogProcess(ActivitySellersOfGood.this);

			getSellers(entity.getModelId(), entity.getName());
		}
	}
	private void initEvents()
	{

		// 初始化SDK
		AlibabaSDK.turnOnDebug();//调试模式打开
		// The init result is only reported by toast. Nothing here waits for it before the login or
		// trade calls.
		AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(ActivitySellersOfGood.this, "初始化成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(ActivitySellersOfGood.this, "初始化异常", Toast.LENGTH_SHORT).show();
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		lvSellers.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Without a login, the tap only opens the login screen and does not open the item.
				// The user has to tap the row again after logging in.
				if (taobao_username.equals(""))
					showLogin(view);
				else
				{
					// These statics are captured now but read later, when OrderReturn builds its
					// parameters after the payment callback.
					ActivitySellersOfGood.open_iid=listSeller.get(position).getOpenId();
					ActivitySellersOfGood.product_id=listSeller.get(position).getId();
					Toast.makeText(ActivitySellersOfGood.this, open_iid+product_id+buyer_id+ FragmentUser.user.getId()+ActivityWantBuyModelDetail.term_id+ActivityFriendTrend.forward_customer_id, Toast.LENGTH_SHORT).show();
					showItemDetailPage(view,position);
				}
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the SDK's CallbackContext; nothing is handled
		// locally.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logs out through the SDK LoginService and reports the outcome by toast. It leaves
	 * taobao_username and buyer_id unchanged.
	 */
	public void logout(View view) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.logout(this, new LogoutCallback() {
			@Override
			public void onFailure(int code, String msg) {

				Toast.makeText(ActivitySellersOfGood.this, "登出失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				Toast.makeText(ActivitySellersOfGood.this, "登出成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showLogin(View view) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.showLogin(this, new LoginCallback() {
			@Override
			public void onSuccess(Session result) {
				Toast.makeText(ActivitySellersOfGood.this, "欢迎" + result.getUser().nick+result.getUser().avatarUrl, Toast.LENGTH_SHORT).show();
				// The user's toString serves only as the non-empty flag checked in the row click
				// listener. The SDK user id is kept in buyer_id for OrderReturn.
				taobao_username=result.getUser().toString();
				buyer_id=result.getUser().id;
			}

			@Override
			public void onFailure(int code, String message) {

				Toast.makeText(ActivitySellersOfGood.this, "授权取消"+code+message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 展示所选商家的商品详情页。
	 *
	 * @param position 商家在列表中的位置
	 */
	public void showItemDetailPage(View view,int position) {

		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		// 以商品的open_iid打开详情页
		ItemDetailPage itemDetailPage = new ItemDetailPage(listSeller.get(position).getOpenId()+"", null);


		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID"; // 这里需要替换成正确的值

		// On a successful payment, OrderReturn and RecieveMessage are queued one after the other,
		// and neither waits for the other's response.
		tradeService.show(itemDetailPage, taokeParams, this, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(ActivitySellersOfGood.this,"失败 "+code+msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				Toast.makeText(ActivitySellersOfGood.this,"成功",Toast.LENGTH_SHORT).show();
				OrderReturn();
				RecieveMessage();
			}
		});
	}
	private void RecieveMessage()
	{
		// Sends a signed request with no fields of its own. The response's "code" is parsed but no
		// branch acts on it.
		StringRequest request=new StringRequest(Request.Method.POST,
				"https://www.shop-backend.example/index.php?g=Admin&m=app&a=RecieveMessage",new Response.Listener<String>()
		{

			@Override
			public void onResponse(String json) {
				UtilDialog.closeDialogProcess();
				try {
					JSONObject jsonObject=new JSONObject(json);
					int code=jsonObject.getInt("code");

				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				UtilDialog.closeDialogProcess();
			}
		}
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	private void OrderReturn()
	{
		// Reports a completed purchase. Only the response is logged, and any JSON error is
		// printed.
		StringRequest request=new StringRequest(Request.Method.POST,
				"https://www.shop-backend.example/index.php?g=Admin&m=app&a=OrderReturn",new Response.Listener<String>()
		{
			@Override
			public void onResponse(String json)
			{
				UtilLog.d(json);
				UtilDialog.closeDialogProcess();

				try
				{
					JSONObject jsonObject=new JSONObject(json);

					int code=jsonObject.getInt("code");
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				UtilDialog.closeDialogProcess();
			}
		}
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<>();
				// Values are read when Volley builds the body. FragmentUser.user must be non-null,
				// and the statics of the other screens must already be set.
				map.put("term_id",ActivityWantBuyModelDetail.term_id);
				map.put("open_iid",open_iid);
				map.put("buyer_id",buyer_id);
				map.put("customer_id",FragmentUser.user.getId()+"");
				map.put("forward_id",ActivityFriendTrend.forward_customer_id);
				map.put("product_id",product_id);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	private void showListViewSellers()
	{
		// The first call creates and attaches the adapter. Later calls hand the same list to
		// onDataChange.
		if (adapter == null)
		{
			adapter = new UtilCommonAdapter<EntitySeller>(ActivitySellersOfGood.this
					, listSeller, R.layout.adapter_seller_of_good)
			{
				@Override
				public void convert(UtilViewHolder holder, EntitySeller seller)
				{
					holder.setText(R.id.tv_adapter_seller_of_good_title, seller.getTitle());
					// With a tradeCount of 12 and a nick of "abc", this shows "月销12笔     abc".
					holder.setText(R.id.tv_adapter_seller_of_good_count_seller, "月销" + seller.getTradeCount() + "笔     " + seller.getSeller());
					holder.setText(R.id.tv_adapter_seller_of_good_price, "￥" + seller.getPrice());
					holder.setText(R.id.tv_adapter_seller_of_good_item_location, seller.getAddress());
					
					NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
					// The default image shows until the shared imageLoader delivers this seller's
					// image URL.
					iv_img.setTag(seller.getImageUrl());
					iv_img.setDefaultImageResId(R.drawable.default_img);
					
					if (iv_img.getTag().equals(seller.getImageUrl()))
					{
						iv_img.setImageUrl(seller.getImageUrl(), ServiceApi.imageLoader);
					}
				}
			};
			
			lvSellers.setAdapter(adapter);
		}
		else
		{
			adapter.onDataChange(listSeller);
		}
	}
	
	/**
	 * Posts term_id and uniformname. When "code" is 0, each element of "data" is mapped field by
	 * field into an EntitySeller.
	 */
	private void getSellers(final long modelId, final String name)
	{
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.shop-backend.example/index.php?g=Admin&m=app&a=ProductList"
				, new Response.Listener<String>()
				{

					@Override
					public void onResponse(String json)
					{
						UtilLog.d(json);
						UtilDialog.closeDialogProcess();
						
						try
						{
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							// A non-zero code leaves the list empty with no message. A field
							// missing partway through the array stops the loop: the earlier rows
							// stay in listSeller, but the list view and count are not refreshed.
							if (code == 0)
							{
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++)
								{
									JSONObject jsonObjectSeller = jsonArray.getJSONObject(i);
									
									EntitySeller seller = new EntitySeller();
									seller.setId(jsonObjectSeller.getString("id"));
									seller.setOpenId(jsonObjectSeller.getString("open_iid"));
									seller.setImageUrl(jsonObjectSeller.getString("pic_url"));
									seller.setTitle(jsonObjectSeller.getString("title"));
									seller.setSeller(jsonObjectSeller.getString("nick"));
									seller.setAddress(jsonObjectSeller.getString("item_location"));
									seller.setPrice(jsonObjectSeller.getDouble("price"));
									seller.setTradeCount(jsonObjectSeller.getInt("commission_num"));

									listSeller.add(seller);
								}
								
								showListViewSellers();
								
								// The count covers every row held in listSeller, not only the rows
								// from this response.
								tvSellerCount.setText("为您挑选出" + listSeller.size() + "个商家");
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				UtilDialog.closeDialogProcess();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				// The id is sent as a decimal string, so 42 becomes "42".
				map.put("term_id", modelId + "");
				map.put("uniformname", name);
				
				return ServiceApi.getSigAndParam(map);
			}
		};

		ServiceApi.queue.add(request);
	}

	

	
}
