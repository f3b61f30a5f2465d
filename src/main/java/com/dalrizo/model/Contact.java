/*
 * Contact whose name setter also stores an uppercase pinyin form, and whose number setter appends
 * a location looked up in the xUtils database. Sorting uses only the pinyin form, which stays "A"
 * until setName runs.
 */
package com.dalrizo.model;

import android.annotation.SuppressLint;

import com.dalrizo.db.TelLocationDb;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.ChineseToEnglish;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class Contact implements Comparable<Contact> {

	private String name; // 用户姓名
	private String number; // 号码
	private String nameOfPinyin = "A";// 姓名拼音（大写）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// 将姓名转为大写拼音
		nameOfPinyin = ChineseToEnglish.getPingYin(this.name).toUpperCase();
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {

		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(Appconfig.DBNAME);
		DbManager db = x.getDb(daoConfig);
		try {
			// 按号码前7位查询归属地，不足7位的号码不查询
			if (number != null && number.length() >= 7) {
				// The key is the first seven digits, so 13812345678 looks up 1381234; only the
				// first row found is used, added after one space.
				List<TelLocationDb> ts = db.selector(TelLocationDb.class)
						.where("_id", "=", number.substring(0, 7)).findAll();
				if (ts.size() != 0) {
					number += " "+ts.get(0).getLocationString();
				}
			}

		} catch (DbException e) {
			// On a database error the number is still stored, without a location.
			e.printStackTrace();
		}
		this.number = number;
	}

	public String getNameOfPinyin() {
		return nameOfPinyin;
	}

	public void setNameOfPinyin(String nameOfPinyin) {
		this.nameOfPinyin = nameOfPinyin;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int compareTo(Contact another) {
		return getNameOfPinyin().compareTo(another.getNameOfPinyin());
	}
}
