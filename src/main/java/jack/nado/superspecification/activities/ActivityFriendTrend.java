/*
 * Shows the current user's forwarded specifications as a list, fetched once at creation by a
 * signed POST whose customer id comes from FragmentUser.user. The response listener parses each
 * entry of data.list_zf into an EntitySpecification with its publisher and image urls, appends it
 * to listFriendTrend, and then builds or refreshes the adapter. Tapping a row opens
 * ActivityWantBuySpecificationDetail with that row's id and records the entrance flag and
 * forwarder id in static fields.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.entities.EntityUser;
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

public class ActivityFriendTrend extends Activity {
    private ListView lvAnswer;
    private ImageView iv_back;
    /**
     * Shared by the response listener, which appends, the adapter, which renders it, and the click
     * listener, which indexes it by row position, so list order must stay equal to row order.
     */
    private List<EntitySpecification> listFriendTrend = new ArrayList<>();
    /**
     * Raw type; stays null until the first response arrives, so showListViewAnswer decides between
     * creating and refreshing by this null check.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * Static, so these values outlive this activity and keep the last click until overwritten;
     * both are null until a row has been tapped.
     */
    public static  String forward_entrance=null;
    public static  String forward_customer_id=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendtrend);

        // Views must be looked up before initEvents attaches listeners to them; initDatas only
        // queues the request, whose result arrives later.
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        lvAnswer = (ListView) findViewById(R.id.lv_activity_friendtrend);
         iv_back=(ImageView) findViewById(R.id.iv_back);
    }

    private void initDatas() {
        FriendTrend();
    }

    private void initEvents() {
        lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityFriendTrend.this, ActivityWantBuySpecificationDetail.class);
                intent.putExtra("id", listFriendTrend.get(position).getId());
                startActivity(intent);
                // startActivity only queues the launch, so these static assignments finish before
                // the detail activity's onCreate runs on the same main thread.
                forward_entrance="1";//点击转发评论进入说明书详情
                forward_customer_id=listFriendTrend.get(position).getForward_customer_id();
            }
        });

        lvAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the ListView still scrolls and
                // fires item clicks.
                return false;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    private void showListViewAnswer() {
        // The first call wraps listFriendTrend in a new adapter; later calls hand the same list to
        // onDataChange instead of resetting the ListView.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntitySpecification>(ActivityFriendTrend.this, listFriendTrend, R.layout.adapter_friendtrend) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification item) {
                    holder.setText(R.id.tv_adapter_specification_title, item.getTitle());
                    holder.setText(R.id.tv_adapter_foward_content, item.getContent());
                    NetworkImageView iv_avatar = holder.getView(R.id.iv_adapter_specification_avatar);
                    iv_avatar.setImageUrl(item.getPublisher().getImageUrl(), ServiceApi.imageLoader);
                    String name;
                    // An empty nickname falls back to the phone number; a null name takes the else
                    // branch and is shown as is.
                    if ("".equals(item.getPublisher().getName())) {
                        name = item.getPublisher().getPhone();
                    } else {
                        name = item.getPublisher().getName();
                    }
                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);
                    //复用的行先清空图片，没有图片的项不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    // Only the first url is loaded: with three urls the first goes into image_1
                    // and the other two are skipped; with none, image_1 stays cleared.
                    for (int i = 0; i < item.getListImageUrl().size(); i++) {
                        if (i == 0) {
                            NetworkImageView imageView = holder.getView(R.id.iv_adapter_specification_image_1);
                            imageView.setImageUrl(item.getListImageUrl().get(0), ServiceApi.imageLoader);
                        }
                    }
                }
            };
            lvAnswer.setAdapter(adapter);
        } else {
            adapter.onDataChange(listFriendTrend);
        }
    }

    private void FriendTrend() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.superspec.example/index.php?g=Admin&m=app&a=FriendTrend",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Any non-zero code adds nothing, but showListViewAnswer still runs
                            // below, so the adapter is built over whatever the list holds.
                            if (code == 0) {
                                //我的转发
                                JSONArray jsonArrayZf = jsonObject.getJSONObject("data").getJSONArray("list_zf");
                                // Entries are only appended here; a missing field makes a getter
                                // throw, jumping to the catch with the earlier entries kept.
                                for (int i = 0; i < jsonArrayZf.length(); i++) {
                                    EntitySpecification model = new EntitySpecification();
                                    JSONObject jsonObjectModel = jsonArrayZf.getJSONObject(i);
                                    model.setTitle(jsonObjectModel.getString("title"));
                                    model.setId(jsonObjectModel.getInt("id"));
                                    model.setCommentCount(jsonObjectModel.getInt("comments"));
                                    model.setContent(jsonObjectModel.getString("content"));
                                    model.setCreateTime(jsonObjectModel.getString("create_time"));
                                    model.setForward_customer_id(jsonObjectModel.getString("forward_customer_id"));
                                    List<String> listImageUrl = new ArrayList<>();
                                    // Each element of "pics" is an object whose "imgurl" string is
                                    // collected in order.
                                    JSONArray jsonArrayImage = jsonObjectModel.getJSONArray("pics");
                                    for (int j = 0; j < jsonArrayImage.length(); j++) {
                                        listImageUrl.add(jsonArrayImage.getJSONObject(j).getString("imgurl"));
                                    }
                                    model.setListImageUrl(listImageUrl);

                                    EntityUser publisher = new EntityUser();
                                    publisher.setId(jsonObjectModel.getLong("customer_id"));
                                    publisher.setName(jsonObjectModel.getString("nicename"));
                                    publisher.setPhone(jsonObjectModel.getString("phone"));
                                    publisher.setImageUrl(jsonObjectModel.getString("avatar"));
                                    model.setPublisher(publisher);

                                    listFriendTrend.add(model);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a parse failure, so the list shows whatever
                        // was parsed before the exception.
                        showListViewAnswer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error only this toast is shown; showListViewAnswer is not
                        // called, so the ListView keeps no adapter.
                        Toast.makeText(ActivityFriendTrend.this, "获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // FragmentUser.user must already be set before this screen loads; concatenating ""
                // turns the numeric id into a string.
                map.put("customer_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Volley runs the request on its own threads and delivers both listeners on the main
        // thread, so they can touch views directly.
        ServiceApi.queue.add(request);
    }

}
