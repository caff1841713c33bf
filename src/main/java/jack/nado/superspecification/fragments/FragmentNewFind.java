/*
 * Shows recommended items for the signed-in user and opens a tapped item in the trade SDK's item
 * detail page. The SDK is initialised once, when the view is first created. After that, each
 * onResume either sends the user to login or, if the user has a buyer id, posts RecommendGet. Its
 * response refills the static listModel and rebinds the single adapter. Row binding and click
 * handling both index the same listModel, and because that list is static, all instances share it.
 */
package jack.nado.superspecification.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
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
import jack.nado.superspecification.activities.ActivityLogin;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewFind extends Fragment {
    private View rootView;
    private ListViewForScrollView lvModel;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout ll_needLogin;

    private TextView tv_title;


    private boolean TB_login = false;
    public static List<EntityModel> listModel = new ArrayList<>();

    private UtilCommonAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated and wired only once; later calls reuse the cached view, so initTb
        // also runs only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_find, container, false);
            initViews();
            initDatas();
            initEvents();
        }
        // A reused view may still belong to the previous container, and a view can have only one
        // parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume while signed out hides the list, shows the login prompt and opens the login
        // screen again. Coming back without signing in therefore repeats the redirect.
        if(FragmentUser.user == null){
            lvModel.setVisibility(View.GONE);
            ll_needLogin.setVisibility(View.VISIBLE);
            //跳转到登陆页面
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivity(intent);
        }else {
            lvModel.setVisibility(View.VISIBLE);
            ll_needLogin.setVisibility(View.GONE);
            // Without a buyer id no request is sent, and the list keeps its last contents.
            if(FragmentUser.user.getbuyerid() != null){
                RecommendGet();
            }
        }
    }

    private void initViews() {
        lvModel = (ListViewForScrollView) rootView.findViewById(R.id.lv_fragment_newfind);
        ll_needLogin = (LinearLayout) rootView.findViewById(R.id.ll_needLogin);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
    }

    private void initDatas() {
        initTb();
    }

    private void initEvents() {
        lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The numeric id from listModel is turned into a string for the detail page, so
                // 123 becomes "123".
                showItemDetailPage(listModel.get(position).getId()+ "");
            }
        });
    }

    private void initTb(){
        /**
         * SDK 初始化
         */
        AlibabaSDK.turnOnDebug();
        // Initialisation is asynchronous and both callbacks are empty, so nothing here waits for
        // its result or reports it.
        AlibabaSDK.asyncInit(getActivity(), new InitResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 商品详情页打开
     * @param id
     */
    public void showItemDetailPage(String id){
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);

//宝贝ID
        String itemId = id;
        ItemDetailPage itemDetailPage = new ItemDetailPage(itemId,null);
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = "YOUR_TAOKE_PID";
        // A failure shows a toast with the code and message appended to the failure text; a
        // completed payment shows a success toast.
        tradeService.show(itemDetailPage,taokeParams, getActivity(), null,new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivity(), "失败 " + code + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {

                Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 显示 ListView 子项
     */
    private void showListViewModel() {
        // Clears ActivityMain.isHaveNew each time the list is shown, whether or not the response
        // had rows.
        ActivityMain.isHaveNew = false;
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(getActivity(), listModel, R.layout.adapter_newfind_model) {
                @Override
                public void convert(UtilViewHolder holder, EntityModel model) {

                    // The row layout shows the name in two separate views.
                    holder.setText(R.id.et_adapter_already_buy_model_name, model.getName());
                    holder.setText(R.id.tv_adapter_already_buy_model_name, model.getName());
                    holder.setText(R.id.tv_promotionprice, model.getPromotionPrice());
                    // Joins province and city with a hyphen, so "A" and "B" become "A-B".
                    holder.setText(R.id.tv_proc_city, String.valueOf(model.getProv()) + "-" + String.valueOf(model.getCity()));
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImageUrl());
                    if (iv_img.getTag().equals(model.getImageUrl())) {
                        iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                    }
                }
            };
            lvModel.setAdapter(adapter);
        } else {
            adapter.onDataChange(listModel);
        }

    }

    /**
     * 获取推荐商品
     */
    private void RecommendGet(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/index.php?g=Admin&m=app&a=RecommendGet", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->","RecommendGet",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Unlike the bought list, entries sit directly under data as an array. Only
                    // code 0 replaces listModel, and a JSONException mid-loop leaves it partly
                    // refilled without a rebind.
                    if (jsonObject.getInt("code") == 0) {
                        listModel.clear();
                        JSONArray jsonArrayModel = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayModel.length(); i++) {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArrayModel.getJSONObject(i);

                            model.setId(jsonObjectModel.getLong("itemId"));
                            model.setName(jsonObjectModel.getString("itemName"));
                            // price goes through UtilMethord.getJsonObject rather than a typed
                            // getter. promotionPrice is read as a string, and it is the price the
                            // row displays.
                            model.setPrice(UtilMethord.getJsonObject(jsonObjectModel.get("price")));
                            model.setPromotionPrice(jsonObjectModel.getString("promotionPrice"));
                            model.setProv(jsonObjectModel.getString("prov"));
                            model.setCity(jsonObjectModel.getString("city"));
                            model.setImageUrl("http:" + jsonObjectModel.getString("pic"));
                            listModel.add(model);
                        }
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and the list keeps its previous rows.
                UtilLog.d("----->","RecommendGet","error");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // FragmentUser.user is read here without a null check. This relies on RecommendGet
                // being called only from onResume, after the user and buyer id were found to be
                // non-null.
                map.put("customer_id",""+ FragmentUser.user.getId());
                map.put("userid",FragmentUser.user.getbuyerid());
                map.put("keyword",FragmentUser.user.getRecom_keyword());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);

    }

}
