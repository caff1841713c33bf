/*
 * Lists receiving addresses and lets the user go back, add an address or tap a row. initDatas
 * fills listAddress with ten default-constructed EntityReceiveAddress objects and hands them to
 * showListViewAddress. That adapter's convert binds nothing, so each row shows its layout just as
 * inflated. Tapping a row opens ActivityAddressDetail and the add label opens ActivityEditAddress;
 * neither passes any extras.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityReceiveAddress;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityReceiveAddress extends Activity {
	
	private ImageView ivBack;
	private ListView lvReceiveAddress;
	private TextView tvAddAddress;//添加收货地址
	
	/**
	 * Created on the first showListViewAddress call; null means the ListView has no adapter yet.
	 */
	private UtilCommonAdapter adapter = null;
	private List<EntityReceiveAddress> listAddress = new ArrayList<EntityReceiveAddress>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_address);
		
		initViews();
		initDatas();
		initEvents();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews() {
		ivBack = (ImageView)findViewById(R.id.iv_activity_receive_address_back);
		lvReceiveAddress = (ListView)findViewById(R.id.lv_activity_receive_address);
		tvAddAddress = (TextView)findViewById(R.id.tv_activity_receive_address_add);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Ten default-constructed entities give the list ten rows.
		for(int i=0; i<10; i++) {
			EntityReceiveAddress address = new EntityReceiveAddress();
			listAddress.add(address);
		}
		showListViewAddress();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lvReceiveAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//打开地址详情界面
				Intent intent = new Intent(ActivityReceiveAddress.this, ActivityAddressDetail.class);
				startActivity(intent);
			}
		});
		tvAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//增加新地址
				Intent intent = new Intent(ActivityReceiveAddress.this, ActivityEditAddress.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 展示地址列表
	 */
	private void showListViewAddress() {
		// The first call creates the adapter and attaches it. Any later call reuses it and passes
		// it the same list instance.
		if(adapter == null) {
			adapter = new UtilCommonAdapter<EntityReceiveAddress>(ActivityReceiveAddress.this,
					listAddress, R.layout.adapter_receive_address) {
				@Override
				public void convert(UtilViewHolder holder, EntityReceiveAddress item) {
					
				}
			};
			lvReceiveAddress.setAdapter(adapter);
		} else {
			adapter.onDataChange(listAddress);
		}
	}
}
