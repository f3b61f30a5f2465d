/*
 * Collects a group name, type, introduction and head image, then posts them as one multipart
 * request that creates a group. onCreate restores or creates the camera temp file before onInit
 * refreshes the stored group types and builds a two-row list. Row taps and the head button start
 * other activities for a result, and onActivityResult routes each result by request code. An image
 * goes from capture or pick through ClipImageActivity; the cropped result is decoded, shown, and
 * saved by a background thread that sets fileImage. onSend only posts when name, kindId and
 * fileImage are all set.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.dalrizo.adapter.ListViewItemSelectAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.GroupsType;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.FileUtil;
import com.dalrizo.util.SaveDbObject;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_create_group)
public class CreateGroupActivity extends BaseActivity {
	@ViewInject(R.id.ibtn_head)
	private ImageButton imageButtonHead;
	@ViewInject(R.id.listview)
	private MyListView listView;
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	@ViewInject(R.id.tv_send)
	private TextView textViewSend;
	@ViewInject(R.id.et_interduce)
	private EditText editTextInterduce;
	private ListViewItemSelectAdapter adapter;
	/**
	 * Request codes for the two row editors. They differ from the image codes 100 to 102, so
	 * onActivityResult can tell every result apart.
	 */
	private final int REQUESTKIND = 123;
	private final int REQUESTNAME = 124;

	private List<Common> list = new ArrayList<Common>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any capture starts, because tempFile is handed to the camera as its
		// output path.
		createHeadImageTempFile(savedInstanceState);
		titleTextView.setText("创建群组");
		onInit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tempFile is kept across recreation so that a REQUEST_CAPTURE result still points at the
		// path the camera wrote to.
		outState.putSerializable("tempFile", tempFile);
	}

	private void onInit() {
		RequestParams requestParams = new RequestParams(Appconfig.URL_groupsType);
		// The group types fetched here are only written to the local database. Failure is ignored,
		// so the type picker in listViewOnClick reads whatever rows are stored.
		onPost(requestParams, false, new HttpCallBack() {

			@Override
			public void onSuccess(String content, String message) {
				CommUtil.onSaveGroupsType(content);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error_msg) {
			}
		});

		// Row order is fixed: index 0 is the group name and index 1 is the group type. The switch
		// in listViewOnClick and the list.get(0) and list.get(1) calls in onActivityResult depend on this
		// order.
		Common common = new Common();
		common.setName("群名称");
		common.setContent("给群起个名字吧");
		list.add(common);
		Common common2 = new Common();
		common2.setName("群类别");
		common2.setContent("选择类别");
		list.add(common2);
		adapter = new ListViewItemSelectAdapter(CreateGroupActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnClick);
	}

	private AdapterView.OnItemClickListener listViewOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				Intent intent = new Intent(CreateGroupActivity.this.context, EditInfoActivty.class);
				// The non-empty "result" extra makes EditInfoActivty return the typed text as
				// "name" through setResult instead of posting it to the server.
				intent.putExtra("result", "ok");
				intent.putExtra("title", "群名称");
				startActivityForResult(intent, REQUESTNAME);
				break;
			case 1:
				try {
					// This local list shadows the field. Types are read from the database on each
					// tap, so if none are stored the picker opens with an empty list.
					List<Common> list = new ArrayList<Common>();
					List<GroupsType> groupsTypes = CommUtil.onGetDb().selector(GroupsType.class).findAll();
					if (groupsTypes != null) {
						for (GroupsType groupsType : groupsTypes) {
							Common common = new Common();
							common.setId(groupsType.getType_id());
							common.setName(groupsType.getType_name());
							list.add(common);
						}
					}

					Intent intent2 = new Intent(CreateGroupActivity.this.context, SelectItemActivity.class);
					intent2.putExtra("title", "选择群类别");
					// The cast works because ArrayList implements Serializable.
					intent2.putExtra("list", (Serializable) list);
					startActivityForResult(intent2, REQUESTKIND);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	@Event({ R.id.tv_send, R.id.ibtn_head, })
	private void Onclick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			onSend();
			break;
		case R.id.ibtn_head:
			// There is no break here, so control falls through to default, which only breaks and
			// has no effect.
			uploadHeadImage();
		default:
			break;
		}
	}

	private static final int REQUEST_CAPTURE = 100;
	private static final int REQUEST_PICK = 101;
	private static final int REQUEST_CROP_PHOTO = 102;
	private static final int REQUEST_EDIT = 200;
	private File fileImage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAPTURE:
			if (resultCode == RESULT_OK) {
				// The camera wrote the image to tempFile through EXTRA_OUTPUT, so the returned
				// intent is not read.
				gotoClipActivity(Uri.fromFile(tempFile));
			}
			break;
		case REQUEST_PICK:
			if (resultCode == RESULT_OK) {
				// getData holds the picked image's URI. gotoClipActivity ignores a null URI, so no
				// crop starts in that case.
				gotoClipActivity(data.getData());
			}
			break;
		case REQUEST_CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// The crop result URI is turned into a file path. The decoded bitmap is shown
					// right away, and onLoadImage saves it off the UI thread.
					String cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
					bitmapHead = BitmapFactory.decodeFile(cropImagePath);
					imageButtonHead.setImageBitmap(bitmapHead);
					onLoadImage(bitmapHead);
				}
			}
			break;
		case REQUESTKIND:
			if (resultCode == RESULT_OK) {
				kindId = data.getStringExtra("id");
				// Row 1 shows the chosen type name, while kindId keeps the id that onSend posts as
				// type_id.
				list.get(1).setContent(data.getStringExtra("name"));
				adapter.notifyDataSetChanged();
			}
			break;
		case REQUESTNAME:
			if (resultCode == RESULT_OK) {
				// The name is kept in a field so that onSend can check and post it apart from the
				// row text.
				name = data.getStringExtra("name");
				list.get(0).setContent(data.getStringExtra("name"));
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * An empty string means "not chosen yet", and onSend tests both fields with TextUtils.isEmpty.
	 */
	String kindId = "";
	String name = "";

	private void onSend() {
		// fileImage becomes non-null only after the thread started in onLoadImage has run. Until
		// then this check fails and the incomplete-data toast is shown.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(kindId) && fileImage != null) {
			RequestParams requestParams = new RequestParams(Appconfig.URL_groupsCreate);
			// Multipart encoding is needed so that the File passed as "img" is sent as an upload.
			requestParams.setMultipart(true);
			requestParams.addBodyParameter("group_name", name);
			requestParams.addBodyParameter("introduce", editTextInterduce.getText().toString());
			requestParams.addBodyParameter("type_id", kindId);
			requestParams.addBodyParameter("img", fileImage);
			onPost(requestParams, new HttpCallBack() {

				@Override
				public void onSuccess(String content, String message) {
					showToast(message);
					// The response content is handed to SaveDbObject.onSaveGroups before the
					// screen closes.
					SaveDbObject.onSaveGroups(content);
					finish();

				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(String error_msg) {
					showToast(error_msg);
				}
			});
		} else {
			showToast("请将资料填写完整");
		}

	}

	private void uploadHeadImage() {
		// The third item has no case in the click switch, so choosing it only dismisses the
		// dialog.
		String[] items = new String[] { "拍照", "从相册中选取", "取消" };
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		for (int i = 0; i < items.length; i++) {
			Map<String, String> itemData = new HashMap<String, String>();
			itemData.put("name", items[i]);
			datas.add(itemData);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.simple_text_list_item,
				new String[] { "name" }, new int[] { R.id.simple_text_name });
		final DialogPlus dialogPlus = DialogPlus.newDialog(this).setAdapter(adapter).setGravity(Gravity.BOTTOM)
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						switch (position) {
						case 0:
							Intent intent0 = new Intent("android.media.action.IMAGE_CAPTURE");
							// EXTRA_OUTPUT makes the camera write the full image to tempFile,
							// which the REQUEST_CAPTURE branch then passes to the crop screen.
							intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
							startActivityForResult(intent0, REQUEST_CAPTURE);
							break;

						case 1:

							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
							break;
						}
					}
				}).create();
		dialogPlus.show();
	}

	private void onLoadImage(final Bitmap bmp) {
		// listFile is cleared on the UI thread before the worker thread adds the new entry.
		listFile.clear();
		new Thread() {
			public void run() {
				Map<String, File> file = new HashMap<String, File>();
				String name = "yikuGroupHead.jpg";
				CommUtil.saveCropPic(bmp, name, 15 * 1024 * 2);
				// fileImage and the listFile entry both point at the same fixed file name in the
				// external storage root. Every crop therefore reuses that path.
				fileImage = new File(Environment.getExternalStorageDirectory(), name);
				file.put(name, new File(Environment.getExternalStorageDirectory(), name));
				listFile.add(file);
			};
		}.start();
	}

	List<Map<String, File>> listFile = new ArrayList<Map<String, File>>();

	private final int SHANGJIFABURESULTFAIL = 0;
	private final int SHANGJIFABURESULTSUCCEED = 1;
	private final int SHANGJIIMAGESELECTRESULT = 2;
	private Bitmap bitmapHead;
	private File tempFile;
	private final int HANDLESELECTIMAGE = 4;

	public void gotoClipActivity(Uri uri) {
		// A null URI returns without starting the crop screen.
		if (uri == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ClipImageActivity.class);
		intent.putExtra("type", 2);
		intent.setData(uri);
		startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	private void createHeadImageTempFile(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		} else {
			// The name is built from the current time in milliseconds. The directory comes from
			// CommUtil.checkDirPath for the image folder under external storage.
			tempFile = new File(
					CommUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
					System.currentTimeMillis() + ".jpg");
		}
	}
}
