/*
 * Lets the user pick a province, city and district on three linked wheels, filled from the
 * province_data.xml asset parsed with SAX. initProvinceDatas turns the parsed tree into a list of
 * province names plus maps from province name to city names and from city name to district names,
 * and the wheels read only those. Turning a wheel cascades downward: a province change rebuilds
 * the city wheel, which rebuilds the district wheel, each reset to its first entry, and onChanged
 * then copies the three current names into the labels.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityCity;
import jack.nado.superspecification.entities.EntityDistrict;
import jack.nado.superspecification.entities.EntityProvince;
import jack.nado.superspecification.service.XmlParserProvince;
import jack.nado.superspecification.views.wheel.OnWheelChangedListener;
import jack.nado.superspecification.views.wheel.WheelView;
import jack.nado.superspecification.views.wheel.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ActivityEditAddress extends Activity implements
		OnWheelChangedListener {

	private ImageView ivBack;
	private TextView tvProvince;
	private TextView tvCity;
	private TextView tvDistrict;
	private WheelView wvProvince;
	private WheelView wvCity;
	private WheelView wvDistrict;

	/**
	 * Replaced by the parser's list; position i on the province wheel matches element i here and
	 * in listProvinceName, since both come from the same loop.
	 */
	private List<EntityProvince> listProvince = new ArrayList<EntityProvince>();
	private List<String> listProvinceName = new ArrayList<String>();

	/**
	 * Keys are names alone, so when two cities share a name the district list stored last is the
	 * one kept.
	 */
	private Map<String, List<String>> mapCity = new HashMap<String, List<String>>();
	private Map<String, List<String>> mapDistrict = new HashMap<String, List<String>>();
	/**
	 * District name to zipcode, filled during parsing and likewise keyed by name only.
	 */
	private Map<String, String> mapZipcode = new HashMap<String, String>();

	private String currentProvinceName;
	private String currentCityName;
	private List<String> listCityName;
	private String currentDistrictName;
	private List<String> listDistrictName;
	private String currentZipcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		initViews();
		initDatas();
		initEvents();
	}

	/**
	 * 实例化组件
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_activity_edit_address_back);
		tvProvince = (TextView) findViewById(R.id.tv_activity_edit_address_province);
		tvCity = (TextView) findViewById(R.id.tv_activity_edit_address_city);
		tvDistrict = (TextView) findViewById(R.id.tv_activity_edit_address_district);
		wvProvince = (WheelView) findViewById(R.id.wv_activity_edit_address_province);
		wvCity = (WheelView) findViewById(R.id.wv_activity_edit_address__city);
		wvDistrict = (WheelView) findViewById(R.id.wv_activity_edit_address_district);
	}

	/**
	 * 为组件添加数据和适配器
	 */
	private void initDatas() {
		// Parsing must finish before any wheel gets an adapter, since every later step reads the
		// lists and maps it fills.
		initProvinceDatas();
		wvProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(ActivityEditAddress.this,
						listProvinceName));
		// 设置可见条目数量
		wvProvince.setVisibleItems(7);
		wvCity.setVisibleItems(7);
		wvDistrict.setVisibleItems(7);
		// Fills the city wheel for province 0, which itself fills the district wheel. The asset
		// must give at least one province whose first city has a district, because these steps and
		// the get(0) calls below read first entries without size checks.
		updateCityData();
		updateDistrictData();
		
		tvProvince.setText(listProvinceName.get(0));
		tvCity.setText(listCityName.get(0));
		tvDistrict.setText(listDistrictName.get(0));
	}

	/**
	 * 为组件添加事件
	 */
	private void initEvents() {
		// 返回按钮点击事件
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		wvProvince.addChangingListener(this);
		wvCity.addChangingListener(this);
		wvDistrict.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the wheel that changed and those below it are rebuilt; a district change just reads
		// the new name. All three labels are rewritten after every change.
		if (wheel == wvProvince) {
			updateCityData();
		} else if (wheel == wvCity) {
			updateDistrictData();
		} else if (wheel == wvDistrict) {
			currentDistrictName = listDistrictName
					.get(wheel.getCurrentItem());
		}
		tvProvince.setText(currentProvinceName);
		tvCity.setText(currentCityName);
		tvDistrict.setText(currentDistrictName);
	}

	private void updateCityData() {
		int currentProvinceIndex = wvProvince
				.getCurrentItem();
		currentProvinceName = listProvince.get(
				currentProvinceIndex).getName();
		listCityName = mapCity
				.get(currentProvinceName);
		if (listCityName == null) {
			listCityName = new ArrayList<String>();
		}
		// A new adapter plus setCurrentItem(0) keeps the city index in range for the new
		// province's list; updateDistrictData must run after this, because it reads the city
		// wheel's position.
		wvCity.setViewAdapter(new ArrayWheelAdapter<String>(
				ActivityEditAddress.this, listCityName));
		wvCity.setCurrentItem(0);
		updateDistrictData();
	}

	private void updateDistrictData() {
		int currentCityIndex = wvCity.getCurrentItem();
		// Each province needs at least one city and each city at least one district, because
		// element 0 of both lists is read with no size check.
		currentCityName = mapCity.get(
				currentProvinceName).get(currentCityIndex);
		listDistrictName = mapDistrict.get(currentCityName);
		if (listDistrictName == null) {
			listDistrictName = new ArrayList<String>();
		}
		wvDistrict
				.setViewAdapter(new ArrayWheelAdapter<String>(ActivityEditAddress.this,
						listDistrictName));
		wvDistrict.setCurrentItem(0);
		currentDistrictName = listDistrictName.get(0);
	}

	/**
	 * 解析省市区的XML数据
	 */

	protected void initProvinceDatas() {
		AssetManager asset = this.getAssets();
		try {
			// Any failure while opening or parsing is caught as Throwable and printed, leaving the
			// lists and maps with whatever was added before it.
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserProvince handler = new XmlParserProvince();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			listProvince = handler.getListProvince();
			// 初始数据
			if (listProvince != null && !listProvince.isEmpty()) {
				currentProvinceName = listProvince.get(0).getName();
				List<EntityCity> cityList = listProvince.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					currentCityName = cityList.get(0).getName();
					List<EntityDistrict> districtList = cityList.get(0)
							.getDistrictList();
					currentDistrictName = districtList.get(0).getName();
					currentZipcode = districtList.get(0).getZipcode();
				}
			}
			// One pass over the tree: each province adds its name and a city-name list, each city
			// adds a district-name list, and each district adds a zipcode entry.
			for (int i = 0; i < listProvince.size(); i++) {
				listProvinceName.add(listProvince.get(i).getName());
				List<EntityCity> listCity = listProvince.get(i).getCityList();
				List<String> listCityName = new ArrayList<String>();
				for (int j = 0; j < listCity.size(); j++) {
					listCityName.add(listCity.get(j).getName());
					List<EntityDistrict> listDistrict = listCity.get(j).getDistrictList();
					List<String> listDistrictName = new ArrayList<String>();
					for (int k = 0; k < listDistrict.size(); k++) {
						EntityDistrict district = new EntityDistrict(listDistrict.get(k).getName(),listDistrict.get(k).getZipcode());
						mapZipcode.put(listDistrict.get(k).getName(), listDistrict.get(k).getZipcode());
					    listDistrictName.add(district.getName());
					}
					mapDistrict.put(listCityName.get(j), listDistrictName);
				}
				mapCity.put(listProvince.get(i).getName(), listCityName);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
