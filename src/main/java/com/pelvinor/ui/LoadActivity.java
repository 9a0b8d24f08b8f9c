/*
 * Base Activity for address forms that loads a province, city and district tree from a bundled
 * JSON asset into three lookups: a province array, a province-to-cities map and a
 * city-to-districts map. Subclasses call initProvinceDatas before reading these fields. On an IO
 * or JSON error the stack trace is printed and the fields keep whatever was filled so far.
 */
package com.pelvinor.ui;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址表单的基类：从 assets 中的 province_data.json 读取省、市、区数据，供省市区三级联动选择。
 */
public class LoadActivity extends Activity {

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** key - 省，value - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市，value - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 当前省的名称 */
	protected String mCurrentProviceName;
	/** 当前市的名称 */
	protected String mCurrentCityName;

	/**
	 * 解析省市区数据，默认选中第一个省的第一个市
	 */
	protected void initProvinceDatas() {
		try {
			// Expected shape: an array of {name, city:[{name, area:[district names]}]}.
			JSONArray provinces = new JSONArray(readAsset("province_data.json"));
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray areas = city.getJSONArray("area");
					String[] areaNames = new String[areas.length()];
					for (int k = 0; k < areas.length(); k++) {
						areaNames[k] = areas.getString(k);
					}
					// Districts are keyed by city name alone, so two same-named cities share one
					// entry and the later one wins.
					mDistrictDatasMap.put(cityNames[j], areaNames);
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
			mCurrentProviceName = mProvinceDatas[0];
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole asset through a 4 KB buffer and decodes it as UTF-8; finally closes the
	 * stream even when reading throws.
	 */
	private String readAsset(String fileName) throws IOException {
		InputStream in = getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
