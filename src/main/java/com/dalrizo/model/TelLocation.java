package com.dalrizo.model;

import android.annotation.SuppressLint;

import com.dalrizo.db.TelLocationDb;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.ChineseToEnglish;

import java.io.Serializable;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 手机号归属地查询
 * 
 */

public class TelLocation implements Comparable<TelLocation>, Serializable{
	private long id;
	private String name; // 用户姓名
	private String number;
	private String numOnly; // 号码不带归属地
	private boolean bRegist; // 是否已注册
	private boolean select;
	/** 对应数据库中的contentId **/
	private long rowContactId;
	/**
	 * Defaults to "A" so an object never given a name sorts among the A entries.
	 */
	private String nameOfPinyin = "A";// 姓名拼音（大写）

	/**
	 * @return the numOnly
	 */
	public String getNumOnly() {
		return numOnly;
	}

	/**
	 * @param numOnly
	 *            the numOnly to set
	 */
	public void setNumOnly(String numOnly) {
		this.numOnly = numOnly;
	}

	/**
	 * @return the bRegist
	 */
	public boolean isbRegist() {
		return bRegist;
	}

	/**
	 * @param bRegist
	 *            the bRegist to set
	 */
	public void setbRegist(boolean bRegist) {
		this.bRegist = bRegist;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * @return the rowContactId
	 */
	public long getRowContactId() {
		return rowContactId;
	}

	/**
	 * @param rowContactId
	 *            the rowContactId to set
	 */
	public void setRowContactId(long rowContactId) {
		this.rowContactId = rowContactId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	/**
	 * Keeps the raw number in numOnly, then appends the location found by the first seven
	 * characters; a null or shorter number, no match, or a database error leaves number unchanged.
	 */
	public void setNumber(String number) {

		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(Appconfig.DBNAME);
		numOnly = number;
		DbManager db = x.getDb(daoConfig);
		try {
			// 按号码前7位查询归属地，不足7位的号码不查询
			if (number != null && number.length() >= 7) {
				List<TelLocationDb> ts = db.selector(TelLocationDb.class)
						.where("_id", "=", number.substring(0, 7)).findAll();
				if (ts.size() != 0) {
					String str = ts.get(0).getLocationString();
					// Cuts the last two characters off the location text before appending it after
					// two spaces.
					str = str.substring(0, str.length() - 2);
					number += "  " + str;
				}
			}

		} catch (DbException e) {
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
	public int compareTo(TelLocation another) {
		
		String FORMAT = "^[a-zA-Z].*$";
		
		// Names whose pinyin does not begin with a Latin letter go after all others, whichever
		// side they are on; names of the same kind follow plain pinyin order.
		if (this.getNameOfPinyin().matches(FORMAT) != another.getNameOfPinyin().matches(FORMAT)) {
			
			return this.getNameOfPinyin().matches(FORMAT) ? -1 : 1;
		}else {
			
			return (getNameOfPinyin().compareTo(another.getNameOfPinyin()));
		}

	}

}
