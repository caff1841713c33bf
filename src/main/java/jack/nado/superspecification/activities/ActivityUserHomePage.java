/*
 * Shows another user's home page: their nickname, avatar, follow state and a list of the
 * specifications they published. The target's id arrives as the "customer_id" Intent extra.
 * initDatas sends one signed POST (OtherHomePage), and its reply fills the profile fields,
 * rebuilds listSpecificationHot and binds that list to the ListView. The follow button sends a
 * second POST (FollowCustomer). That request reads follow_status to choose the state it asks for,
 * and on success it flips the local value and the label. Both requests go through the shared
 * ServiceApi queue, and their listeners run on the main thread.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserHomePage extends Activity {

    private ImageView ivBack;

    private ListView lvSpecification;
    /**
     * adapterSpecificationHot is the adapter actually bound to lvSpecification, and
     * listSpecificationHot is its backing list.
     */
    private UtilCommonAdapter adapterSpecificationHot = null;
    private UtilCommonAdapter adapter = null;
    private List<EntitySpecification> listSpecification = new ArrayList<EntitySpecification>();
    private List<EntitySpecification> listSpecificationHot = new ArrayList<EntitySpecification>();

    private LinearLayout ll_follow ;

    private String customer_id ;
    private String phone ;
    private String avatar ;
    private String nicename ;
    /**
     * follow_status holds the server's string. "0" is shown as 关注 and anything else as 取消关注. It is
     * set only by the OtherHomePage reply and toggled by a successful FollowCustomer reply.
     */
    private String follow_status ;

    private TextView tv_follow_status ;
    private TextView tv_nicename ;
    private NetworkImageView iv_user_avatar ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_user_home_page_back);
        lvSpecification = (ListView) findViewById(R.id.lv_activity_user_home_page_specification);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        tv_nicename = (TextView) findViewById(R.id.tv_nicename);
        tv_follow_status = (TextView) findViewById(R.id.tv_follow_status);

        iv_user_avatar = (NetworkImageView) findViewById(R.id.iv_activity_user_home_page_user_image);
    }

    private void initDatas() {

        Intent intent = getIntent();
        // customer_id is the id of the user whose page this is. It is sent as is in both requests.
        customer_id = intent.getStringExtra("customer_id");

        // The page is loaded once with type1 "2" and type2 "1"; nothing else calls OtherHomePage.
        OtherHomePage("2","1");
    }

    private void initEvents() {

        //关注
        ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowCustomer();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvSpecification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ActivityUserHomePage.this, ActivityAlreadyBuySpecificationDetail.class);
                // The position is looked up in listSpecificationHot because that list backs the
                // bound adapter. The id is a long, and it is sent as "specificationId".
                intent.putExtra("specificationId", listSpecificationHot.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 绑定数据至ListView（说明书信息）
     */
    private void showListViewSpecification() {

        if (adapter == null) {

            adapter = new UtilCommonAdapter<EntitySpecification>(this, listSpecification, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification specification) {
                }
            };

            lvSpecification.setAdapter(adapter);

        } else {
            adapter.onDataChange(listSpecification);

        }
    }

    /**
     * 关注用户
     */
    private void FollowCustomer(){

        // Asks the server to follow or unfollow customer_id on behalf of the logged-in user. Only
        // a reply with code 0 changes the local state.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.docs-app.example/index.php?g=Admin&m=app&a=FollowCustomer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                UtilLog.d("----->", "getListSpecification", response);

                UtilDialog.closeDialogProcess();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {

                        // Example: follow_status is "0", the request asks for status "1", and on
                        // success follow_status becomes "1" and the label shows 取消关注. A later tap
                        // sends "0" and switches it back.
                        if (follow_status.equals("0")){
                            follow_status = "1" ;
                            tv_follow_status.setText("取消关注");
                        }else {
                            follow_status = "0" ;
                            tv_follow_status.setText("关注");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilDialog.closeDialogProcess();

                UtilLog.d("");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                // With no logged-in user the server receives an empty customer_id.
                String id = "";
                if (FragmentUser.user != null) {
                    id = "" + FragmentUser.user.getId();
                }

                map.put("customer_id", id);
                map.put("befollower_id", customer_id);

                // status is the state being asked for, which is the opposite of the current
                // follow_status.
                if (follow_status.equals("0")){

                    map.put("status", "1");

                }else {

                    map.put("status", "0");

                }

                return ServiceApi.getSigAndParam(map);
            }
        };

        // 执行请求
        ServiceApi.queue.add(request);
    }

    /**
     * 其他人的首页
     */
    private void OtherHomePage(final String type1 , final String type2){

        // The list is cleared when the request is sent, not when the reply comes in, so a failed
        // request leaves it empty.
        listSpecificationHot.clear();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.docs-app.example/index.php?g=Admin&m=app&a=OtherHomePage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                UtilLog.d("----->", "getListSpecification", response);

                UtilDialog.closeDialogProcess();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {

                        // The profile fields and the list are read from "data" only when code is
                        // 0. Any missing key throws JSONException, and the views are then left as
                        // they were.
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                        phone = jsonObjectData.getString("phone");
                        avatar = jsonObjectData.getString("avatar");
                        nicename = jsonObjectData.getString("nicename");
                        follow_status = jsonObjectData.getString("follow_status");

                        JSONArray jsonArraySpecification = jsonObjectData.getJSONArray("list");

                        // Each item becomes an EntitySpecification carrying its own publisher, so
                        // every row shows that item's author fields.
                        for (int i = 0 ; i<jsonArraySpecification.length(); i++){

                            EntitySpecification specification = new EntitySpecification();

                            JSONObject jsonObjectSpecification = jsonArraySpecification.getJSONObject(i);

                            specification.setId(jsonObjectSpecification.getLong("id"));
                            specification.setTitle(jsonObjectSpecification.getString("title"));
                            specification.setCommentCount(jsonObjectSpecification.getInt("comments"));
                            specification.setCreateTime(jsonObjectSpecification.getString("create_time"));

                            List<String> listImageUrl = new ArrayList<String>();
                            JSONArray jsonArrayImage = jsonObjectSpecification.getJSONArray("pics");
                            //获取用户发表的说明书所有的图片
                            for (int j = 0; j < jsonArrayImage.length(); j++) {

                                // Each entry of "pics" is an object, and only its "imgurl" is
                                // kept, in the same order.
                                listImageUrl.add(jsonArrayImage.getJSONObject(j).getString("imgurl"));
                            }
                            specification.setListImageUrl(listImageUrl);

                            //用户实体
                            EntityUser publisher = new EntityUser() ;
                            //发表用户的id
                            publisher.setId(jsonObjectSpecification.getLong("customer_id"));
                            //发表用户的昵称
                            publisher.setName(jsonObjectSpecification.getString("nicename"));
                            //发表用户的手机号码
                            publisher.setPhone(jsonObjectSpecification.getString("phone"));
                            //发表用户的头像
                            publisher.setImageUrl(jsonObjectSpecification.getString("avatar"));
                            //设置用户实体
                            specification.setPublisher(publisher);

                            listSpecificationHot.add(specification);
                        }


                        tv_nicename.setText(nicename);
                        if (follow_status.equals("0")){
                            tv_follow_status.setText("关注");
                        }else {
                            tv_follow_status.setText("取消关注");
                        }


                        // NetworkImageView loads the avatar through the shared
                        // ServiceApi.imageLoader.
                        iv_user_avatar.setImageUrl(avatar, ServiceApi.imageLoader);

                        // The list is bound only after the whole loop has run, so the adapter sees
                        // the complete rebuilt list.
                        showListViewSpecificationHot();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilDialog.closeDialogProcess();

                UtilLog.d("");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("type1", type1);
                map.put("type2", type2);

                // login_customer_id is empty when nobody is logged in.
                String id = "";
                if (FragmentUser.user != null) {
                    id = "" + FragmentUser.user.getId();
                }
                map.put("login_customer_id", id);
                map.put("customer_id", customer_id);
                // term_id is read from the static ActivityMain.term_id at the moment Volley builds
                // the body.
                map.put("term_id", ActivityMain.term_id + "");

                return ServiceApi.getSigAndParam(map);
            }
        };

        // 执行请求
        ServiceApi.queue.add(request);
    }

    /**
     * 绑定热门说明书数据至ListView
     */
    private void showListViewSpecificationHot() {

        // The adapter is created on the first load. Later loads only call onDataChange with the
        // same list object.
        if (adapterSpecificationHot == null) {

            adapterSpecificationHot = new UtilCommonAdapter<EntitySpecification>(this, listSpecificationHot, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpecification specification) {

                    holder.setText(R.id.tv_adapter_specification_title, specification.getTitle());
                    holder.setText(R.id.tv_adapter_specification_comment_count, specification.getCommentCount() + "评论");
                    holder.setText(R.id.tv_adapter_specification_create_time, specification.getCreateTime());

                    /**
                     * 判断用户是否有昵称，没有昵称显示用户的电话号码，有昵称显示用户的昵称
                     */
                    String name = "";
                    // An empty nickname falls back to the publisher's phone number. Only the empty
                    // string triggers this.
                    if ("".equals(specification.getPublisher().getName())){
                        name = specification.getPublisher().getPhone();
                    }else {
                        name = specification.getPublisher().getName();
                    }

                    //头像显示-通过直接解析网络获取到的图片的URL
                    NetworkImageView niv_img = (NetworkImageView) holder.getView(R.id.iv_sp_avatar);
                    // The default image is set before the URL so the row shows something while the
                    // avatar loads.
                    niv_img.setDefaultImageResId(R.drawable.user_default_image);
                    niv_img.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);

                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);

                    //复用的行先清空三张图，不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
                    // Only indexes 0 to 2 fill an image view. With five URLs the last two are
                    // ignored, and with two URLs the third view stays cleared.
                    for (int i = 0; i < specification.getListImageUrl().size(); i++) {

                        if (i == 0) {
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1);
                            imageView.setImageUrl(specification.getListImageUrl().get(0), ServiceApi.imageLoader);
                        }else if (i == 1){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2);
                            imageView.setImageUrl(specification.getListImageUrl().get(1), ServiceApi.imageLoader);
                        }else if (i == 2){
                            NetworkImageView imageView = (NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3);
                            imageView.setImageUrl(specification.getListImageUrl().get(2), ServiceApi.imageLoader);
                        }
                    }
                }
            };

            lvSpecification.setAdapter(adapterSpecificationHot);

        } else {

            // onDataChange is given listSpecificationHot, which is the same list the adapter was
            // built with and has been refilled in place.
            adapterSpecificationHot.onDataChange(listSpecificationHot);
        }
    }
}
