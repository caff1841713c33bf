/*
 * Shows a paged list of previously bought models that match a search keyword, and links each row
 * to its instructions, a question screen or its detail screen. The keyword arrives as an intent
 * extra. onCreate binds the views, shows a progress dialog and requests page 1. Later pages are
 * requested by loadmore, which the load-more list view calls once showListViewModel has registered
 * this activity. Each successful response appends parsed EntityModel rows to listModel and
 * refreshes the adapter. The page field is shared by loadmore, the request parameters and both
 * failure paths, which roll it back so the same page is requested again.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.interfaces.LoadMore;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewLoadMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:买过的商品的搜索结果
 */
public class ActivityAlreadyBuySearchResult extends Activity implements LoadMore {
    /**
     * Both response paths call loadmoreComplete on this view, whether or not the page arrived.
     */
    private ListViewLoadMore lvModel;
    private UtilCommonAdapter adapter;
    /**
     * Only ever appended to and never cleared, so it holds every page fetched so far, in order,
     * and backs both the adapter and the row-click lookups.
     */
    private List<EntityModel> listModel = new ArrayList<>();
    private TextView tvKeyword;
    private TextView tvModelCount;
    private TextView tv_AddTerm;
    private View rootView;
    /**
     * A 1-based page number. loadmore raises it before each request, and a failed request lowers
     * it again. For example, if page 3 fails, page goes back to 2 and the next load-more asks for
     * 3 again.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_buy_search_result);
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    public void loadmore() {
        page++;
        getSearchResult(tvKeyword.getText().toString());
    }

    /**
     * Takes a View so it can act as an XML onClick handler; it ignores the argument.
     */
    public void finish(View view) {
        finish();
    }

    private void initViews() {
        tvKeyword = (TextView) findViewById(R.id.tv_activity_already_buy_search_result_keyword);
        tvModelCount = (TextView) findViewById(R.id.tv_activity_already_buy_search_result_model_count);
        lvModel = (ListViewLoadMore) findViewById(R.id.lv_activity_already_buy_search_result_model);
        tv_AddTerm = (TextView) findViewById(R.id.tv_AddTerm);

    }

    private void initDatas() {
        String keyword = getIntent().getStringExtra("keyword");
        tvKeyword.setText(keyword);

        // The dialog opened here is closed by whichever listener, success or error, handles the
        // first response.
        UtilDialog.showDialogProcess(ActivityAlreadyBuySearchResult.this);
        getSearchResult(keyword);
    }

    private void initEvents() {
        lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityAlreadyBuySearchResult.this, ActivityAlreatyBuyModelDetail.class);
                // The position indexes listModel directly, so it matches only while the adapter
                // shows that same list.
                intent.putExtra("modelId",listModel.get(position).getId());
                // The detail screen opens only for models whose is_full is 1; tapping any other
                // row does nothing.
                if(listModel.get(position).getIs_full() == 1) {
                    startActivity(intent);
                }
            }
        });
      //命名词条
        tv_AddTerm.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(ActivityAlreadyBuySearchResult.this, ActivityAddTerm.class);
               startActivity(intent);
           }
       });
    }

    /**
     * The first call builds the adapter, attaches it and registers this activity for load-more, so
     * loadmore can fire only after a page has loaded. Later calls pass the larger list to
     * onDataChange.
     */
    private void showListViewModel() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(this, listModel, R.layout.adapter_already_buy_model) {
                @Override
                public void convert(UtilViewHolder holder, final EntityModel model) {
                    // One listener serves both buttons in a row and chooses its action by view id.
                    // The final model it captures makes each row open its own model.
                    View.OnClickListener tvSpecificationClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                               case R.id.tv_adapter_already_buy_model_specification:
                                   //查看说明书
                                   Intent intent = new Intent(ActivityAlreadyBuySearchResult.this, ActivityAlreadyBuySpecificationList.class);
                                   intent.putExtra("modelId",model.getId());
                                   startActivity(intent);
                                   break;
                               case R.id.tv_adapter_already_buy_model_question:
                                   //提问
                                   Intent intentquestion = new Intent(ActivityAlreadyBuySearchResult.this, ActivityQuestion.class);
                                   intentquestion.putExtra("modelId",model.getId());
                                   intentquestion.putExtra("mode",2);
                                   // Sets the user's ifbuy flag to 2 before the question screen
                                   // opens; ActivityAnswerDetail later sends this flag as its type
                                   // parameter.
                                   if (FragmentUser.user != null) {
                                       FragmentUser.user.setIfbuy(2);
                                   }
                                   startActivity(intentquestion);

                                   break;
                            }
                        }
                    };
                    holder.setClick(R.id.tv_adapter_already_buy_model_specification, tvSpecificationClick);
                    holder.setClick(R.id.tv_adapter_already_buy_model_question, tvSpecificationClick);
                    holder.setText(R.id.tv_adapter_already_buy_model_name, model.getName());
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    // Sets a default picture, then loads the URL through the shared
                    // ServiceApi.imageLoader.
                    iv_img.setTag(model.getImageUrl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImageUrl())) {
                        iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                    }
                }
            };
            lvModel.setAdapter(adapter);
            lvModel.setLoadMore(this);
        } else {
            adapter.onDataChange(listModel);
        }
    }

    private void getSearchResult(final String keyword) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=SearchModelList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d(s);
                // These run before parsing, so the dialog closes and loading ends even if the body
                // is not valid JSON.
                UtilDialog.closeDialogProcess();
                lvModel.loadmoreComplete();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success. Each list item maps term_id, name, term_img and
                    // is_full. A missing key throws JSONException, which skips the rest of the
                    // list and the refresh, but items already added stay in listModel.
                    if (code == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObjectData.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArray.getJSONObject(i);
                            model.setId(jsonObjectModel.getLong("term_id"));
                            model.setName(jsonObjectModel.getString("name"));
                            model.setImageUrl(jsonObjectModel.getString("term_img"));
                            model.setIs_full(jsonObjectModel.getInt("is_full"));
                            listModel.add(model);
                        }
                        showListViewModel();
                        // Once any result is present, the add-term button is hidden; nothing in
                        // this screen shows it again.
                        if (listModel.size() > 0) {
                            tv_AddTerm.setVisibility(View.GONE);
                        }
                        // search_num is the total the server reports, not the number of rows
                        // loaded so far.
                        tvModelCount.setText("符合搜索的商品共" + jsonObjectData.getString("search_num") + "件");
                    } else {
                        page--;     //这一页没取到，下次加载时重新请求
                    }
                } catch (JSONException e) {
                    // A parse failure leaves page unchanged, unlike the non-zero code and network
                    // error paths.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilDialog.closeDialogProcess();
                lvModel.loadmoreComplete();
                page--;     //这一页没取到，下次加载时重新请求
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("keyword", keyword);
                map.put("page", page + "");
                if (FragmentUser.user != null) {
                    map.put("customer_id", FragmentUser.user.getId() + "");
                }
                map.put("type", "2");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

}
