/*
 * Runs a keyword search and shows the matching models in a list that loads further pages on
 * demand. The keyword arrives as the "keyword" intent extra and is shown in tvKeyword. The first
 * page request goes out from onCreate with a progress dialog. Each successful response appends its
 * models to listModel, builds or refreshes the shared adapter and rewrites the match count. The
 * list's load-more callback bumps page and reruns the search with the text in tvKeyword. Tapping a
 * row opens a detail screen, and each row's two buttons open a specification list or a question
 * screen for that model.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * 搜索结果界面
 * Screen that lists search results for the keyword passed in the "keyword" extra, one page at
 * a time.
 */
public class ActivityWantBuySearchResult extends Activity implements LoadMore
{

    private TextView tvCancel;
    private ListViewLoadMore lvModel;
    private LinearLayout llSearch;
    private UtilCommonAdapter adapter = null;
    /**
     * Holds the models from every page received so far. The adapter is built on this same list, so
     * entries appended here show after the next refresh.
     */
    private List<EntityModel> listModel = new ArrayList<>();
    /**
     * Page number sent with each request. It starts at 1 and grows for each next page; a page that
     * fails or answers another code steps it back, so that page is asked for again.
     */
    private int page = 1;
    private TextView tvModelCount;
    private TextView tvKeyword;

    /**
     * Views must be looked up before initDatas, because initDatas writes the keyword into
     * tvKeyword and sends the first request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_buy_search_result);
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * The list calls this when it wants more rows. The keyword is read back from tvKeyword rather
     * than from the intent, since initDatas stored it there. Example: after page 1 succeeds this
     * asks for page 2; if that fails, page returns to 1 and the next call asks for 2 again.
     */
    @Override
    public void loadmore() {
         page++;
        getSearchResult(tvKeyword.getText().toString());
    }

    private void initViews()
    {
        tvCancel = (TextView) findViewById(R.id.tv_activity_want_buy_search_result_cancel);
        lvModel = (ListViewLoadMore) findViewById(R.id.lv_activity_want_buy_search_result_model);
        llSearch = (LinearLayout) findViewById(R.id.ll_activity_want_buy_search_result_search);
        tvModelCount = (TextView) findViewById(R.id.tv_activity_want_buy_search_result_model_count);
        tvKeyword = (TextView) findViewById(R.id.tv_activity_want_buy_search_result_keyword);
    }

    private void initDatas()
    {
        String keyword = getIntent().getStringExtra("keyword");
        tvKeyword.setText(keyword);
        // Either callback of the request closes the progress dialog shown here.
        UtilDialog.showDialogProcess(this);
        getSearchResult(keyword);
    }

    private void initEvents()
    {
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Tapping the search bar closes this screen, just like the cancel button.
        llSearch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                Intent intent = new Intent(ActivityWantBuySearchResult.this, ActivityWantBuyModelDetail.class);
                intent.putExtra("id", listModel.get(position).getId());
               // Only a model whose is_full is 1 opens the detail screen; for any other value the
               // tap does nothing, though the intent has already been built.
               if(listModel.get(position).getIs_full()==1){
                startActivity(intent);
               }
            }
        });
    }

    /**
     * The first successful page creates the adapter, attaches it and registers this activity as
     * the load-more listener, so paging only starts once a first page has arrived. Later calls
     * hand the same listModel back to the adapter so it redraws.
     */
    private void showListViewModel()
    {
        if (adapter == null)
        {
            adapter = new UtilCommonAdapter<EntityModel>(this, listModel, R.layout.adapter_want_buy_model)
            {
                @Override
                public void convert(UtilViewHolder holder, final EntityModel model)
                {
                    // One listener serves both buttons of a row and picks its target by the
                    // clicked view's id. It captures this row's model, so each bind makes a new
                    // listener.
                    View.OnClickListener tvSpecificationClick = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            switch (v.getId()) {
                                case R.id.tv_adapter_want_buy_model_specification:
                                    Intent intent = new Intent(ActivityWantBuySearchResult.this,ActivityWantBuySpecificationList.class);
                                    intent.putExtra("modelId",model.getId());
                                    startActivity(intent);
                                    break;
                                case R.id.tv_adapter_want_buy_model_question:
                                    Intent intentquestion = new Intent(ActivityWantBuySearchResult.this,ActivityQuestion.class);
                                    intentquestion.putExtra("modelId",model.getId());
                                    intentquestion.putExtra("mode",1);
                                    // If a user is logged in, their ifbuy flag is set to 1 before
                                    // the question screen opens. With no user logged in, the
                                    // screen still opens with mode 1.
                                    if (FragmentUser.user != null)
                                    {
                                        FragmentUser.user.setIfbuy(1);
                                    }
                                    startActivity(intentquestion);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    holder.setClick(R.id.tv_adapter_want_buy_model_specification,tvSpecificationClick);
                    holder.setClick(R.id.tv_adapter_want_buy_model_question,tvSpecificationClick);

                    holder.setText(R.id.tv_adapter_want_buy_model_name,model.getName());
                    // The default image shows until ServiceApi.imageLoader delivers the model's
                    // image.
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImageUrl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImageUrl()))
                    {
                        iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                    }
                }
            };
            lvModel.setAdapter(adapter);
            lvModel.setLoadMore(this);
        } else
        {
            adapter.onDataChange(listModel);
        }
    }

    /**
     * 搜索商品
     */
    private void getSearchResult(final String keyword)
    {
        // Sends a POST whose form body comes from getParams below. Volley calls the listener or
        // the error listener on the main thread.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/index.php?g=Admin&m=app&a=SearchModelList", new Response.Listener<String>()
        {

            @Override
            public void onResponse(String s)
            {
                UtilLog.d(s);
               // The dialog and the list's loading state are cleared before parsing, so both end
               // even when the body fails to parse.
               UtilDialog.closeDialogProcess();
                lvModel.loadmoreComplete();
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 0 is handled. Any other code leaves the list and the count
                    // unchanged, and the same page is asked for again next time.
                    if (code == 0)
                    {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        //商品列表
                        JSONArray jsonArray = jsonObjectData.getJSONArray("list");
                        // Each entry's term_id, name, term_img and is_full become one model,
                        // appended after the rows from earlier pages. A missing key throws
                        // JSONException and stops the loop. Entries added before that stay in
                        // listModel, but the list is not redrawn.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArray.getJSONObject(i);
                            model.setId(jsonObjectModel.getLong("term_id"));
                            model.setName(jsonObjectModel.getString("name"));
                            model.setImageUrl(jsonObjectModel.getString("term_img"));
                            model.setIs_full(jsonObjectModel.getInt("is_full"));
                            listModel.add(model);
                        }
                        showListViewModel();
                        // search_num is shown exactly as the server sends it and replaces the text
                        // from any earlier page.
                        tvModelCount.setText("符合搜索的商品共"+jsonObjectData.getString("search_num")+"件");

                    }
                    else
                    {
                        page--;
                    }

                } catch (JSONException e)
                {
                    // A parse failure is only printed. page is not stepped back, so the next load
                    // asks for the following page.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Mirrors the success path: the dialog and the list's loading state are cleared,
                // then page steps back. Example: a failed first request leaves page at 0, so the
                // next loadmore asks for page 1 again.
                UtilDialog.closeDialogProcess();
                lvModel.loadmoreComplete();
                page--;     //这一页没取到，下次加载时重新请求
            }

        })
        {
            // Volley calls this when it builds the body, so page is read from the field at that
            // moment, not when the request object was made. customer_id is sent only when a user
            // is logged in, and type is always 1. The whole map goes through
            // ServiceApi.getSigAndParam, and its result is what gets posted.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("keyword", keyword);
                map.put("page", page + "");
                if (FragmentUser.user != null)
                {
                    map.put("customer_id", FragmentUser.user.getId() + "");
                }
                map.put("type", "1");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

}
