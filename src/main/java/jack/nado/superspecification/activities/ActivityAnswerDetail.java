/*
 * Shows one answer entirely from intent extras and lets the user mark or unmark it. initDatas
 * fills the text views and avatar, and shows the orange triangle when use_status is 1. Tapping
 * either the count or the icon calls AnswerAttitude with 1 to mark or 0 to unmark. Only after the
 * server confirms are the icon, the count text and use_status updated locally, without reloading.
 * use_status is therefore the only state that decides the next toggle. The request also reads
 * static values from FragmentUser and ActivityQuestion, which earlier screens must have set.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnswerDetail extends Activity {
    private TextView tv_createtime;
    private TextView tv_questiontitle;
    private TextView tv_answer_content;
    private TextView tv_AnswerAttitude;
    private TextView tv_updatetime;
    private TextView tv_complain;
    private TextView tv_nicename;
    private NetworkImageView iv_img;
    private ImageView iv_AnswerAttitude;
    private ImageView iv_back;
    private String create_time;
    private String question_title;
    private String answer_content;
    private String answer_id;
    private String update_time;
    private String usenum;
    private String complainnum;
    private String nicename;
    private String avatar;
    /**
     * Holds -1 when the extra is missing. Both click handlers test != 1, so -1 behaves like 0,
     * unmarked.
     */
    private int use_status; //0是没点点赞，1是点过赞了
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answerdetail);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tv_createtime = (TextView) findViewById(R.id.tv_createtime);
        tv_questiontitle = (TextView) findViewById(R.id.tv_title);
        tv_answer_content =(TextView) findViewById(R.id.tv_answer_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_AnswerAttitude = (TextView) findViewById(R.id.tv_AnswerAttitude);
        tv_updatetime = (TextView) findViewById(R.id.tv_updatetime);
        tv_complain = (TextView) findViewById(R.id.tv_complainnum);
        tv_nicename = (TextView) findViewById(R.id.tv_nicename);
        iv_img = (NetworkImageView) findViewById(R.id.iv_img);
        iv_AnswerAttitude = (ImageView) findViewById(R.id.iv_AnswerAttitude);

    }

    private void initDatas() {
        Intent intent = getIntent();
        create_time = intent.getStringExtra("createtime");
        question_title = intent.getStringExtra("question_title");
        answer_content = intent.getStringExtra("answer_content");
      answer_id = intent.getStringExtra("answer_id");
        update_time = intent.getStringExtra("updatetime");
        usenum = intent.getStringExtra("usenum");
        complainnum = intent.getStringExtra("complainnum");
        nicename = intent.getStringExtra("nicename");
        avatar = intent.getStringExtra("avatar");
        use_status = intent.getIntExtra("use_status",-1);
        if (use_status == 1){
            // Only the marked icon is set here; in every other case the layout's own image stays.
            iv_AnswerAttitude.setImageResource(R.drawable.triangle_orange);
        }
        // The default is set before the URL so it applies to this load.
        iv_img.setDefaultImageResId(R.drawable.user_default_image);
        iv_img.setImageUrl(avatar,ServiceApi.imageLoader);
        // Times and counts are shown exactly as received, with only a text prefix added.
        tv_updatetime.setText("修改于"+update_time);
        tv_nicename.setText(nicename);
        tv_complain.setText(complainnum);
        tv_createtime.setText("首发于"+create_time);
        tv_questiontitle.setText(question_title);
        tv_answer_content.setText(answer_content);
        // AnswerAttitude later parses this text as an integer and adds or subtracts one, so it
        // must hold only a whole number.
        tv_AnswerAttitude.setText(usenum);
    }

    private void initEvents() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The count and the icon share the same rule: send 1 when not yet marked, otherwise 0.
        tv_AnswerAttitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (use_status != 1){
                    AnswerAttitude(1);
                }else{
                    AnswerAttitude(0);
                }

            }
        });
        iv_AnswerAttitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (use_status != 1){
                    AnswerAttitude(1);
                }else{
                    AnswerAttitude(0);
                }

            }
        });
    }

    /**
     * type is 1 to mark and 0 to unmark. It is sent as status and also chooses how the view
     * updates on success.
     */
    private void AnswerAttitude(final int type) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=AnswerAttitude", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // On success the change is applied locally. For example, a count of "5" with
                    // type 1 becomes "6" and use_status becomes 1; with type 0 it becomes "4" and
                    // use_status becomes 0.
                    if (code == 0){
                        Toast.makeText(ActivityAnswerDetail.this,"操作成功！",Toast.LENGTH_SHORT).show();
                        if (type  == 1){
                            iv_AnswerAttitude.setImageResource(R.drawable.triangle_orange);
                            tv_AnswerAttitude.setText(Integer.valueOf(tv_AnswerAttitude.getText().toString())+1 +"");
                            use_status = 1;
                        }else {
                            iv_AnswerAttitude.setImageResource(R.drawable.triangle);
                            tv_AnswerAttitude.setText(Integer.valueOf(tv_AnswerAttitude.getText().toString())-1 +"");
                            use_status = 0;
                        }
                    }else  if (code == 1){
                        Toast.makeText(ActivityAnswerDetail.this,"操作失败！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure also leaves the marked state and count untouched, so the next
                // tap tries the same action again.
                Toast.makeText(ActivityAnswerDetail.this,"操作失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("answer_id",answer_id);
                // type comes from the user's ifbuy flag, which the bought-search screen sets to 2.
                // questiontype and term_id come from static fields on ActivityQuestion, so they
                // reflect the last question screen that set them.
                map.put("customer_id", FragmentUser.user.getId()+"");
                map.put("type",FragmentUser.user.getIfbuy()+"");
                map.put("questiontype",ActivityQuestion.type_buy+"");
                map.put("term_id",ActivityQuestion.term_id);
                map.put("status",type+"");
               return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
