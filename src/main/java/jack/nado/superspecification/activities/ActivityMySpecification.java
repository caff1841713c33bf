/*
 * Lists the user's manuals fetched from the server and lets a long press delete one. onCreate
 * queues MyManual, whose reply fills listQuestion and always ends in showListViewAnswer, so the
 * adapter exists once the first response arrives. A long press opens a context menu with a single
 * delete item. onContextItemSelected stores the pressed row's position and id in fields, and
 * DeleteManual sends them; on success it removes that row from the list and refreshes the adapter.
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

public class ActivityMySpecification extends Activity{
    private ListView lvAnswer; //我的说明书列表
    /**
     * Built by showListViewAnswer; DeleteManual's success path calls onDataChange on it, so it
     * relies on MyManual's response having arrived first.
     */
    private UtilCommonAdapter adapter = null; //适配器

    private List<EntityModel> listQuestion = new ArrayList<EntityModel>();
    private ImageView iv_back;

    private String manualId;
    /**
     * Id sent as manual_id by DeleteManual; a tap resets it to an empty string and a delete
     * selection sets it to the pressed row's id.
     */
    private String manual_id;
    /**
     * Row removed from listQuestion after a successful delete; -1 until a row is tapped or
     * long-pressed.
     */
    private int manual_position = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activitymyspecification);
	initViews();
	initDatas();
	initEvents();
    }
    private void initViews(){
	//初始化Views
	lvAnswer = (ListView) findViewById(R.id.lv_activity_answer);
	iv_back = (ImageView) findViewById(R.id.iv_back);
    }
    private void initDatas(){
	MyManual();//网络请求
    }
    private void initEvents(){
	lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only records the row: its id goes to manualId, manual_id is emptied and the
		// position is kept for a later delete.
		manualId = listQuestion.get(position).getId()+"";
		manual_id = "";
		manual_position = position;
	    }
	});
	//长按任意一本说明书都弹出删除菜单
	lvAnswer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds group 0, item id 0, order 0; onContextItemSelected matches item id 0 to start the
		// delete.
		menu.add(0, 0, 0, "删除");
	    }
	});
	iv_back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
	// The cast holds because the menu is registered on the ListView, which supplies
	// AdapterContextMenuInfo with the pressed row's position.
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	//info.id得到listview中选择的条目绑定的id
	switch(item.getItemId()){ //得到当前选中的菜单项ID
	    case 0:
		manual_position = info.position;//删除长按的那一本
		// Both fields must be set before DeleteManual, since its getParams and success listener
		// read them rather than taking arguments.
		manual_id = listQuestion.get(info.position).getId()+"";
		//删除
		DeleteManual();
		break;
	    default:
		break;
	}
	return super.onContextItemSelected(item);
    }
    private void DeleteManual(){
	StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=DeleteManual", new Response.Listener<String>() {
	    @Override
	    public void onResponse(String s) {

		try {
		    //返回数据转jsonObject
		    JSONObject jsonObject = new JSONObject(s);
		    //网络请求状态跟值
		    int code = jsonObject.getInt("code");
		    // Only code 0 changes anything; other codes and malformed replies leave the list as it
		    // was and show no message.
		    if(code == 0){
			Toast.makeText(ActivityMySpecification.this,"删除成功！", Toast.LENGTH_SHORT).show();
			// manual_position is an int, so List.remove(int) removes the element at that index
			// rather than an equal object; the adapter then redraws from the same list.
			listQuestion.remove(manual_position);
			adapter.onDataChange(listQuestion);
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}, new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError volleyError) {
		Toast.makeText(ActivityMySpecification.this,"获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
	    }
	}){
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		Map<String,String> map = new HashMap<String, String>();
		map.put("customer_id",FragmentUser.user.getId()+"");
		// manual_id is read when Volley builds the body, after onContextItemSelected has stored
		// the pressed row's id.
		map.put("manual_id",manual_id);

		return ServiceApi.getSigAndParam(map);
	    }
	};
	ServiceApi.queue.add(request);
    }
    /**
     * 我的说明书适配器展示
     */
    private void showListViewAnswer() {
	if(adapter==null){
	    adapter = new UtilCommonAdapter<EntityModel>(ActivityMySpecification.this,listQuestion,R.layout.adapter_myspecification){
		@Override
		public void convert(UtilViewHolder holder,EntityModel item) {

		    TextView tvtime = holder.getView(R.id.tv_adapter_specification_create_time);
		    tvtime.setText(item.getTime());

		    TextView tvtitle = holder.getView(R.id.tv_adapter_question_title);
		    tvtitle.setText(item.getName());

		}
	    };
	    lvAnswer.setAdapter(adapter);
	}else{
	    //更新数据源
	    adapter.onDataChange(listQuestion);
	}
    }

    /**
     * 网络请求
     */
    private void MyManual(){
	StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=MyManual", new Response.Listener<String>() {
	    @Override
	    public void onResponse(String s) {
		try {
		    //返回数据转jsonObject
		    JSONObject jsonObject = new JSONObject(s);
		    //网络请求状态跟值
		    int code = jsonObject.getInt("code");
		    if(code == 0){
			// Each element becomes an EntityModel with a title, an integer id and a createtime; a
			// missing key throws JSONException and ends the loop, keeping the rows already added.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0;i<jsonArray.length();i++){
			    EntityModel model = new EntityModel();
			    JSONObject jsonObjectModel = jsonArray.getJSONObject(i);
			    model.setName(jsonObjectModel.getString("title"));//名称
			    model.setId(jsonObjectModel.getInt("id"));//id
			    model.setTime(jsonObjectModel.getString("createtime"));//创建时间
			    listQuestion.add(model);
			}

		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		// Runs after the try block whatever the code or parse result, so the list view gets an
		// adapter even when the reply is empty or malformed.
		showListViewAnswer();
	    }
	}, new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError volleyError) {
		// Network errors only show a toast, and no adapter is created in that case.
		Toast.makeText(ActivityMySpecification.this,"获取失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
	    }
	}){
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		Map<String,String> map = new HashMap<String, String>();
		//用户id
		map.put("customer_id",FragmentUser.user.getId()+"");

		return ServiceApi.getSigAndParam(map);
	    }
	};
	ServiceApi.queue.add(request);
    }
}
