/*
 * Lists the locally stored Renmai contacts grouped under pinned first-letter headers, with a side
 * letter bar for jumping between sections. The contacts are loaded from the database, sorted, and
 * then grouped by initList, which fills mSections, mMap, mPositions and mIndexer before initView
 * builds the adapter. Edit mode shows a bar for select all, delete, and adding the selected
 * contacts to the phone's address book. Selection lives in each Renmai's own flag. A confirmed
 * delete posts the selected user ids, and on success removes them from the database and memory and
 * regroups.
 */
package com.dalrizo.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListViewRenmaiMyAdpter;
import com.dalrizo.bean.InsetPhoneNum;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.BladeView;
import com.dalrizo.view.PinnedHeaderListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @description：人脉名片
 */
@ContentView(R.layout.activity_renmai_my)
public class MyRenmaiActivity extends BaseActivity {
	/**
	 * Matches text starting with an ASCII letter; any other initial is grouped under "#".
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";
	@ViewInject(R.id.ibtn_add)
	private ImageButton imageButtonAdd;// 添加
	@ViewInject(R.id.ibtn_select_all)
	private ImageButton selectAllButton; // 编辑按钮(全选)
	@ViewInject(R.id.ibtn_delete)
	private ImageButton deleteButton; // 编辑按钮(删除)
	@ViewInject(R.id.tv_edit)
	private TextView editTextView;// 编辑文本
	@ViewInject(R.id.rl_edit_bar)
	private RelativeLayout editBarRelativeLayout; // 编辑条
	// 是否正在编辑联系人
	private boolean bEdit = false;
	@ViewInject(R.id.bladeview)
	private BladeView mLetter;// 右边导航条
	@ViewInject(R.id.phlistview)
	private PinnedHeaderListView mListView;
	private ListViewRenmaiMyAdpter adapter;
	/**
	 * mSections holds the ordered header letters, and mPositions holds each section's starting
	 * index, in parallel.
	 */
	private List<String> mSections = new ArrayList<>();
	private Map<String, List<Renmai>> mMap = new HashMap<>();// 首字母分组
	private List<Integer> mPositions = new ArrayList<>();
	/**
	 * Maps a header letter to its first list index, used by the letter bar.
	 */
	private Map<String, Integer> mIndexer = new HashMap<>();// 首字母位置字典
	private DialogFragment loadingFragment;// 提示控件
	private List<Renmai> listDataContacts = new ArrayList<>();
	private final int HANDLESHOWLIST = 1;
	private final int HANDLEDELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	/**
	 * If the query throws, listDataContacts keeps its initial empty list; a null result is also
	 * replaced by an empty list. The sort must group equal initials together in section order,
	 * because the section start positions are computed from group sizes.
	 */
	private void onInit() {
		try {
			listDataContacts = CommUtil.onGetDb()
					.selector(Renmai.class)
					.findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (listDataContacts == null) {
			listDataContacts = new ArrayList<>();
		}
		Collections.sort(listDataContacts);// 排序
		initList();
	}


	@Event(type = View.OnClickListener.class, value = {R.id.tv_edit,// 编辑
					R.id.ibtn_select_all,// 全选
					R.id.ibtn_delete,// 删除
					R.id.ibtn_add// 添加
	})
	private void onMyClick(View view) {
		switch (view.getId()) {
			case R.id.tv_edit:// 编辑
				// Entering or leaving edit mode clears all selections, so no selection is carried
				// over.
				for (int i = 0; i < listDataContacts.size(); i++) {
					listDataContacts.get(i).setIsSelect(false);
				}
				if (editBarRelativeLayout.getVisibility() == View.GONE) {
					editBarRelativeLayout.setVisibility(View.VISIBLE);
					editTextView.setText("取消编辑");
					bEdit = true;
					mLetter.setVisibility(View.GONE);
					// A new adapter is built rather than notified, because the edit flag is only
					// passed through the constructor.
					adapter = new ListViewRenmaiMyAdpter(this, listDataContacts,
							bEdit, mSections, mPositions);
					mListView.setAdapter(adapter);
				} else {
					editBarRelativeLayout.setVisibility(View.GONE);
					editTextView.setText("编辑");
					bEdit = false;
					mLetter.setVisibility(View.VISIBLE);
					adapter = new ListViewRenmaiMyAdpter(this, listDataContacts,
							bEdit, mSections, mPositions);
					mListView.setAdapter(adapter);
				}
				break;
			case R.id.ibtn_select_all:// 全选
				for (int i = 0; i < listDataContacts.size(); i++) {
					listDataContacts.get(i).setIsSelect(true);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.ibtn_delete:// 删除
				onDelete();
				break;
			case R.id.ibtn_add:// 添加
				onInSertContacts();
				break;
		}
	}

	/**
	 * 把所选联系人添加到手机通讯录
	 */
	private void onInSertContacts() {
		List<InsetPhoneNum> insetPhoneNums = new ArrayList<>();
		// Only contacts flagged as selected are copied, each with the fixed remark text.
		for (Renmai renmai : listDataContacts) {
			if (renmai.isSelect() == true) {
				InsetPhoneNum insetPhoneNum = new InsetPhoneNum();
				insetPhoneNum.setName(renmai.getUser_name());
				insetPhoneNum.setNum(renmai.getMobile_phone());
				insetPhoneNum.setRemarck("来自一酷");
				insetPhoneNums.add(insetPhoneNum);
			}
		}
		CommUtil.addContact(context, insetPhoneNums);
		showToast("添加成功");
	}

	/**
	 * 删除
	 */
	private void onDelete() {
		SweetAlertDialog dialog = new SweetAlertDialog(
				context,
				SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定要删除所选联系人吗？")
				.setConfirmText("确定")
				.setCancelText("取消")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						onDeletePost();
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}
				});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 向服务器提交删除所选联系人
	 */
	private void onDeletePost() {
		// Selected user ids are sent as a JSON array under "contacts", e.g. ["12","15"].
		List<String> strings = new ArrayList<>();
		for (Renmai renmai : listDataContacts) {
			if (renmai.isSelect()) {
				strings.add(renmai.getUser_id());
			}
		}
		RequestParams requestParams = new RequestParams(Appconfig.URL_contactsDelete);
		requestParams.addBodyParameter("contacts",
				new Gson().toJson(strings));
		onPost(requestParams, new BaseActivity.HttpCallBack() {
			@Override
			public void onSuccess(String content, String message) {
				// Iterating backwards lets remove(i) run without shifting entries that have not
				// been visited yet.
				for (int i = listDataContacts.size() - 1; i >= 0; i--) {
					if (listDataContacts.get(i).isSelect()) {
						try {
							// 本地数据库也删除
							CommUtil.onGetDb().delete(Renmai.class, 
									WhereBuilder.b("user_id", "=", 
											listDataContacts.get(i).getUser_id()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						listDataContacts.remove(i);
					}
				}
				// Regrouping is required because the section positions no longer match the
				// shortened list.
				initList();
				showToast(message);
			}
			@Override
			public void onFailure(String errorMsg) {
			}
			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 按拼音首字母分组排序
	 */
	private void initList() {
		// Sections are built anew from the current list (again after a delete).
		mSections.clear();
		mMap.clear();
		mIndexer.clear();
		mPositions.clear();
		// Example: pinyin "an", "ao", "bo", "9k" give groups a(2), b(1) and #(1); sorting puts "#"
		// first because it precedes letters in character order, so it is moved to the end. The
		// result is sections a, b, # at positions 0, 2, 3. The comparison is case-sensitive, so
		// "A" and "a" form separate sections.
		String firstPinyin; // 拼音首个字母
		for (int i = 0; i < listDataContacts.size(); i++) {
			firstPinyin = listDataContacts.get(i).getNameOfPinyin()
					.substring(0, 1);
			if (firstPinyin.matches(FORMAT)) {
				if (mSections.contains(firstPinyin)) {
					mMap.get(firstPinyin).add(listDataContacts.get(i));
				} else {
					mSections.add(firstPinyin);
					List<Renmai> renmais = new ArrayList<Renmai>();
					renmais.add(listDataContacts.get(i));
					mMap.put(firstPinyin, renmais);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(listDataContacts.get(i));
				} else {
					mSections.add("#");
					List<Renmai> renmais = new ArrayList<Renmai>();
					renmais.add(listDataContacts.get(i));
					mMap.put("#", renmais);
				}
			}
		}
		Collections.sort(mSections);
		if (mSections.contains("#")) {
			mSections.remove(0);
			mSections.add("#");// 把#放到最后一个
		}
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			// Each section starts where the previous one ended, so positions are running totals of
			// group sizes.
			position += mMap.get(mSections.get(i)).size();// 根据长度来计算位置
		}
		initView();
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters on the bar that have no contacts are not in mIndexer and are ignored.
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s));
				}
			}
		});
		adapter = new ListViewRenmaiMyAdpter(this,
				listDataContacts, bEdit,
				mSections, mPositions);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setAdapter(adapter);
		// The adapter also listens to scrolling, since the pinned header view follows the list
		// position.
		mListView.setOnScrollListener(adapter);
		mListView.setPinnedHeaderView(LayoutInflater
				.from(this).inflate(R.layout.listview_head,
						mListView, false));
	}
}
