/*
 * Shows the list of models the user wants to buy. The data lives in the static listModel, and one
 * adapter is created on first display and afterwards refreshed with onDataChange. Every onResume
 * queues a Volley POST, then redraws at once from the current list, so earlier data shows until
 * the response arrives. A response with code 0 clears and refills listModel and updates the count
 * and list. Both callbacks hide the progress bar and reveal the count. Row buttons open the
 * specification list or the question screen for that model. Tapping a row opens the detail screen
 * only when its is_full is 1.
 */
package jack.nado.superspecification.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.activities.ActivityQuestion;
import jack.nado.superspecification.activities.ActivityWantBuyModelDetail;
import jack.nado.superspecification.activities.ActivityWantBuySearch;
import jack.nado.superspecification.activities.ActivityWantBuySpecificationList;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 想购买页面
 */
public class FragmentWantBuy extends Fragment {

    /**
     * Cached so the layout is inflated and wired once per fragment instance.
     */
    private View rootView;
    private ListView lvModel;
    private LinearLayout llSearch;
    private TextView tvWantBuyCount;
    private ProgressBar progressBar;

    /**
     * Static, so it outlives this fragment instance and is shared with any code reading
     * FragmentWantBuy.listModel. The adapter is built over this same list.
     */
    public static List<EntityModel> listModel = new ArrayList<>();

    /**
     * Stays null until the first showListViewModel call, which creates and attaches it.
     */
    private UtilCommonAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener setup happen only the first time; later calls reuse the same view
        // tree and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_want_buy, container, false);
            initViews();
            initDatas();
            initEvents();
        }
        // The cached view may still be attached to the previous container. A view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs asynchronously, so initDatas right after it renders the list as it
        // stands now, and the response repaints it later.
        getWantBuyData();
        initDatas();
    }

    private void initViews() {
        lvModel = (ListView) rootView.findViewById(R.id.lv_fragment_want_buy_goods);
        llSearch = (LinearLayout) rootView.findViewById(R.id.ll_fragment_want_buy_search);
        tvWantBuyCount = (TextView) rootView.findViewById(R.id.tv_fragment_want_buy_count);
        // Hidden until the first response or error arrives; both callbacks make it visible.
        tvWantBuyCount.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_fragment_want_buy);
    }

    private void initDatas() {
        // The "" + turns the size into a String; passing a bare int to setText would be read as a
        // resource id.
        tvWantBuyCount.setText("" + listModel.size());
        showListViewModel();
    }

    private void initEvents() {
        //点击搜索栏
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityWantBuySearch.class));
                // Fades the search screen in while this screen holds still beneath it.
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ActivityWantBuyModelDetail.class);
                // The tapped position indexes listModel directly; no header is added to the
                // ListView here, so positions line up.
                intent.putExtra("id", listModel.get(i).getId());
                // Rows whose is_full is not 1 ignore taps; the intent is built but never started.
                if (listModel.get(i).getIs_full() == 1) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 显示 ListView 子项
     */
    private void showListViewModel() {
        // The adapter is built once over listModel. Later calls hand it the same list through
        // onDataChange to redraw.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(getActivity(), listModel, R.layout.adapter_want_buy_model) {
                @Override
                public void convert(UtilViewHolder holder, final EntityModel model) {

                    View.OnClickListener tvSpecificationClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // One listener serves both row buttons and tells them apart by view
                            // id.
                            switch (view.getId()) {
                                case R.id.tv_adapter_want_buy_model_specification:
                                    Intent intent = new Intent(getActivity(), ActivityWantBuySpecificationList.class);
                                    intent.putExtra("modelId", model.getId());
                                    startActivity(intent);
                                    break;
                                case R.id.tv_adapter_want_buy_model_question:
                                    Intent intentquestion = new Intent(getActivity(), ActivityQuestion.class);
                                    intentquestion.putExtra("modelId", model.getId());
                                    intentquestion.putExtra("mode", 1);
                                    // The shared user's ifbuy is set to 1 before the question
                                    // screen opens, and only when a user is signed in.
                                    if (FragmentUser.user != null) {
                                        FragmentUser.user.setIfbuy(1);
                                    }
                                    startActivity(intentquestion);
                                    break;
                            }
                        }
                    };

                    holder.setClick(R.id.tv_adapter_want_buy_model_specification, tvSpecificationClick);
                    holder.setClick(R.id.tv_adapter_want_buy_model_question, tvSpecificationClick);
                    holder.setText(R.id.tv_adapter_want_buy_model_name, model.getName());
                    holder.setText(R.id.tv_adapter_want_buy_model_description, model.getDescription());
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    // The default drawable is the placeholder shown while ServiceApi.imageLoader
                    // fetches the model image.
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                }
            };
            lvModel.setAdapter(adapter);
        } else {
            adapter.onDataChange(listModel);
        }
    }

    /**
     * 获取想购买的商品列表
     */
    private void getWantBuyData() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=WantBuy", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->", "getWantBuyData", s);
                // Both callbacks do this, so the spinner is removed after either success or
                // failure.
                tvWantBuyCount.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-zero code leaves listModel and the screen untouched.
                    if (jsonObject.getInt("code") == 0) {
                        // The list is cleared before refilling. If a field is missing partway
                        // through, the catch below leaves only the entries added so far, and the
                        // view is not refreshed.
                        listModel.clear();
                        JSONArray jsonArrayModel = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArrayModel.length(); i++) {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArrayModel.getJSONObject(i);
                            // Each getX call throws JSONException when the key is missing, which
                            // sends control straight to the catch.
                            model.setId(jsonObjectModel.getLong("term_id"));
                            model.setName(jsonObjectModel.getString("name"));
                            model.setDescription(jsonObjectModel.getString("description"));
                            model.setImageUrl(jsonObjectModel.getString("term_img"));
                            model.setIs_full(jsonObjectModel.getInt("is_full"));
                            listModel.add(model);
                        }
                        tvWantBuyCount.setText("" + listModel.size());
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the list and its contents stay as they were.
                UtilLog.d("----->", "getWantBuyData", "error");
                tvWantBuyCount.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // customer_id is sent only when a user is signed in; otherwise the body holds only
                // what getSigAndParam adds to an empty map.
                if (FragmentUser.user != null) {
                    map.put("customer_id", "" + FragmentUser.user.getId());
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
