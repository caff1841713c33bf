/*
 * Loads the signed-in user's points from the server once, when the screen opens. It shows the
 * total, a level progress bar, the points still needed and a list of point records. onCreate binds
 * the views, then MyIntegral queues a POST on the shared ServiceApi.queue. Its success listener
 * parses the reply into listScore and the myscore field, updates the header views and calls
 * showListView, which builds the adapter on the first call and refreshes it after that. The back
 * icon closes the screen and the rule text opens ActivityRule.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityScore;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyScore extends Activity{
    private ImageView ivBack;
    private ListView lvScore;
    /**
     * Created lazily by showListView on the first successful response and null until then.
     */
    private UtilCommonAdapter adapter; //适配器

    /**
     * Filled only by MyIntegral's success listener, which appends entries and never clears them;
     * the adapter is built over this same list object.
     */
    private List<EntityScore> listScore = new ArrayList<>();
    /**
     * Total points from the reply's data.integral; it drives both the progress bar and the
     * points-needed text.
     */
    private long myscore;//用户积分
    private TextView tv_myscore,tv_needscore,tv_rule;
    private ProgressBar pb_myscore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The layout must be set before initViews so findViewById finds its views, and initViews must
	// run before initEvents and the request, which both use these fields.
	setContentView(R.layout.activity_my_score);
	initViews();
	initDatas();
	initEvents();
    }
    private void initViews(){
	ivBack = (ImageView) findViewById(R.id.iv_activity_my_score_back);
	lvScore = (ListView) findViewById(R.id.lv_activity_my_score);
	tv_myscore = (TextView) findViewById(R.id.tv_myscore);
	pb_myscore = (ProgressBar) findViewById(R.id.pb_myscore);
	tv_needscore = (TextView) findViewById(R.id.tv_needscore);
	tv_rule = (TextView) findViewById(R.id.tv_rule);
    }
    private void initDatas(){
	//请求网络，将积分展现在listView中
	MyIntegral();
    }
    private void initEvents(){
	ivBack.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ActivityMyScore.this.finish();
	    }
	});
	lvScore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed, so it has no effect here.
		return false;
	    }
	});

	tv_rule.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		//跳转到等级规则
		UtilMethord.startActivity(ActivityMyScore.this,ActivityRule.class);
	    }
	});

    }




    /**
     * 将积分展现在listView中
     */
    private void showListView() {
	// The first call wires the adapter to listScore; later calls hand the same list back through
	// onDataChange.
	if(adapter == null){
	    adapter = new UtilCommonAdapter<EntityScore>(this,listScore,R.layout.adapter_my_score){
		@Override
		public void convert(UtilViewHolder holder, EntityScore item) {
		    holder.setText(R.id.tv_title,item.gettitle());
		    holder.setText(R.id.tv_shortdesc,item.getshortdesc());
		    holder.setText(R.id.tv_createtime,item.getcreatetime());
		    TextView tv_symbol_integral = holder.getView(R.id.tv_symbol_integral);
		    // The colour depends on the first character of symbol_integral: a leading minus shows
		    // a deduction in normalblue and anything else shows in text_orange, so the value is
		    // expected to be non-empty.
		    if(item.getsymbol_integral().subSequence(0,1).equals("-")){
			tv_symbol_integral.setTextColor(getResources().getColor(R.color.normalblue));
		    }else{
			tv_symbol_integral.setTextColor(getResources().getColor(R.color.text_orange));
		    }
		    holder.setText(R.id.tv_symbol_integral,item.getsymbol_integral());
		}
	    };
	    lvScore.setAdapter(adapter);
	}else{
	    adapter.onDataChange(listScore);
	}
    }

    /**
     * 请求网络，将积分展现在listView中
     */
    private void MyIntegral(){
	StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=MyIntegral", new Response.Listener<String>() {
	    @Override
	    public void onResponse(String s) {
		//请求网络结束并且进行业务处理，关闭加载框
		UtilDialog.closeDialogProcess();
		try {
		    //返回数据转jsonObject
		    JSONObject jsonObject = new JSONObject(s);
		    //网络请求状态跟值
		    int code = jsonObject.getInt("code");
		    // Code 0 carries data and code 1 shows the no-data toast; any other code is ignored,
		    // and a malformed reply is only printed, leaving the views unchanged.
		    if(code == 0){
			//成功后返回的数据
			JSONObject jsonObjectscore = jsonObject.getJSONObject("data");
			//我的积分
			myscore = jsonObjectscore.getLong("integral");
			//积分详情列表
			JSONArray jsonArraylist = jsonObjectscore.getJSONArray("list");
			for (int i = 0;i<jsonArraylist.length();i++){
			    EntityScore score = new EntityScore();
			    JSONObject jsonObjectscoreone = jsonArraylist.getJSONObject(i);
			    score.setshortdesc(jsonObjectscoreone.getString("shortdesc"));
			    score.setcreatetime(jsonObjectscoreone.getString("createtime"));
			    score.setsymbol_integral(jsonObjectscoreone.getString("symbol_integral"));
			    score.setterm_name(jsonObjectscoreone.getString("term_name"));
			    score.settitle(jsonObjectscoreone.getString("title"));
			    listScore.add(score);
			}
			//我的积分展示于tv_myscore中
			tv_myscore.setText("积分："+myscore);
			//等级进度条
			if(myscore>499){
			    pb_myscore.setProgress(13);
			    if(myscore>1999){
				pb_myscore.setProgress(38);
				if(myscore>4999){
				    pb_myscore.setProgress(63);
				    if(myscore>9999){
					// At 10000 points or more the bar stops at 88 and the points-needed text is
					// not set.
					pb_myscore.setProgress(88);
				    }else{
					// For example, 7000 points gives 63 + 2000*25/5000 = 73 and needs 3000 more.
					pb_myscore.setProgress((int)(63+(myscore-5000)*25/5000));
					tv_needscore.setText("还需要"+(10000-myscore)+"分可升级");
				    }
				}else{
				    pb_myscore.setProgress((int)(38+(myscore-2000)*25/3000));
				    tv_needscore.setText("还需要"+(5000-myscore)+"分可升级");
				}
			    }else{
				pb_myscore.setProgress((int)(13+(myscore-500)*25/1500));
				tv_needscore.setText("还需要"+(2000-myscore)+"分可升级");
			    }
			}else{
			    pb_myscore.setProgress((int)(myscore*13/500));
			    tv_needscore.setText("还需要"+(500-myscore)+"分可升级");
			}
			//将积分展现在listView中
			showListView();
		    }else if(code == 1){
			Toast.makeText(ActivityMyScore.this,"暂无数据！", Toast.LENGTH_SHORT).show();
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}, new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError volleyError) {
		// The loading dialog is closed on failure as well as on success.
		UtilDialog.closeDialogProcess();
		Toast.makeText(ActivityMyScore.this,"同步失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
	    }
	}){
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		Map<String,String> map = new HashMap<String, String>();

		//用户id
		map.put("customer_id",FragmentUser.user.getId()+"");
		//第几页
		map.put("page","1");

		// The parameter map goes through ServiceApi.getSigAndParam, and its result is what Volley
		// posts as the form body.
		return ServiceApi.getSigAndParam(map);
	    }
	};
	ServiceApi.queue.add(request);
    }
}
