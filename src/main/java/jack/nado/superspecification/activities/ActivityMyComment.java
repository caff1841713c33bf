/*
 * Shows the signed-in user's own comments, fetched from the server, and lets the user delete one
 * by long-pressing it. onCreate requests the list once. The response fills listQuestion and builds
 * the adapter. Choosing the context-menu item records the pressed row's position and id in fields.
 * The delete request reads those fields when Volley builds its body, and on success it removes
 * that same index from the local list. Both requests go through the shared ServiceApi.queue, with
 * parameters signed by ServiceApi.getSigAndParam.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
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

public class ActivityMyComment extends Activity {
    private ListView lvAnswer;
    private UtilCommonAdapter adapter = null;
    /**
     * Backing list shared with the adapter, which receives this same reference. The click handlers
     * and the delete callback all index into it by row position.
     */
    private List<EntityModel> listQuestion = new ArrayList<>();

    private ImageView iv_back;
    private String comment_id,commentId;
    /**
     * Stays -1 until a row is tapped or long-pressed. It is the index the delete-success handler
     * removes from listQuestion.
     */
    private int comment_position=-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymycomment);
        // initViews must run first, because initEvents attaches listeners to the views it looks up
        // and would otherwise hit null fields.
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        lvAnswer = (ListView) findViewById(R.id.lv_activity_answer);
        iv_back=(ImageView)findViewById(R.id.iv_back);
    }

    private void initDatas() {
        MyManualComment();
    }

    private void initEvents() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap only records the row's id and position in fields; it sends no
                // request.
                commentId=listQuestion.get(position).getId()+"";
                comment_id="";
                comment_position=position;

            }
        });
        //长按任意一条评论都弹出删除菜单
        lvAnswer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo menuInfo) {

                //添加菜单项
                menu.add(0, 0, 0, "删除");//groupId, itemId, order, title
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the menu was created for the ListView, which supplies
        // AdapterContextMenuInfo; info.position is the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Item id 0 is the single "delete" entry added in onCreateContextMenu.
            case 0:
                comment_position=info.position;     //删除长按的那一条
                comment_id=listQuestion.get(info.position).getId()+"";
                DeleteManualComment();
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void DeleteManualComment() {
        // Posts the delete with the comment_id chosen from the menu. A JSON body whose code is 0
        // counts as success; any other code is silently ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/index.php?g=Admin&m=app&a=DeleteManualComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Toast.makeText(ActivityMyComment.this,"删除成功！",Toast.LENGTH_SHORT).show();
                        // Removes the row by the index recorded when the menu item was chosen,
                        // then hands the shortened list to the adapter to redraw.
                        listQuestion.remove(comment_position);
                        adapter.onDataChange( listQuestion);


                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks "code" is only logged, and the list stays
                    // unchanged.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityMyComment.this, "获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the request body, so comment_id is read at
                // that moment, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", FragmentUser.user.getId() + "");
                params.put("comment_id", comment_id);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    private void showListViewAnswer() {
        // The adapter is built on the first fetch response and attached to the list; any later
        // call only refreshes it with listQuestion.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityModel>(ActivityMyComment.this, listQuestion, R.layout.adapter_myanswer) {
                @Override
                public void convert(UtilViewHolder holder, final EntityModel question) {

                    TextView tvcontent = (TextView) holder.getView(R.id.tv_adapter_question_content);
                    tvcontent.setText(question.getDescription());

                    TextView tvtime = (TextView) holder.getView(R.id.tv_adapter_specification_create_time);
                    tvtime.setText(question.getTime());

                    TextView tvtitle = (TextView) holder.getView(R.id.tv_adapter_question_title);
                    tvtitle.setText(question.getName());
                }
            };
            lvAnswer.setAdapter(adapter);
        } else {
            adapter.onDataChange(listQuestion);
        }

    }


    private void MyManualComment() {
        // Fetches the user's comments. Each element of "data" maps title to name, id, content to
        // description and createtime to time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/index.php?g=Admin&m=app&a=MyManualComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {


                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            EntityModel question = new EntityModel();

                            JSONObject jsonObjectQuestion = jsonArray.getJSONObject(i);

                            question.setName(jsonObjectQuestion.getString("title"));
                            question.setId(jsonObjectQuestion.getInt("id"));
                            question.setDescription(jsonObjectQuestion.getString("content"));
                            question.setTime(jsonObjectQuestion.getString("createtime"));

                            // Rows are appended without clearing, so every successful response
                            // adds to whatever listQuestion already holds.
                            listQuestion.add(question);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element stops the loop, and the rows parsed before it stay in
                    // the list.
                    e.printStackTrace();
                }
                // Runs even after a non-zero code or a parse error, so the adapter is still
                // attached, possibly over an empty list.
                showListViewAnswer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityMyComment.this, "获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Needs FragmentUser.user to be set, because its id is read without a null check
                // and sent as customer_id.
                params.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
