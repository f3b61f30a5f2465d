/*
 * Shows the logged-in user's profile, read from Appconfig.loginInfo, as a head image and a list of
 * rows, and lets the user replace the head image. Tapping the image opens a camera-or-gallery
 * dialog. The photo is cropped in ClipImageActivity, then a worker thread saves it and queues a
 * message to myHandler. The handler starts onSend, whose worker thread uploads the file and posts
 * back success or failure. On success the local database and Appconfig.loginInfo are refreshed.
 * The threads share tempFile, listFile and loadingFragment, so each stage depends on the previous
 * one having filled them.
 */
package com.dalrizo.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.dalrizo.adapter.ListViewMyInfoAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.UserInfo;
import com.dalrizo.eweima.CreateImageActivity;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.FileUtil;
import com.dalrizo.util.HttpFileUpTool;
import com.dalrizo.view.LoadingDialog;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的详情
 */
@ContentView(value = R.layout.activity_info_my)
public class MyInfoActivity extends BaseActivity {
	private final int IMAGEDSELECTRESULT = 10;
	@ViewInject(value = R.id.iv_image)
	private ImageView imageView;// 头像
	@ViewInject(value = R.id.listview)
	private MyListView listView;
	private ListViewMyInfoAdapter adapter;
	UserInfo userInfo;
	/**
	 * Holds the files to upload, each keyed by file name; the onLoadImage thread fills it and the
	 * onSend thread reads it, and it is cleared at the start of each new upload.
	 */
	List<Map<String, File>> listFile = new ArrayList<Map<String, File>>();
	// 列表资料
	private List<Common> list = new ArrayList<Common>();
	@ViewInject(value = R.id.tv_title)
	private TextView titleTextView;// 标题
	/**
	 * These message codes are dispatched in myHandler; each code is sent by exactly one background
	 * path.
	 */
	private final int HANDLESELECTIMAGE = 0;// 处理选中的图片
	private final int HANDLESENDIMAGESUCCEED = 1;// 处理上传图片成功
	private final int HANDLESENDIAMGEFAILE = 2;// 处理上传图片失败
	/**
	 * Reassigned for each stage (save, then upload); the handler always dismisses whichever dialog
	 * is current, so a stage must show its dialog before it sends a message.
	 */
	private DialogFragment loadingFragment;

	private static final int REQUEST_CAPTURE = 100; // 相机请求码
	private static final int REQUEST_PICK = 101; // 图库请求码
	private static final int REQUEST_CROP_PHOTO = 102; // 裁剪请求码

	private static final int REQUEST_EDIT = 200; // 修改资料

	/**
	 * Camera output target; it is saved in onSaveInstanceState so a camera result that arrives
	 * after the activity is recreated still reads the same path.
	 */
	private File tempFile;

	/**
	 * Forwarded unchanged to the crop screen as the "type" extra.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any capture intent is built, since the camera branch passes tempFile as
		// EXTRA_OUTPUT.
		createHeadImageTempFile(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
	}

	/**
	 * Rebuilds every row from Appconfig.loginInfo, so changes saved by other screens appear when
	 * this one resumes. The add order fixes the positions used in listViewOnClick: 0 nickname, 1
	 * title, 2 phone, 3 QR code, 4 industry, 5 region, 6 address, 7 signature, 8 real-name.
	 */
	private void onInitDate() {
		titleTextView.setText("我的详情");
		CommUtil.displayImage(Appconfig.loginInfo.getHeadimg(), imageView,
				Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {

					@Override
					public void finish() {
					}
				});
		// Clearing first keeps repeated resumes from appending duplicate rows.
		list.clear();
		Common item1 = new Common();
		item1.setName("昵称");
		item1.setParam("user_name");
		item1.setContent(CommUtil.getString(Appconfig.loginInfo.getUser_name()));
		list.add(item1);
		Common item2 = new Common();
		item2.setName("头衔");
		item2.setParam("company");
		item2.setContent(CommUtil.getString(Appconfig.loginInfo.getCompany()));
		list.add(item2);
		Common item3 = new Common();
		item3.setName("手机");
		// The phone row gets no param, and its position, 2, is ignored on click, so it is
		// display-only.
		item3.setContent(Appconfig.loginInfo.getMobile_phone());
		list.add(item3);
		Common item5 = new Common();
		item5.setName("二维码");
		item5.setContent("");
		list.add(item5);
		Common item4 = new Common();
		item4.setParam("industry");
		item4.setName("行业");
		item4.setContent(CommUtil.getString(Appconfig.loginInfo
				.getIndustry_name()));
		list.add(item4);
		Common item6 = new Common();
		item6.setParam("region");
		item6.setName("地区");
		item6.setContent(CommUtil.getString(Appconfig.loginInfo
				.getRegion_name()));
		list.add(item6);
		Common item7 = new Common();
		item7.setParam("address");
		item7.setName("地址");
		item7.setContent(CommUtil.getString(Appconfig.loginInfo.getAddress()));
		list.add(item7);
		Common item8 = new Common();
		item8.setName("签名");
		item8.setParam("signature");
		item8.setContent(
				CommUtil.getString(Appconfig.loginInfo.getSignature()));
		list.add(item8);
		// 实名认证显示：1 已认证，2 审核中，其余未认证
		Common item9 = new Common();
		item9.setName("实名");
		item9.setContent(
				CommUtil.getString(Appconfig.loginInfo.getIs_real()).equals("1") ? "已认证" : "未认证");
		// The ternary above only recognises "1", so for "2" it first writes "未认证" and this check
		// then overrides it, e.g. is_real "2" gives "审核中".
		if (CommUtil.getString(Appconfig.loginInfo.getIs_real()).equals("2")) {
			item9.setContent("审核中");
		}
		list.add(item9);
		adapter = new ListViewMyInfoAdapter(this, list, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnClick);
	}

	@Override
	public void onResume() {
		// Runs on every resume, not just once, which is how edits made in EditInfoActivty,
		// IndustryActivity or RegionActivity reach the list.
		onInitDate();
		super.onResume();
	}

	@Event(value = R.id.iv_image)
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_image:
				uploadHeadImage();
				break;
		}
	}

	/**
	 * Shows a bottom dialog with three entries; position 2 (cancel) falls to default and only
	 * dismisses the dialog.
	 */
	private void uploadHeadImage() {
		String[] names = {"拍照", "从相册中选取", "取消"};
		List<Map<String, String>> listStringMap = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);
			listStringMap.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,
				listStringMap,
				R.layout.simple_text_list_item,
				new String[]{"name"},
				new int[]{R.id.simple_text_name});
		DialogPlus dialogPlus = DialogPlus.newDialog(this)
				.setAdapter(adapter)
				.setGravity(Gravity.BOTTOM)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog,
							Object item, View view, int position) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						switch (position) {
							case 0:
								Intent captureIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image to tempFile, so the
								// REQUEST_CAPTURE result reads tempFile rather than the returned
								// intent.
								captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(captureIntent,
										REQUEST_CAPTURE);
								return;
							case 1:
								Intent pickIntent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(
										Intent.createChooser(pickIntent,
												"请选择图片"), REQUEST_PICK);
								return;
							default:
								break;
						}
					}
				})
				.create();
		dialogPlus.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case REQUEST_CAPTURE:
				if (resultCode == RESULT_OK) {
					gotoClipActivity(Uri.fromFile(tempFile));
				}
				break;
			case REQUEST_PICK:
				if (resultCode == RESULT_OK) {
					// A null gallery URI is absorbed by the null check in gotoClipActivity.
					gotoClipActivity(data.getData());
				}
				break;
			case REQUEST_CROP_PHOTO:
				if (resultCode == RESULT_OK) {
					// The crop screen returns a URI, which is turned into a file path and decoded
					// into the Bitmap that gets uploaded.
					final Uri uri = data.getData();
					if (uri != null) {
						String cropImagePath = FileUtil.getRealFilePathFromUri(
								getApplicationContext(), uri);
						Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
						if (type == 1) {
						}
						onLoadImage(bitMap);
					}
				}
				break;
		}
	}

	/**
	 * 裁剪图片后上传图片操作
	 * @param bmp
	 */
	private void onLoadImage(final Bitmap bmp) {
		// Shown on the UI thread before the worker starts; myHandler dismisses it when the save
		// finishes.
		loadingFragment = new LoadingDialog("", false);
		loadingFragment.show(getFragmentManager(), "");
		listFile.clear();
		new Thread() {
			@Override
			public void run() {
				Map<String, File> file = new HashMap<String, File>();
				String name = "yikuHead.jpg";
				// Passes the fixed name and 30 * 1024 (30720) to CommUtil.saveCropPic; the next
				// line then expects the saved file at the external storage root under that same
				// name.
				CommUtil.saveCropPic(bmp, name, 30 * 1024);
				file.put(name, new File(Environment
						.getExternalStorageDirectory(), name));
				listFile.add(file);
				// Hands control back to the main thread, where the handler dismisses this dialog
				// and starts the upload.
				myHandler.sendEmptyMessage(HANDLESELECTIMAGE);
			}

		}.start();
	}

	/**
	 * The handler is created during construction, so it is bound to the main thread's looper and
	 * its callbacks can touch views and dialogs.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each message closes the current dialog; onSend then opens a fresh one for the
			// upload.
			loadingFragment.dismissAllowingStateLoss();
			switch (msg.what) {
				case HANDLESELECTIMAGE:
					onSend();
					break;
				case HANDLESENDIMAGESUCCEED:
					handleSucceedResult(msg.obj.toString());
					break;
				case HANDLESENDIAMGEFAILE:
					// On failure msg.obj is the IOException, so the toast shows its toString text.
					showToast("上传失败" + msg.obj.toString());
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Parses the upload response; result_code "1" means success, and then "data" is read as a
	 * LoginInfo. The id and access_token are copied from the current login so the update targets
	 * the existing row and keeps the token. The first stored row then replaces
	 * Appconfig.loginInfo. An empty table is turned into a DbException so it shares the same toast
	 * path. updateData still runs after a database error and shows whatever Appconfig.loginInfo
	 * holds.
	 */
	private void handleSucceedResult(String content) {
		JSONTokener jsonTokener = new JSONTokener(content);
		JSONObject jsonObject;
		try {
			jsonObject = (JSONObject) jsonTokener.nextValue();
			if (jsonObject.getString("result_code").equals("1")) {
				showToast(jsonObject.getString("message"));
				Gson gson = new Gson();
				LoginInfo loginInfo = gson.fromJson(
						jsonObject.getString("data"), LoginInfo.class);
				loginInfo.setId(Appconfig.loginInfo.getId());
				loginInfo.setAccess_token(Appconfig.loginInfo.getAccess_token());
				try {
					CommUtil.onGetDb().update(loginInfo);
					List<LoginInfo> list = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
					if ((list != null) && (list.size() != 0)) {
						Appconfig.loginInfo = list.get(0);
					} else {
						throw new DbException();
					}
				} catch (DbException e) {
					showToast(e.toString());
					e.printStackTrace();
				}
				updateData();
			} else {
				showToast(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			showToast(e.getMessage());
		}
	}

	/**
	 * 更新界面数据
	 */
	private void updateData() {
		// Refreshes only the head image; the text rows are rebuilt at the next onResume.
		CommUtil.displayImage(Appconfig.loginInfo.getHeadimg(), imageView,
				Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {
					@Override
					public void finish() {
					}
				});
	}

	/**
	 * 上传图片
	 */
	private void onSend() {
		// A new dialog is needed because the handler dismissed the previous one before calling
		// onSend.
		loadingFragment = new LoadingDialog("", false);
		loadingFragment.show(getFragmentManager(), "");
		new Thread() {
			@Override
			public void run() {
				// No form fields are sent; the request carries only listFile, passed with the
				// label "headimg".
				Map<String, String> params = new HashMap<>();
				try {
					String result = HttpFileUpTool.post(
									context,
									Appconfig.URL_updateUserInfo,
									params, 
									listFile,
									"headimg");
					Message msg = new Message();
					msg.what = HANDLESENDIMAGESUCCEED;
					msg.obj = result;
					myHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = HANDLESENDIAMGEFAILE;
					msg.obj = e;
					myHandler.sendMessage(msg);
				}
			}

		}.start();

	}

	/**
	 * 生产临时文件用于保存拍摄的照片
	 */
	private void createHeadImageTempFile(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("tempFile")) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		} else {
			// Without saved state, a fresh file named after the current time in milliseconds is
			// placed in the /image/ directory of external storage.
			tempFile = new File(CommUtil.checkDirPath(Environment
					.getExternalStorageDirectory().getPath()
					+ "/image/"), System.currentTimeMillis() + ".jpg");
		}
	}

	/** 跳转到图片裁剪页面 **/
	public void gotoClipActivity(Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ClipImageActivity.class);
		intent.putExtra("type", type);
		intent.setData(uri);
		// The cropped result comes back through the REQUEST_CROP_PHOTO case of onActivityResult.
		startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	private AdapterView.OnItemClickListener listViewOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// Positions follow the add order in onInitDate, so reordering rows there requires
			// updating these cases.
			switch (postion) {
				case 2:// 手机
					break;
				case 3:// 二维码
					Intent intent = new Intent(MyInfoActivity.this, CreateImageActivity.class);
					startActivity(intent);
					break;
				case 4:// 行业
					Intent industryIntent = new Intent(MyInfoActivity.this, IndustryActivity.class);
					startActivity(industryIntent);
					break;
				case 5:// 地区
					Intent regionIntent = new Intent(MyInfoActivity.this, RegionActivity.class);
					startActivity(regionIntent);
					break;
				case 8:// 实名
					// Any value other than "1", including "2" (under review), opens the
					// authentication web page.
					if (!CommUtil.getString(Appconfig.loginInfo.getIs_real()).equals("1")) {
						Intent intent1 = new Intent(context, WebViewActivity.class);
						intent1.putExtra("url", Appconfig.URL_SHOP_auth);
						intent1.putExtra("title", "实名认证");
						startActivity(intent1);
					}
					break;
				// Covers rows 0, 1, 6 and 7, which carry a param that tells the editor which field
				// to change. REQUEST_EDIT has no case in onActivityResult, so the new value
				// appears through onResume.
				default:// 昵称、头衔、地址、签名等
					Intent mainIntent = new Intent(MyInfoActivity.this,
							EditInfoActivty.class);
					mainIntent.putExtra("title", list.get(postion).getName());
					mainIntent.putExtra("param", list.get(postion).getParam());
					mainIntent.putExtra("content", list.get(postion)
							.getContent());
					MyInfoActivity.this
							.startActivityForResult(mainIntent, REQUEST_EDIT);
					break;
			}
		}
	};
}
