/*
 * Shows the user's home page: their nickname, an avatar read from local storage, and a list of
 * their specifications that two tabs switch between types "1" and "2". getListSpecification posts
 * the type and customer_id. On code 0 it replaces listSpecificationHot, sets the nickname and
 * refreshes adapterSpecificationHot. That adapter is the one attached to lvSpecification, so row
 * clicks read ids from the same list. Both response callbacks close the shared UtilDialog progress
 * dialog, and each tab click recolours both labels before refetching.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import jack.nado.superspecification.utils.UtilStatic;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyHomePage extends Activity {
    private ImageView ivBack;
    private ListView lvSpecification;
    private ImageView ivUserImage;
    /**
     * The list actually bound to lvSpecification. It is cleared and refilled on each successful
     * response.
     */
    private List<EntitySpecification> listSpecificationHot = new ArrayList<>();
    private UtilCommonAdapter adapter = null;
    private List<EntitySpecification> listSpecification = new ArrayList<>();
    private UtilCommonAdapter adapterSpecificationHot = null;
    /**
     * Filled from the response's data object; of these, only nicename is displayed.
     */
    private String phone, avatar, nicename;
    /**
     * tv_yuanchuang requests type "1" and tv_zhuanfa requests type "2".
     */
    private TextView tv_nicename,tv_yuanchuang,tv_zhuanfa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home_page);

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_my_home_page_back);
        lvSpecification = (ListView) findViewById(R.id.lv_activity_my_home_page_specification);
        ivUserImage = (ImageView) findViewById(R.id.iv_activity_user_home_page_user_image);
        tv_nicename = (TextView) findViewById(R.id.tv_nicename);
        tv_yuanchuang = (TextView) findViewById(R.id.tv_yuanchuang);
        tv_zhuanfa = (TextView) findViewById(R.id.tv_zhuanfa);
    }

    private void initDatas() {
        // The first load asks for type "1", the same list the tv_yuanchuang tab requests.
        getListSpecification("1");
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvSpecification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityMyHomePage.this, ActivityAlreadyBuySpecificationDetail.class);
                // The position indexes listSpecificationHot because adapterSpecificationHot is the
                // adapter on this ListView. The id is the long parsed from the response.
                intent.putExtra("specificationId", listSpecificationHot.get(position).getId());
                startActivity(intent);
            }
        });

        // Reads the avatar from the file "userimg" under UtilStatic.applicationSDDir. If the file
        // cannot be opened, getLoacalBitmap returns null and the image view is cleared.
        String path = UtilStatic.applicationSDDir + "/userimg";
        Bitmap bitmap = getLoacalBitmap(path);
        ivUserImage.setImageBitmap(bitmap);

        tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this tab in orange and greys the other straight away. The list itself
                // changes only when the type "2" response arrives.
                tv_zhuanfa.setTextColor(getResources().getColor(R.color.text_orange));
                tv_yuanchuang.setTextColor(getResources().getColor(R.color.text_gray_1));
                getListSpecification("2");
            }
        });

        tv_yuanchuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_yuanchuang.setTextColor(getResources().getColor(R.color.text_orange));
                tv_zhuanfa.setTextColor(getResources().getColor(R.color.text_gray_1));
                getListSpecification("1");
            }
        });
    }

    private void showListViewSpecification() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntitySpecification>(ActivityMyHomePage.this, listSpecification, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, final EntitySpecification specification) {
                    TextView tvtitle = (TextView) holder.getView(R.id.tv_adapter_specification_title);
                    tvtitle.setText(specification.getTitle());
                }
            };
            lvSpecification.setAdapter(adapter);
        } else {
            adapter.onDataChange(listSpecification);
        }
    }

    /**
     * 加载本地图片
     * */
    public static Bitmap getLoacalBitmap(String url) {
        // Opens the file, decodes it with BitmapFactory and closes the stream. A missing file
        // raises FileNotFoundException, an IOException, so it yields null. Undecodable data also
        // gives null from decodeStream.
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {

            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private void getListSpecification(final String type) {

        // Posts the selected type and the user id. The callbacks below parse the reply and hide
        // the progress dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/index.php?g=Admin&m=app&a=MyHomePage", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->", "getListSpecification", s);
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // On code 0, "data" holds phone, avatar, nicename and a "list" array of
                    // specifications.
                    if (code == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        phone = jsonObjectData.getString("phone");
                        avatar = jsonObjectData.getString("avatar");
                        nicename = jsonObjectData.getString("nicename");
                        JSONArray jsonArraySpecification = jsonObjectData.getJSONArray("list");
                        listSpecificationHot.clear();   //应答到了才换掉列表，先后两个应答不会叠在一起

                        for (int i = 0; i < jsonArraySpecification.length(); i++) {
                            EntitySpecification specification = new EntitySpecification();

                            JSONObject jsonObjectSpecification = jsonArraySpecification.getJSONObject(i);
                            specification.setId(jsonObjectSpecification.getLong("id"));
                            specification.setTitle(jsonObjectSpecification.getString("title"));
                            specification.setCommentCount(jsonObjectSpecification.getInt("comments"));
                            specification.setCreateTime(jsonObjectSpecification.getString("create_time"));

                            List<String> listImageUrl = new ArrayList<>();
                            // Every "imgurl" in "pics" is kept, although the row binder shows at
                            // most the first three.
                            JSONArray jsonArrayImage = jsonObjectSpecification.getJSONArray("pics");
                            for (int j = 0; j < jsonArrayImage.length(); j++) {
                                listImageUrl.add(jsonArrayImage.getJSONObject(j).getString("imgurl"));
                            }
                            specification.setListImageUrl(listImageUrl);

                            // The publisher is built from the same item's customer_id, nicename,
                            // phone and avatar fields.
                            EntityUser publisher = new EntityUser();
                            publisher.setId(jsonObjectSpecification.getLong("customer_id"));
                            publisher.setName(jsonObjectSpecification.getString("nicename"));
                            publisher.setPhone(jsonObjectSpecification.getString("phone"));
                            publisher.setImageUrl(jsonObjectSpecification.getString("avatar"));
                            specification.setPublisher(publisher);

                            listSpecificationHot.add(specification);
                        }

                        // The nickname is set and the list refreshed only when the whole response
                        // parsed without error.
                        tv_nicename.setText(nicename);
                        showListViewSpecificationHot();
                    }
                } catch (JSONException e) {
                    // If parsing fails after the clear, listSpecificationHot keeps the rows read
                    // so far, but the adapter is not told to redraw.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilDialog.closeDialogProcess();
                // On a network error the dialog is closed and an empty message logged; no toast
                // appears and the current list stays.
                UtilLog.d("");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                // With no signed-in user, customer_id is sent as an empty string instead of the
                // request being skipped.
                String userId = "";
                if (FragmentUser.user != null) {
                    userId = FragmentUser.user.getId() + "";
                }
                params.put("customer_id", userId);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    private void showListViewSpecificationHot() {
        // The first successful response builds the adapter around listSpecificationHot and
        // attaches it. Later responses pass the same list to onDataChange.
        if (adapterSpecificationHot == null) {
            adapterSpecificationHot = new UtilCommonAdapter<EntitySpecification>(ActivityMyHomePage.this, listSpecificationHot, R.layout.adapter_specification) {
                @Override
                public void convert(UtilViewHolder holder, final EntitySpecification specification) {
                    holder.setText(R.id.tv_adapter_specification_title, specification.getTitle());
                    // Appends "评论" ("comments") to the count, so 5 is shown as "5评论".
                    holder.setText(R.id.tv_adapter_specification_comment_count, specification.getCommentCount() + "评论");
                    holder.setText(R.id.tv_adapter_specification_create_time, specification.getCreateTime());

                    String name = "";
                    // Falls back to the publisher's phone when the nickname is an empty string.
                    if ("".equals(specification.getPublisher().getName())) {
                        name = specification.getPublisher().getPhone();
                    } else {
                        name = specification.getPublisher().getName();
                    }
                    NetworkImageView niv_img = (NetworkImageView)holder.getView(R.id.iv_sp_avatar);
                    // The default drawable shows until the avatar URL loads.
                    niv_img.setDefaultImageResId(R.drawable.user_default_image);
                    niv_img.setImageUrl(specification.getPublisher().getImageUrl(), ServiceApi.imageLoader);
                    holder.setText(R.id.tv_adapter_specification_publisher_name, name);

                    //复用的行先清空三张图，不留下上一项的图片
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_1)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_2)).setImageUrl(null, ServiceApi.imageLoader);
                    ((NetworkImageView) holder.getView(R.id.iv_adapter_specification_image_3)).setImageUrl(null, ServiceApi.imageLoader);
                    // Fills image slots 1 to 3 in order and ignores any URL past the third. With
                    // two URLs, slot 3 keeps the null set just above.
                    for (int i = 0; i < specification.getListImageUrl().size(); i ++) {
                        if (i == 0) {
                            NetworkImageView imageView = (NetworkImageView)holder.getView(R.id.iv_adapter_specification_image_1);
                            imageView.setImageUrl(specification.getListImageUrl().get(0), ServiceApi.imageLoader);
                        } else if (i == 1) {
                            NetworkImageView imageView = (NetworkImageView)holder.getView(R.id.iv_adapter_specification_image_2);
                            imageView.setImageUrl(specification.getListImageUrl().get(1), ServiceApi.imageLoader);
                        } else if (i == 2) {
                            NetworkImageView imageView = (NetworkImageView)holder.getView(R.id.iv_adapter_specification_image_3);
                            imageView.setImageUrl(specification.getListImageUrl().get(2), ServiceApi.imageLoader);
                        }
                    }
                }
            };

            lvSpecification.setAdapter(adapterSpecificationHot);
        } else {
            adapterSpecificationHot.onDataChange(listSpecificationHot);
        }

    }
}
