/*
 * Loads provinces and cities from china_province_city.db into Province objects, with the same
 * class standing for either kind of row. Provinces carry provinceName and provinceSort, and cities
 * carry cityName and cityProID. A city belongs to the province whose ProSort equals its ProID. The
 * public lookups chain plain queries through that link and convert each row with parseProvince or
 * parseCity, and no match at any step returns null.
 */
package com.zalvilix.doctor.data.db;

import android.content.Context;

import com.zalvilix.doctor.utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Province {
	/**
	 * Set only on province rows; provinceSort is the value that city rows reference.
	 */
	public String provinceName;
	public int provinceSort;

	public String cityName;
	public int cityProID;
	
	public static synchronized ArrayList<Province> getProvinceList(
			Context mContext) {
		ArrayList<Province> proList = null;
		DBHelper dbHelper = DBHelper
				.getInstance("china_province_city.db");
		if (dbHelper == null)
			return proList;
		// Returns every province in table order, skipping any row whose map is empty.
		String sql = "select * from T_Province";
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		dbHelper.close();
		proList = new ArrayList<Province>();
		if (list == null || list.size() == 0) {
			return null;
		}
		for (int i = 0; i < list.size(); ++i) {
			HashMap<String, Object> dic = list.get(i);
			Province pro = parseProvince(dic);
			if (pro != null) {
				proList.add(pro);
			}
		}
		return proList;
	}

	/**
	 * Looks up the first province named proName, then returns all T_City rows whose ProID equals
	 * its provinceSort. Entries hold only cityName and cityProID, and provinceName stays null.
	 */
	public static synchronized ArrayList<Province> getCityListByProname(
			Context mContext, String proName) {
		ArrayList<Province> cityList = null;
		DBHelper dbHelper = DBHelper
				.getInstance("china_province_city.db");
		if (dbHelper == null)
			return cityList;
		// quotes are doubled so the value stays inside the SQL literal
		String sql = "select * from T_Province where ProName='" + String.valueOf(proName).replace("'", "''") + "'";
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		if (list == null || list.size() == 0) {
			return null;
		}
		HashMap<String, Object> dic = list.get(0);
		Province pro = Province.parseProvince(dic);
		if (pro == null)
			return null;
		String sql2 = "select * from T_City where ProID='" + pro.provinceSort
				+ "'";
		ArrayList<HashMap<String, Object>> list2 = dbHelper.query(sql2);
		dbHelper.close();
		cityList = new ArrayList<Province>();
		if (list2 == null || list2.size() == 0) {
			return null;
		}
		for (int i = 0; i < list2.size(); ++i) {
			HashMap<String, Object> dic2 = list2.get(i);
			Province city = parseCity(dic2);
			if (city != null) {
				cityList.add(city);
			}
		}
		return cityList;
	}

	/**
	 * Given a city name, returns every city of the same province, that city included. For example,
	 * a city with ProID 5 leads to the province with ProSort 5, then to all cities with ProID 5,
	 * each given that province's name.
	 */
	public static synchronized ArrayList<Province> getCityListInProByCityName(
			Context mContext, String cityName) {
		ArrayList<Province> cityList = null;
		DBHelper dbHelper = DBHelper
				.getInstance("china_province_city.db");
		if (dbHelper == null)
			return cityList;

		// quotes are doubled so the value stays inside the SQL literal
		String sql = "select * from T_City where CityName='" + String.valueOf(cityName).replace("'", "''") + "'";
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		if (list == null || list.size() == 0) {
			return null;
		}
		HashMap<String, Object> dic = list.get(0);
		Province city = parseCity(dic);
		if (city == null)
			return null;

		// This query supplies the province name used for tagging; the city list itself is read by
		// cityProID below.
		String sql2 = "select * from T_Province where ProSort='"
				+ city.cityProID + "'";
		ArrayList<HashMap<String, Object>> list2 = dbHelper.query(sql2);
		if (list2 == null || list2.size() == 0) {
			return null;
		}
		HashMap<String, Object> dic2 = list2.get(0);
		Province pro = parseProvince(dic2);
		if (pro == null)
			return null;

		String sql3 = "select * from T_City where ProID='" + city.cityProID
				+ "'";
		ArrayList<HashMap<String, Object>> list3 = dbHelper.query(sql3);
		dbHelper.close();
		cityList = new ArrayList<Province>();
		if (list3 == null || list3.size() == 0) {
			return null;
		}
		for (int i = 0; i < list3.size(); ++i) {
			HashMap<String, Object> city3 = list3.get(i);
			Province cityData = parseCity(city3);
			cityData.provinceName = pro.provinceName;
			if (cityData != null) {
				cityList.add(cityData);
			}
		}
		return cityList;
	}

	/**
	 * A column missing from the map leaves the field at null or 0. ProSort must be a String of
	 * digits, or the cast or parse throws.
	 */
	private static synchronized Province parseProvince(
			HashMap<String, Object> dictionary) {
		Province pro = null;
		if (dictionary == null || dictionary.size() == 0) {
			return pro;
		}
		pro = new Province();
		String provinceName = (String) dictionary.get("ProName");
		if (provinceName != null) {
			pro.provinceName = provinceName;
		}

		String provinceSort = (String) dictionary.get("ProSort");
		if (provinceSort != null) {
			pro.provinceSort = Integer.parseInt(provinceSort);
		}
		return pro;
	}

	/**
	 * Mirrors parseProvince for CityName and ProID, with the same null and 0 defaults and the same
	 * need for a numeric ProID string.
	 */
	private static synchronized Province parseCity(
			HashMap<String, Object> dictionary) {
		Province city = null;
		if (dictionary == null || dictionary.size() == 0) {
			return city;
		}
		city = new Province();
		String cityName = (String) dictionary.get("CityName");
		if (cityName != null) {
			city.cityName = cityName;
		}

		String cityProId = (String) dictionary.get("ProID");
		if (cityProId != null) {
			city.cityProID = Integer.parseInt(cityProId);
		}
		return city;
	}

}
