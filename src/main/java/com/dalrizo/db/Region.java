/*
 * Maps a row of the bundled region table. Its install method creates that table and the
 * tel_location table from a SQL asset the first time the app database lacks them. install checks
 * sqlite_master, then runs the asset one line at a time inside a single transaction.
 */
package com.dalrizo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrizo.util.Appconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 地区（随应用发布的只读表）：region_type "1" 为省一级，下级按 parent_id 查。
 * realName 只在选择器临时插入的"全部"一行里带上级名称，不是表中的列。
 */
@Table(name = "region")
public class Region {

	/** 随应用发布的数据：地区表和号码归属地表 */
	private static final String DATA_ASSET = "callhome.sql";

	@Column(name = "region_id", isId = true, autoGen = false)
	private String id;

	@Column(name = "region_name")
	private String name;

	@Column(name = "short_name")
	private String shortName;

	@Column(name = "parent_id")
	private String parent_id;

	@Column(name = "region_type")
	private String region_type;

	private String realName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * 第一次打开 Appconfig.DBNAME 时（region 表还不存在）执行 assets/callhome.sql，
	 * 建立并填充 region 与 tel_location 两张表；表已存在则什么也不做。
	 */
	public static void install(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(Appconfig.DBNAME, Context.MODE_PRIVATE, null);
		try {
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[]{"region"});
			// moveToFirst is true only when the query returned a row, that is, when the region
			// table already exists.
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if (exists) {
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(DATA_ASSET), "UTF-8"));
			// One transaction covers the whole script. If any statement throws, endTransaction
			// runs without setTransactionSuccessful, so everything rolls back and the next call
			// runs the script again.
			db.beginTransaction();
			try {
				// 每条语句占一行
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped because each non-blank line is passed to execSQL as
					// exactly one statement.
					if (line.trim().length() > 0) {
						db.execSQL(line);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return when the table already exists.
			db.close();
		}
	}
}
