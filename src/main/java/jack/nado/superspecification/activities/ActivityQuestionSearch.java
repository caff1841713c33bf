/*
 * Search entry screen for questions: shows the user's past search keywords and starts a search
 * from typed text or a tapped history entry. modelId comes in as a "modelId" extra (-1 when
 * missing) and is forwarded to the add-question and search-result screens. getSearchHistory fills
 * listHistory once on creation and showListViewHistory binds it; DeleteHistoryList empties it
 * after the server confirms. Both requests post type "3" plus the customer id when a user is
 * logged in, and each updates the no-history text and clear button from the list size after its
 * response.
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

public class ActivityQuestionSearch extends Activity {
    private TextView tvAddQuestion;
    private ImageView ivSearch;
    private EditText etKeyword;
    private TextView tvNoHistory;
    private TextView tvClearHistory;
    private ListViewForScrollView lvSearchHistory;
    /**
     * Stays -1 when the intent has no "modelId" extra, and is passed on unchanged in that case.
     */
    private long modelId = -1;
    private UtilCommonAdapter adapter = null;
    /**
     * Keywords shown in the history list, in server order; list row positions index into it.
     */
    private List<String> listHistory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityquestionsearch);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tvAddQuestion = (TextView) findViewById(R.id.tv_activity_addquestion);
        ivSearch = (ImageView) findViewById(R.id.iv_activity_question_search);
        etKeyword = (EditText) findViewById(R.id.et_activity_question_search_keyword);
        tvNoHistory = (TextView) findViewById(R.id.tv_activity_want_buy_search_no_history);
        tvClearHistory = (TextView) findViewById(R.id.tv_activity_already_buy_search_clear_history);
        lvSearchHistory = (ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_search_history);


    }

    private void initDatas() {
        modelId = getIntent().getLongExtra("modelId", -1);
        getSearchHistory();
    }

    /**
     * Closes the screen; the single View parameter matches the form used by click handlers
     * declared in a layout.
     */
    public void finish(View v) {
        finish();
    }

    private void initEvents() {
        tvAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityQuestionSearch.this, ActivityAddQuestion.class);
                intent.putExtra("modelId", modelId);
                startActivity(intent);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text of just spaces has length above zero and
                // is sent as the keyword.
                if (etKeyword.getText().length() <= 0) {
                    Toast.makeText(ActivityQuestionSearch.this, "请输入想要搜索的问答！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ActivityQuestionSearch.this, ActivityQuestionSearchResult.class);
                    intent.putExtra("keyword", etKeyword.getText().toString());
                    intent.putExtra("modelId", modelId);
                    startActivity(intent);
                }
            }
        });
        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteHistoryList();
            }
        });
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityQuestionSearch.this, ActivityQuestionSearchResult.class);
                // A tapped history row reruns that stored keyword with the same modelId as a typed
                // search.
                intent.putExtra("keyword", listHistory.get(position));
                intent.putExtra("modelId", modelId);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the adapter on the first call; afterwards it passes listHistory back through
     * onDataChange so the view reflects adds and clears.
     */
    private void showListViewHistory() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<String>(ActivityQuestionSearch.this, listHistory, R.layout.adapter_want_buy_search_history) {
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

    /**
     * Fetches the saved keywords; names are appended without clearing first, which holds up
     * because this runs only once, from initDatas.
     */
    private void getSearchHistory() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=SearchHistoryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                UtilLog.d(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectHistory = jsonArray.getJSONObject(i);
                            listHistory.add(jsonObjectHistory.getString("name"));
                        }
                        showListViewHistory();
                    }
                    // Runs for any parsed code, not just 0: an empty list shows the no-history
                    // text, otherwise the clear button appears.
                    if (listHistory.size() <= 0) {
                        tvNoHistory.setVisibility(View.VISIBLE);
                    } else {
                        tvClearHistory.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure is treated like having no history.
                tvNoHistory.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "3");
                // Without a logged-in user the request is sent without customer_id.
                if (FragmentUser.user != null)
                    map.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Deletes history with type "3". On code 0 the local list is emptied and the clear button
     * hidden. On any other code the list and buttons stay as they were.
     */
    private void DeleteHistoryList() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=DeleteHistoryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                UtilLog.d(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        listHistory.clear();
                        // If history was never loaded, this call creates the adapter, bound to the
                        // now-empty list.
                        showListViewHistory();
                        tvClearHistory.setVisibility(View.GONE);
                    }
                    // After a code 0 response the list is empty, so the no-history text appears;
                    // for other codes the view follows whatever the list currently holds, and a
                    // non-empty list shows the clear button.
                    if (listHistory.size() <= 0) {
                        tvNoHistory.setVisibility(View.VISIBLE);
                    } else {
                        tvClearHistory.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On network failure the list is kept, but the no-history text is shown alongside
                // it.
                tvNoHistory.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "3");
                // Same parameters as the history request, so deletion targets the same set that
                // was listed.
                if (FragmentUser.user != null)
                    map.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
