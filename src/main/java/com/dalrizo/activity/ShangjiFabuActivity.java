/*
 * Lets a logged-in user publish a business opportunity: a type picked from a popup, text, and
 * pictures. On create it checks that the user's region and industry ids exist in the local
 * database; if either is missing, a dialog that can't be cancelled closes the activity. Otherwise
 * it fetches the remaining publish count and binds the picture grid. Picked images are processed
 * on background threads into two parallel lists: previews in list and upload files in listFile.
 * Publishing uploads both the form fields and listFile on a worker thread, and the result comes
 * back through myHandler on the main thread.
 */
package com.dalrizo.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.dalrizo.adapter.GridViewSelectShangjiPicture;
import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.bean.ShangjiNumber;
import com.dalrizo.db.Region;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.HttpFileUpTool;
import com.dalrizo.util.ImageFactory;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.LoadingDialog;
import com.dalrizo.view.PopKind;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.PicassoEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc 商机发布
 */
@ContentView(R.layout.activity_shangji_fabu)
public class ShangjiFabuActivity extends BaseActivity implements
        GridViewSelectShangjiPicture.ImagePickerSelectImage,
        PopKind.ShangjiTypeSelect {
    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.tv_fabu_num)
    private TextView textViewFabuNum;
    @ViewInject(R.id.btn_kind)
    private Button kindButton;
    @ViewInject(R.id.tv_fabu)
    private TextView fabuTextView;
    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.gridview)
    private GridView gridView;

    private PopKind popKind;

    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    private final int IMAGEDSELECTRESULT = 0x0a;
    // 发布结果
    private final int SHANGJIFABURESULTFAIL = 0x00;
    private final int SHANGJIFABURESULTSUCCEED = 0x01;
    // 图片处理
    private final int SHANGJIIMAGESELECTRESULT = 0x02;

    // dialog
    private DialogFragment loadingFragment;

    private GridViewSelectShangjiPicture adapter;
    /**
     * Preview bitmaps shown by the grid; index i must match listFile index i, because
     * onDeleteImage removes the same position from both.
     */
    private List<Bitmap> list = new ArrayList<>();
    /**
     * Upload files, one single-entry map per image from file name to file, sent as-is by
     * HttpFileUpTool.post.
     */
    List<Map<String, File>> listFile = new ArrayList<>();
    // 图片存储index，用于区分图片
    private int imageStogeIndex = 0;
    // 商机分类id
    private String strShangjiTypeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题
        titleTextView.setText("商机");

        // 检测个人资料是否完整
        onCheck();
    }

    /**
     * 监测资料是否完善
     */
    private void onCheck() {
        String stringRegion = CommUtil.getString(Appconfig.loginInfo.getRegion());
        String stringINdustry = CommUtil.getString(Appconfig.loginInfo.getIndustry());

        // Each lookup replaces its id with null when no matching row exists; a DbException skips
        // the remaining lookups and keeps the values as read.
        try {
            List<Region> regionList = CommUtil.onGetDb().selector(Region.class).where("region_id", "=", stringRegion).findAll();

            if (regionList == null || regionList.size() == 0) {
                stringRegion = null;
            }
            List<ContactsIndustry> industryList = CommUtil.onGetDb().selector(ContactsIndustry.class).where("id", "=", stringINdustry).findAll();
            if (industryList == null || industryList.size() == 0) {
                stringINdustry = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The dialog ignores back presses and outside touches, so confirming, which finishes the
        // activity, is the only way out.
        if (stringRegion == null || stringINdustry == null) {
            SweetAlertDialog dialog = new SweetAlertDialog(ShangjiFabuActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("资料不完整").setContentText("请完善资料后再发布商机").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            onInit();
        }
    }


    /**
     * 初始化
     */
    private void onInit() {
        // The response is parsed with Gson into ShangjiNumber only to display the count; a failure
        // just shows a toast and publishing stays possible.
        RequestParams requestParams = new RequestParams(Appconfig.URL_businessNumber);
        onPost(requestParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                MyLog.V(content + message);
                Gson gson = new Gson();
                ShangjiNumber shangjiNumber = gson.fromJson(content, ShangjiNumber.class);
                textViewFabuNum.setText("可发布次数 " + shangjiNumber.getNumber());
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast("获取商机次数失败" + errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });

        // The adapter wraps the same list instance, so later additions and removals appear after
        // notifyDataSetChanged; it is only created when the profile check passes.
        adapter = new GridViewSelectShangjiPicture(context, list);
        gridView.setAdapter(adapter);
    }

    @Event({R.id.btn_kind, R.id.tv_fabu})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_kind:
                onShowPopIndustry();
                break;
            case R.id.tv_fabu:
                onFabu();
                break;
            default:
                break;
        }
    }


    /**
     * 显示分类选择
     */
    private void onShowPopIndustry() {
        // The popup is built once and reused; the focus listener closes it when its content loses
        // focus.
        if (popKind == null) {
            popKind = new PopKind(ShangjiFabuActivity.this);

            popKind.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popKind.dismiss();
                    }
                }
            });
        }
        popKind.setFocusable(true);
        // Shifted right by half the screen width from the kind button.
        popKind.showAsDropDown(kindButton, getWindowManager().getDefaultDisplay().getWidth() / 2, 0);
        popKind.update();
    }

    /**
     * 发布
     */
    private void onFabu() {
        // Type is validated before content, so only one missing-field toast shows at a time.
        if (TextUtils.isEmpty(strShangjiTypeId)) {
            showToast("请选择商机类型");
        } else {
            final String content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast("请输入商机内容");
            } else {
                loadingFragment = new LoadingDialog("", false);
                loadingFragment.show(getFragmentManager(), "");
                // The upload runs off the main thread; both the success path and the IOException
                // path post a message, so the loading dialog gets dismissed.
                new Thread() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        // 商机类型id
                        params.put("type_id", strShangjiTypeId);
                        // 区域
                        params.put("region", Appconfig.loginInfo.getRegion());
                        // 行业
                        params.put("industry", Appconfig.loginInfo.getIndustry());
                        // 内容
                        params.put("content", content);

                        try {
                            // The raw response string goes to handleSucceedResult, where a body of
                            // exactly "401" means the login has expired.
                            String result = HttpFileUpTool.post(context, Appconfig.URL_BUSINESSADD, params, listFile);
                            android.os.Message message = new android.os.Message();
                            message.what = SHANGJIFABURESULTSUCCEED;
                            message.obj = result;
                            myHandler.sendMessage(message);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            android.os.Message message = new android.os.Message();
                            message.what = SHANGJIFABURESULTFAIL;
                            message.obj = e1;
                            myHandler.sendMessage(message);
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so this callback runs on the main
     * thread and may touch views and the adapter.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            loadingFragment.dismissAllowingStateLoss();
            switch (msg.what) {
                case SHANGJIFABURESULTFAIL:
                    showToast("发布失败" + msg.obj.toString());
                    break;
                case SHANGJIFABURESULTSUCCEED:
                    handleSucceedResult(msg.obj.toString());
                    break;
                case SHANGJIIMAGESELECTRESULT:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 保存截取的图片
     *
     * @param bmp:位图
     * @param name:图片名字
     */
    private void saveCropPic(Bitmap bmp, String name) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;

        try {
            baos = new ByteArrayOutputStream();
            // Starts at quality 100 and recompresses while the JPEG exceeds 81920 bytes. Because
            // the step down comes after compressing, qualities run 100, 100, 90, …, 10, and the
            // loop stops once 10 is used, whatever the size.
            int quality = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            while (baos.toByteArray().length > 1024 * 80) {
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
                if (quality == 0) {
                    break;
                }
            }

            try {
                // Writes to the root of external storage under the given name; a write failure is
                // only printed, so listFile can still reference a file that wasn't written.
                fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                        name));
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSelctImage() {
        // Asks for at most nine images minus the previews already shown; the selection returns to
        // onActivityResult under IMAGEDSELECTRESULT.
        Picker.from(this)
                .count(9 - list.size())
                .enableCamera(true)

                .setEngine(new PicassoEngine())
                .forResult(IMAGEDSELECTRESULT);
    }

    @Override
    public void onDeleteImage(int position) {
        // Removes the same index from both lists to keep previews and upload files aligned.
        list.remove(position);
        listFile.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGEDSELECTRESULT:
                // A cancelled pick adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    onLoadImage(PicturePickerUtils.obtainResult(data));
                }
                break;
        }
    }

    /**
     * One thread builds 300×300 previews and adds them to list on the main thread with a refresh,
     * while the other saves 1280×1280 copies for upload and then posts the refresh message that
     * also closes the loading dialog.
     */
    private void onLoadImage(final List<Uri> mSelect) {
        loadingFragment = new LoadingDialog("", false);
        loadingFragment.show(getFragmentManager(), "");
        new Thread() {
            @Override
            public void run() {
                final List<Bitmap> previews = new ArrayList<>();
                for (Uri u : mSelect) {
                    previews.add(new ImageFactory().ratio(getRealPathFromURI(u), 300, 300));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.addAll(previews);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                for (Uri u : mSelect) {
                    Map<String, File> file = new HashMap<>();
                    // For example, with imageStogeIndex at 2 the file is 2yiku.jpg; the index
                    // advances after each save.
                    String name = imageStogeIndex + "yiku.jpg";
                    saveCropPic(new ImageFactory().ratio(getRealPathFromURI(u), 1280, 1280), name);
                    file.put(name, new File(Environment.getExternalStorageDirectory(), name));
                    listFile.add(file);
                    imageStogeIndex++;
                }
                // Sent only after every selected image has been saved; the handler then dismisses
                // the loading dialog and refreshes the grid.
                myHandler.sendEmptyMessage(SHANGJIIMAGESELECTRESULT);
            }
        }.start();
    }

    /**
     * 成功请求结果的处理
     */
    private void handleSucceedResult(String content) {
        // Any other body must be a JSON object: result_code "1" shows the message and finishes;
        // any other code shows the message and keeps the form for another try.
        if (content.equals("401")) {
            onGotoLogin();
        } else {
            JSONTokener jsonTokener = new JSONTokener(content);
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                if (jsonObject.getString("result_code").equals("1")) {
                    showToast(jsonObject.getString("message"));
                    finish();
                } else {
                    showToast(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                showToast(e.toString());
            }
        }
    }

    /**
     * 登陆过期，返回登陆页面
     */
    private void onGotoLogin() {
        // Confirming opens LoginActivity without finishing this activity.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("登陆信息已过期，请重新登陆？").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * 根据Uri得到图片的实际路径
     * @param contentUri
     *            传入的Uri
     * @return 转换出来的路径
     */

    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        // Reads the MediaStore DATA column of the first row; returns null when the query yields no
        // rows.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj,
                null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    @Override
    public void onShangjiTypeSelect(String id, String name) {
        MyLog.V(id + name);
        kindButton.setText(name);
        strShangjiTypeId = id;
    }
}
