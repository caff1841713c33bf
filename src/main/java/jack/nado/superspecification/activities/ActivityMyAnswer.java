/*
 * Shows the answers posted by the signed-in user. onCreate sends one POST carrying the user's id
 * from FragmentUser.user. The response adds one EntityModel per item to listQuestion, and then
 * showListViewAnswer binds the list. The adapter is created on the first bind and reused after
 * that, and each row shows a title, content and creation time.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyAnswer extends Activity {
    private ImageView iv_back;
    private ListView lvAnswer;
    /**
     * Stays null until the first response is handled; showListViewAnswer uses that to choose
     * between creating the adapter and refreshing it.
     */
    private UtilCommonAdapter adapter = null;

    /**
     * Every successful response appends to this list and nothing clears it. MyAnswer runs only
     * once, from onCreate, so rows are not fetched twice.
     */
    private List<EntityModel> listQuestion = new ArrayList<EntityModel>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymyanswer);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        this.lvAnswer = (ListView) findViewById(R.id.lv_activity_answer);
        this.iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initDatas() {
        MyAnswer();
    }


    private void initEvents() {
        this.lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        // Returning false consumes no touch events, so the list still scrolls and handles clicks
        // normally.
        lvAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        this.iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showListViewAnswer() {
        // The first call builds the adapter over listQuestion and attaches it. Later calls pass
        // the same list to onDataChange to refresh the rows.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(this, listQuestion,
                    R.layout.adapter_myanswer) {
                @Override
                public void convert(final UtilViewHolder holder,
                                    final EntityModel item) {
                    // Each row shows the fields set in MyAnswer: description from content, time
                    // from createtime and name from title.
                    TextView tvcontent = holder
                            .getView(R.id.tv_adapter_question_content);
                    tvcontent.setText(item.getDescription());
                    TextView tvtime = holder
                            .getView(R.id.tv_adapter_specification_create_time);
                    tvtime.setText(item.getTime());
                    TextView tvtitle = holder
                            .getView(R.id.tv_adapter_question_title);
                    tvtitle.setText(item.getName());
                }
            };
            lvAnswer.setAdapter(adapter);
        } else {
            adapter.onDataChange(listQuestion);
        }
    }

    private void MyAnswer() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/index.php?g=Admin&m=app&a=MyAnswer", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 0 is read; any other code leaves the list unchanged.
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // For a data array of three objects, three models are appended in server
                        // order. A missing key throws, which stops the loop but keeps the rows
                        // already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArray.getJSONObject(i);
                            model.setName(jsonObjectModel.getString("title"));
                            model.setId(jsonObjectModel.getInt("id"));
                            model.setDescription(jsonObjectModel.getString("content"));
                            model.setTime(jsonObjectModel.getString("createtime"));

                            listQuestion.add(model);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, after a non-zero code and after a parse failure, so the list
                // is bound even when nothing was added. Only the network error path skips it.
                showListViewAnswer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityMyAnswer.this, "获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Reads FragmentUser.user when the body is built, so a user must be signed in by
                // then; the id is sent as its decimal string.
                map.put("customer_id", FragmentUser.user.getId() + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

}
