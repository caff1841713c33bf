/*
 * Shows one question with its answers and lets the user follow or unfollow it. The question id
 * arrives as the "question_id" intent extra, and QuestionDetail posts it to the backend. The
 * response fills QueDet (title, content and follow flag) and listQuestion (one EntityModel per
 * answer), then the header views are set and showListViewAnswer binds the list. QuestionAttitude
 * reads QueDet's follow flag to build its request, and on success flips that flag and shifts the
 * follower count shown in tv_follownum by one. Tapping an answer opens its detail screen with
 * fields copied from listQuestion.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestionDetail extends Activity {

    private TextView tv_content;
    private TextView tv_title;
    private ListViewForScrollView lvQuestion;
    /**
     * Answers of the current question, in server order; the adapter is bound to this same list, so
     * a list row position indexes straight into it.
     */
    private List<EntityModel> listQuestion = new ArrayList<EntityModel>();
    private List<EntitySpecification> listSpecification = new ArrayList<EntitySpecification>();
    private UtilCommonAdapter adapter = null;
    private String question_id;
    private TextView tv_follownum;
    private TextView tv_answernum;
    private TextView tv_guanzhu;
    /**
     * The question itself; its follow flag is "1" when the user follows it, and both the follow
     * label and the status sent by QuestionAttitude are chosen from that flag.
     */
    private EntityModel QueDet = new EntityModel();
    private TextView tv_answer;
    private ImageView iv_back;
    /**
     * Cached from the last detail response so answer clicks can pass the title on without reading
     * the view.
     */
    private String question_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questiondetail);
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh launch sends the detail request
        // twice; each response clears listQuestion before refilling it, so the later one simply
        // replaces the earlier.
        QuestionDetail();
    }

    private void initViews() {
        tv_guanzhu = (TextView) findViewById(R.id.tvguanzhu);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_answernum = (TextView) findViewById(R.id.tv_answernum);
        tv_follownum = (TextView) findViewById(R.id.follow_num);
        iv_back = (ImageView) findViewById(R.id.iv_activity_questiondetail_back);
        lvQuestion = (ListViewForScrollView) findViewById(R.id.lv_activity_question);

    }

    private void initDatas() {
        question_id = getIntent().getStringExtra("question_id");
        QuestionDetail();
    }

    private void initEvents() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The answer button's visibility and click handler are set only when the user's ifbuy
        // value is 2; otherwise tv_answer keeps its layout visibility and gets no listener.
        if (FragmentUser.user.getIfbuy() == 2) {
            // Within that case the button is hidden when ActivityQuestion.type_question is 2 or 3
            // and shown for any other value.
            if ((ActivityQuestion.type_question == 2) || (ActivityQuestion.type_question == 3)) {
                tv_answer.setVisibility(View.GONE);
            } else {
                tv_answer.setVisibility(View.VISIBLE);
            }
            tv_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityQuestionDetail.this, ActivityAnswer.class);
                    intent.putExtra("question_id", question_id);
                    startActivity(intent);
                }
            });
        }
        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityQuestionDetail.this, ActivityAnswerDetail.class);
                // Each extra is read from the tapped answer at the same index the adapter
                // rendered; the id is turned into a String by appending "".
                intent.putExtra("createtime", listQuestion.get(position).getTime());
                intent.putExtra("question_title", question_title);
                intent.putExtra("answer_content", listQuestion.get(position).getFullcontent());
                intent.putExtra("answer_id", listQuestion.get(position).getId() + "");
                intent.putExtra("updatetime", listQuestion.get(position).getUpdatetime());
                intent.putExtra("usenum", listQuestion.get(position).getUse_num());
                intent.putExtra("complainnum", listQuestion.get(position).getComplainnum());
                intent.putExtra("nicename", listQuestion.get(position).getName());
                intent.putExtra("avatar", listQuestion.get(position).getImageUrl());
                intent.putExtra("use_status", listQuestion.get(position).getUse_status());
                startActivity(intent);
            }
        });
        tv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionAttitude();
            }
        });
    }

    /**
     * Toggles follow on the server, then mirrors the change locally without reloading the detail.
     */
    private void QuestionAttitude() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=QuestionAttitude", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Toast.makeText(ActivityQuestionDetail.this, "操作成功！", Toast.LENGTH_SHORT).show();
                        // The flag still holds the state from before the request, so it is flipped
                        // here to match what was just sent.
                        if (QueDet.getIffollow().equals("1")) {
                            QueDet.setIffollow("0");
                            tv_guanzhu.setText("＋关注");
                            // The count is parsed back from the view's own text, which
                            // QuestionDetail set from follow_num; for example "12" becomes "11" on
                            // unfollow and "13" on follow.
                            tv_follownum.setText((Integer.valueOf(tv_follownum.getText().toString()) - 1) + "");
                        } else {
                            QueDet.setIffollow("1");
                            tv_follownum.setText((Integer.valueOf(tv_follownum.getText().toString()) + 1) + "");
                            tv_guanzhu.setText("取消关注");
                        }
                    } else if (code == 1) {
                        Toast.makeText(ActivityQuestionDetail.this, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityQuestionDetail.this, "操作失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("question_id", question_id + "");
                map.put("customer_id", FragmentUser.user.getId() + "");
                map.put("type", FragmentUser.user.getIfbuy() + "");
                // Status sent is the opposite of the current flag: following ("1") sends "0",
                // anything else sends "1".
                if (QueDet.getIffollow().equals("1")) {
                    map.put("status", "0");
                } else {
                    map.put("status", "1");
                }
                // term_id is a static on ActivityQuestion, so this screen depends on that value
                // having been set before it opened.
                map.put("term_id", ActivityQuestion.term_id);
                // The plain parameter map goes through ServiceApi.getSigAndParam, and its result
                // is the body actually posted.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so the views can be touched directly in them.
        ServiceApi.queue.add(request);
    }

    /**
     * Loads the question and all its answers; only code 0 updates anything, other codes and JSON
     * errors leave the screen as it was.
     */
    private void QuestionDetail() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=QuestionDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Cleared before parsing so a repeated load (from onCreate and then
                        // onResume) does not duplicate answers.
                        listQuestion.clear();
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        QueDet.setId(jsonObjectData.getInt("id"));
                        QueDet.setName(jsonObjectData.getString("title"));
                        QueDet.setDescription(jsonObjectData.getString("content"));
                        QueDet.setIffollow(jsonObjectData.getString("follow_status"));
                        JSONArray jsonArraylist = jsonObjectData.getJSONArray("list");
                        for (int i = 0; i < jsonArraylist.length(); i++) {
                            EntityModel model = new EntityModel();
                            JSONObject jsonObjectModel = jsonArraylist.getJSONObject(i);
                            model.setName(jsonObjectModel.getString("nicename"));
                            model.setId(jsonObjectModel.getInt("id"));
                            model.setDescription(jsonObjectModel.getString("content"));
                            model.setFullcontent(jsonObjectModel.getString("full_content"));
                            model.setTime(jsonObjectModel.getString("createtime"));
                            model.setUse_num(jsonObjectModel.getString("use_num"));
                            model.setUpdatetime(jsonObjectModel.getString("updatetime"));
                            model.setComplainnum(jsonObjectModel.getString("complain_num"));
                            model.setImageUrl(jsonObjectModel.getString("avatar"));
                            model.setUse_status(jsonObjectModel.getInt("use_status"));
                            listQuestion.add(model);
                        }
                        // The view and question_title take the title from QueDet after it is
                        // parsed, so both show the same value.
                        question_title = QueDet.getName();
                        tv_title.setText(QueDet.getName());
                        tv_content.setText(QueDet.getDescription());
                        // The answer count is shown as returned by the server, not as
                        // listQuestion.size().
                        tv_answernum.setText("共" + jsonObjectData.getString("answer_num") + "个回答");
                        // This text is the base that QuestionAttitude later adds to or subtracts
                        // from.
                        tv_follownum.setText(jsonObjectData.getString("follow_num"));
                        if (QueDet.getIffollow().equals("1")) {
                            tv_guanzhu.setText("取消关注");
                        } else {
                            tv_guanzhu.setText("＋关注");
                        }
                        showListViewAnswer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityQuestionDetail.this, "获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("question_id", question_id + "");   //问答id
                map.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Creates the adapter on the first call and binds it to the list view; later calls hand the
     * same listQuestion back through onDataChange.
     */
    private void showListViewAnswer() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(ActivityQuestionDetail.this, listQuestion, R.layout.adapter_det_answer) {
                @Override
                public void convert(UtilViewHolder holder, EntityModel item) {
                    TextView tvcontent = holder.getView(R.id.tv_adapter_question_content);
                    tvcontent.setText(item.getDescription());
                    TextView tvtime = holder.getView(R.id.tv_adapter_specification_create_time);
                    tvtime.setText(item.getTime());
                    TextView tvusenum = holder.getView(R.id.tv_adapter_usenum);
                    tvusenum.setText(item.getUse_num());
                    holder.setText(R.id.tv_adapter_question_rank, item.getName());
                    // The default picture stays in place until ServiceApi.imageLoader fetches the
                    // avatar from the answer's image URL.
                    NetworkImageView iv_img = holder.getView(R.id.iv_head);
                    iv_img.setTag(item.getImageUrl());
                    iv_img.setDefaultImageResId(R.drawable.user_default_image);
                    if (iv_img.getTag().equals(item.getImageUrl())) {
                        iv_img.setImageUrl(item.getImageUrl(), ServiceApi.imageLoader);
                    }
                }
            };
            lvQuestion.setAdapter(adapter);
        } else {
            adapter.onDataChange(listQuestion);
        }
    }
}
