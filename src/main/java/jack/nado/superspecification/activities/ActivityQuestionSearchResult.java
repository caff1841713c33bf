/*
 * Shows the questions that match a keyword passed in the starting intent. They are fetched page by
 * page from the server with a signed POST and appended to one shared list. initDatas shows a
 * progress dialog and requests page 1. Each response is parsed into EntityModel items, which are
 * added to listModel; the adapter is built on the first response and refreshed on later ones.
 * Scrolling to the bottom calls loadmore, which raises page and searches again, and any page that
 * fails is rolled back so the next scroll requests it again.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.interfaces.LoadMore;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewLoadMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题搜索结果
 */
public class ActivityQuestionSearchResult extends Activity implements LoadMore {
	private TextView tvKeyword, tvModelCount;
	private ListViewLoadMore lvModel;
	private UtilCommonAdapter adapter;
	/**
	 * Shared by the adapter and the click listener. Responses only ever append to it, so it holds
	 * every page loaded so far and row positions index straight into it.
	 */
	private List<EntityModel> listModel = new ArrayList<EntityModel>();
	/**
	 * Starts at 1. loadmore raises it before each request, and a failed or non-zero-code response
	 * lowers it again, so after a failure the next scroll retries the same page.
	 */
	private int page = 1;// 当前请求的页码，必须传给服务器
	/**
	 * Stays -1 when the starting intent carries no modelId. Only wantquestion reads it, to forward
	 * it to the ask-question screen.
	 */
	private long modelId = -1;// 用户发出的问题所属小模型的ID

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityquestionsearchresult);

		initViews();
		initDatas();
		initEvents();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		tvKeyword = (TextView) findViewById(R.id.tv_activity_already_buy_search_result_keyword);
		tvModelCount = (TextView) findViewById(R.id.tv_activity_already_buy_search_result_model_count);
		lvModel = (ListViewLoadMore) findViewById(R.id.lv_activity_already_buy_search_result_model);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		String keyword = getIntent().getStringExtra("keyword");
		tvKeyword.setText(keyword);
		
		UtilDialog.showDialogProcess(ActivityQuestionSearchResult.this);
		getSearchResult(keyword);
		// Reading modelId after the request is queued does no harm, because the response arrives
		// asynchronously and nothing in the request uses modelId.
		modelId = getIntent().getLongExtra("modelId", -1);
	}

	/**
	 * 展示ListView
	 */
	private void showListViewModel() {
		// The adapter is built once, with listModel itself as its data, and only then is the
		// load-more callback attached. Later pages just pass the grown list to the existing
		// adapter.
		if (adapter == null) {
			adapter = new UtilCommonAdapter<EntityModel>(
					ActivityQuestionSearchResult.this, listModel, R.layout.adapter_question_search) {
				@Override
				public void convert(UtilViewHolder holder, EntityModel model) {
					holder.setText(R.id.tv_adapter_question_title,
							model.getName());
					holder.setText(R.id.tv_adapter_question_content,
							model.getDescription());
					holder.setText(R.id.tv_adapter_answer_create_time,
							model.getUpdatetime());
					holder.setText(R.id.tv_nicename,
							model.getNicename());
					NetworkImageView iv_img=(NetworkImageView) holder.getView(R.id.iv_head);
					iv_img.setTag(model.getImageUrl());
					// The default image shows while the avatar loads, and also for unanswered
					// questions whose avatar is empty.
					iv_img.setDefaultImageResId(R.drawable.user_default_image);
					if(iv_img.getTag().equals(model.getImageUrl())){
						iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
					}

				}
			};
			lvModel.setAdapter(adapter);
			lvModel.setLoadMore(ActivityQuestionSearchResult.this);
		} else {
			adapter.onDataChange(listModel);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		// 设置ListViewModel点击事件
		lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 跳转到详细界面
				Intent intent = new Intent(ActivityQuestionSearchResult.this,
						ActivityQuestionDetail.class);
				// The question ID is converted from long to String before being put in the intent.
				intent.putExtra("question_id", ""+
						listModel.get(position).getId());//问题ID
				startActivity(intent);
			}
		});
	}

	/**
	 * 求问题按钮点击事件
	 * 
	 * @param view
	 */
	public void wantquestion(View view) {
		Intent intent = new Intent(ActivityQuestionSearchResult.this,
				ActivityAddQuestion.class);
		intent.putExtra("modelId", modelId);
		startActivity(intent);
	}
	/**
	 * 底部加载更多时会调用此方法
	 */
	@Override
	public void loadmore() {
		// Example: after page 1 loads, the first bottom scroll sends page 2. If that fails, page
		// drops back to 1, and the next scroll asks for page 2 again.
		page++;
		// The keyword is read back from the label set in initDatas, so every page uses the same
		// search term.
		getSearchResult(tvKeyword.getText().toString());
	}
	/**
	 * 获取搜索结果
	 * @param keyword
	 */
	private void getSearchResult(final String keyword) {
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://www.backend.example/index.php?g=Admin&m=app&a=SearchQuestionList", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilLog.d(response);
				UtilDialog.closeDialogProcess();
				// The dialog and the load-more footer are released before parsing, so they are
				// cleared even when the body is not valid JSON.
				lvModel.loadmoreComplete();

				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					// Only code 0 carries data; any other code counts as a failed page.
					if (code==0){
						JSONObject jsonObjectData=jsonObject.getJSONObject("data");
						JSONArray jsonArray=jsonObjectData.getJSONArray("list");
						for (int i=0;i<jsonArray.length();i++){
							EntityModel model=new EntityModel();
							JSONObject jsonObjectModel=jsonArray.getJSONObject(i);
							model.setId(jsonObjectModel.getLong("id"));
							model.setName(jsonObjectModel.getString("title"));
							JSONObject jsonObjecthot=jsonObjectModel.optJSONObject("hot_answer");
							if (jsonObjecthot==null){//还没有人回答的问题没有热门回答，这几项留空
								// Using an object whose four keys hold empty text lets the
								// getString calls below run unchanged for unanswered questions.
								jsonObjecthot=new JSONObject().put("content","").put("avatar","").put("create_time","").put("nicename","");
							}
							model.setDescription(jsonObjecthot.getString("content"));
							model.setImageUrl(jsonObjecthot.getString("avatar"));
							model.setUpdatetime(jsonObjecthot.getString("create_time"));
							model.setNicename(jsonObjecthot.getString("nicename"));
							listModel.add(model);
						}
						//展示列表界面
						showListViewModel();
						// The count shown comes from the response's search_num field, not from the
						// size of listModel.
						tvModelCount.setText("符合搜索的问答共"+jsonObjectData.getString("search_num")+"个");
					}else {
						page--;//这一页没取到，下次加载时重新请求
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilDialog.closeDialogProcess();
				lvModel.loadmoreComplete();
				// A network failure rolls back the page in the same way a non-zero code does.
				page--;//这一页没取到，下次加载时重新请求
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("keyword", keyword);
				// Volley calls this when it sends the request, so page is sent with its value at
				// that moment.
				map.put("page", page+"");
				map.put("term_id", ActivityQuestion.term_id);
				// customer_id is added only while FragmentUser.user is set; otherwise the field is
				// left out.
				if (FragmentUser.user!=null){
					map.put("customer_id", ""+ FragmentUser.user.getId());
				}

				// The map actually sent is the one returned by ServiceApi.getSigAndParam from
				// these parameters.
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	
}
