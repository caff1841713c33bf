/*
 * Search screen for bought items: the user types a keyword or taps a past search, and either way
 * ActivityAlreadyBuySearchResult opens with that text under "keyword". On start it posts a type 2
 * history request for the signed-in user and fills listHistory from the reply. The list adapter is
 * created lazily over that same list and refreshed in place. A clear action posts a delete request
 * and empties the list on success, and after each reply the no-history label or the clear link is
 * shown according to the list's size.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlreadyBuySearch extends Activity{
    private EditText etKeyword;
    private ImageView ivSearch;
    private TextView tvCancel, tvNoHistory, tvClearHistory;
    private ListViewForScrollView lvSearchHistory;
    /**
     * Created by the first showListViewHistory call and reused after that.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * Backs both the adapter and the item-click lookup, so a position in the list view indexes
     * straight into it.
     */
    private List<String> listHistory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_buy_search);

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.tv_activity_already_buy_search_cancel);
        lvSearchHistory = (ListViewForScrollView) findViewById(R.id.lv_activity_already_buy_search_history);
        ivSearch = (ImageView) findViewById(R.id.iv_activity_already_buy_search_search);
        tvNoHistory = (TextView) findViewById(R.id.tv_activity_already_buy_search_no_history);
        tvClearHistory = (TextView) findViewById(R.id.tv_activity_already_buy_search_clear_history);
        etKeyword = (EditText) findViewById(R.id.et_activity_already_buy_search_keyword);
    }

    private void initDatas() {
        // Runs once per creation, so listHistory is still empty when the reply appends to it.
        getSearchHistory();
    }

    private void initEvents() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon and search(View) make the same check and start the same screen;
                // only the toast text differs.
                if (etKeyword.getText().length() <= 0){
                    Toast.makeText(ActivityAlreadyBuySearch.this, "请输入想要购买的商品或型号！", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(ActivityAlreadyBuySearch.this, ActivityAlreadyBuySearchResult.class);
                    intent.putExtra("keyword", etKeyword.getText().toString());
                    startActivity(intent);
                }
            }
        });
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityAlreadyBuySearch.this, ActivityAlreadyBuySearchResult.class);
                // Sends the stored history text as the keyword, not what is in the field.
                intent.putExtra("keyword", listHistory.get(position));
                startActivity(intent);
            }
        });
        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteHistoryList();
            }
        });
    }


    public void finish(View v) {
        finish();
    }

    public void search(View v){
        if (etKeyword.getText().length() <= 0){
            Toast.makeText(this, "请输入要搜索的关键字！", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(this, ActivityAlreadyBuySearchResult.class);
            intent.putExtra("keyword", etKeyword.getText().toString());
            startActivity(intent);
        }
    }

    private void showListViewHistory(){
        // The first call binds a new UtilCommonAdapter to listHistory; later calls pass the list
        // to onDataChange rather than replacing the adapter.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<String>(this, listHistory, R.layout.adapter_want_buy_search_history) {
                @Override
                public void convert(UtilViewHolder holder, String item) {
                    holder.setText(R.id.tv_adapter_want_buy_search_history, item);
                }
            };
            lvSearchHistory.setAdapter(adapter);
        } else {
            adapter.onDataChange(listHistory);
        }
    }

    private void getSearchHistory(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/index.php?g=Admin&m=app&a=SearchHistoryList",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        UtilLog.d(response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int code = responseJson.getInt("code");
                            if (code == 0){
                                // Each element's "name" is appended to listHistory; a missing key
                                // throws, which skips the remaining elements and the visibility
                                // update.
                                JSONArray jsonArray = responseJson.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectHistory = jsonArray.getJSONObject(i);
                                    listHistory.add(jsonObjectHistory.getString("name"));
                                }
                                showListViewHistory();
                            }
                            // Runs whatever the code: a non-zero code leaves the list empty, so
                            // the no-history label shows; otherwise the clear link appears.
                            if (listHistory.size() <= 0){
                                tvNoHistory.setVisibility(View.VISIBLE);
                            }else {
                                tvClearHistory.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows the no-history label and leaves the list
                        // untouched.
                        tvNoHistory.setVisibility(View.VISIBLE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("type", "2");
                // customer_id is left out when nobody is signed in; the map then goes through
                // ServiceApi.getSigAndParam.
                if (FragmentUser.user != null)
                    param.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(param);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    private void DeleteHistoryList(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/index.php?g=Admin&m=app&a=DeleteHistoryList",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        UtilLog.d(response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int code = responseJson.getInt("code");
                            if (code == 0){
                                // On success the list is emptied and the adapter refreshed from
                                // it, so the list view clears without fetching again.
                                listHistory.clear();
                                showListViewHistory();
                                tvClearHistory.setVisibility(View.GONE);
                            }
                            // After a successful clear the list is empty, so this shows the
                            // no-history label; on a non-zero code the list keeps its entries and
                            // the clear link stays visible.
                            if (listHistory.size() <= 0){
                                tvNoHistory.setVisibility(View.VISIBLE);
                            }else {
                                tvClearHistory.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only the no-history label is shown; the entries and
                        // the clear link stay as they were.
                        tvNoHistory.setVisibility(View.VISIBLE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                // Same parameters as the fetch: type 2, plus customer_id when a user is signed in.
                param.put("type", "2");
                if (FragmentUser.user != null)
                    param.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(param);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
