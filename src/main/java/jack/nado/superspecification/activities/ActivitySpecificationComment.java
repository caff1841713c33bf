/*
 * Shows the form for posting a comment on a specification, with the same tvZan/tvUnzan toggles and
 * tvNrts/tvBtyj sub-tabs as the complaint screen, and posts it with Volley. onCreate binds the
 * views, then initDatas may preset the tvUnzan/tvBtyj choice from the intent, and then the
 * listeners are registered. initDatas must follow initViews because it paints those views. The
 * handlers share commentType and complainType, tvSend checks them and the text, and AddComment
 * sends them with the intent's specificationId and a model id taken from
 * ActivityAlreadyBuySpecificationDetail.specification. On a code of 0 the activity returns
 * RESULT_OK to its caller and closes.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.views.TextViewDrawableCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySpecificationComment extends Activity{
    private TextView tvBack, tvSend;
    private TextViewDrawableCenter tvZan, tvUnzan;
    private TextView tvNrts, tvBtyj;
    private EditText etComment;
    /**
     * 1 for tvZan, 2 for tvUnzan, 0 for neither. tvSend will not send while it is 0.
     */
    private int commentType = 1;
    /**
     * 0 for no sub-choice, 1 for tvNrts, 2 for tvBtyj. It is sent as unlike_type, and only
     * together with commentType 2.
     */
    private int complainType = 0;
    /**
     * Copy of the otheradvice intent extra, or 0 when the extra is absent. Only the value 1
     * changes how the screen starts.
     */
    private int otheradvice = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specification_comment);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews(){
        tvBack = (TextView) findViewById(R.id.tv_comment_back);
        tvSend = (TextView) findViewById(R.id.tv_comment_send);
        tvNrts = (TextView) findViewById(R.id.tv_layout_comment_unzan_tab_1);
        tvBtyj = (TextView) findViewById(R.id.tv_layout_comment_unzan_tab_2);
        tvZan = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_zan_count);
        tvUnzan = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_unzan_count);
        etComment = (EditText) findViewById(R.id.et_activity_user_name_content);
    }

    private void initDatas(){
        otheradvice = getIntent().getIntExtra("otheradvice", 0);
        // With otheradvice 1, the screen opens as if the user had tapped tvUnzan and then tvBtyj:
        // commentType 2, complainType 2, and the matching icons and colours. A send with no
        // further taps then posts type 2 with unlike_type 2. Any other value keeps the field
        // defaults, type 1 with no sub-choice.
        if (otheradvice == 1){
            commentType = 2;
            Drawable drawable1 = getResources().getDrawable(R.drawable.unzan_orange);
            // The bounds are set because setCompoundDrawables uses them as given, and a drawable
            // without bounds is drawn at zero size.
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tvUnzan.setCompoundDrawables(drawable1, null, null, null);
            tvUnzan.setTextColor(getResources().getColor(R.color.text_orange));

            Drawable drawable2 = getResources().getDrawable(R.drawable.zan);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            tvZan.setCompoundDrawables(drawable2, null, null, null);
            tvZan.setTextColor(getResources().getColor(R.color.text_gray_1));

            tvBtyj.setTextColor(getResources().getColor(R.color.text_orange));
            tvNrts.setTextColor(getResources().getColor(R.color.text_gray_1));
            tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_orange);
            tvNrts.setBackgroundResource(R.drawable.corners_0_bg_gray);

            complainType = 2;
        }
    }

    private void initEvents(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While neither toggle is selected, nothing is sent and no message is shown, for
                // example after one tap on an already selected tvZan.
                if (commentType == 0)
                    return;
                // Only an exactly empty string is rejected. Text made only of spaces passes and is
                // sent as it is.
                if (etComment.getText().toString().equals("")){
                    Toast.makeText(ActivitySpecificationComment.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                AddComment();
            }
        });
        // Same toggle as the complaint screen: selecting tvZan greys out tvUnzan and both
        // sub-tabs and drops their choice, and tapping it again drops the choice to 0.
        tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentType != 1) {
                    commentType = 1;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.zan_orange);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable1, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_orange));

                    Drawable drawable2 = getResources().getDrawable(R.drawable.unzan);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable2, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_gray_1));

                    tvNrts.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 0;
                } else {
                    commentType = 0;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.zan);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable1, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        });

        tvUnzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing tvUnzan leaves the sub-tabs and complainType unchanged, so a send right
                // after it gives type 2 with no unlike_type unless a sub-tab was set earlier.
                // Deselecting it also keeps complainType, which then has no effect, because
                // unlike_type is added only for commentType 2.
                if (commentType != 2) {
                    commentType = 2;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.unzan_orange);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable1, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_orange));

                    Drawable drawable2 = getResources().getDrawable(R.drawable.zan);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable2, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_gray_1));
                } else {
                    commentType = 0;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.unzan);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable1, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        });

        tvNrts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless tvUnzan is selected. tvNrts picks complainType 1 and greys
                // tvBtyj, and the tvBtyj handler below picks 2.
                if (commentType == 2){
                    tvNrts.setTextColor(getResources().getColor(R.color.text_orange));
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_orange);
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 1;
                }
            }
        });

        tvBtyj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentType == 2){
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_orange));
                    tvNrts.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_orange);
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 2;
                }
            }
        });
    }

    /**
     * Reached only from tvSend after its two checks. Volley delivers both callbacks on the main
     * thread.
     */
    private void AddComment(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=AddComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("----->", "AddComment", response);
                // The dialog is closed before parsing, so it closes even when the reply cannot be
                // read.
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // On code 0, the caller's onActivityResult receives RESULT_OK with an empty
                    // intent and this screen closes. Any other code keeps the screen open with the
                    // text intact, so the user can try again.
                    if (code == 0) {
                        Toast.makeText(ActivitySpecificationComment.this, "提交成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(ActivitySpecificationComment.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no int code, only prints a stack trace.
                    // No toast appears and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "AddComment", "error");
                // Network and HTTP failures are logged and close the dialog, but show no message.
                UtilDialog.closeDialogProcess();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                Intent intent = getIntent();

                // A missing specificationId extra is sent as "-1".
                parms.put("manual_id", "" + intent.getLongExtra("specificationId", -1));
                parms.put("type", "" + commentType);
                // unlike_type is sent only when tvUnzan is selected and a sub-tab was chosen.
                if (commentType == 2 && complainType != 0){
                    parms.put("unlike_type", "" + complainType);
                }
                // status is always the literal "1".
                parms.put("status", "1");
                parms.put("customer_id", "" + FragmentUser.user.getId());
                parms.put("content", etComment.getText().toString());
                // term_id comes from a static field on another activity, so it is whatever that
                // activity last stored there when this body is built.
                parms.put("term_id", "" + ActivityAlreadyBuySpecificationDetail.specification.getModelId());

                // The map goes through ServiceApi.getSigAndParam, and its result is what gets
                // posted.
                return ServiceApi.getSigAndParam(parms);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
