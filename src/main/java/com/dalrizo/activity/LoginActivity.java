/*
 * Handles sign-in. In onCreate, a stored LoginInfo row restores Appconfig.loginInfo and starts
 * MainActivity; the saved username and password are also prefilled. onLogin posts the credentials,
 * and on success stores them in preferences and replaces the stored LoginInfo row. A worker thread
 * then fetches five reference lists in a fixed order, and each onSave* method replaces its local
 * table with the parsed list. The thread reports to myHandler, which dismisses the loading dialog
 * and then either opens MainActivity or shows the error.
 */
package com.dalrizo.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.GroupsType;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.Renmai;
import com.dalrizo.bean.ShangJiType;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.HttpFileUpTool;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.view.LoadingDialog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    private EditText nameEditText;
    @ViewInject(R.id.et_password)
    private EditText passwordEditText;
    @ViewInject(R.id.btn_login)
    private Button loginButton;
    @ViewInject(R.id.btn_register)
    private Button registButton;
    /**
     * Shown by onLogin and dismissed either by myHandler or by the login failure callback.
     */
    private DialogFragment loadingFragment;
    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread are handled
     * on the UI thread.
     */
    private Handler myHandler;
    /**
     * Message codes. Only HANDLESHANGJITYPESUCCEED and HANDLESHANGJITYPEFAILD are sent or handled
     * in this class.
     */
    private final int HANDLESHANGJITYPESUCCEED = 100, HANDLESHANGJITYPEFAILD = 101, HANDLEINDUSTRYSUCCEED = 200, HANDLEINDUSTRYFAILD = 201,
            HANDLECONTACTSSUCCEED = 300, HANDLECONTACTSFAILD = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing list and an empty table are both turned into a DbException, so they share
            // the catch below with real database errors. When rows exist, the first one is used.
            List<LoginInfo> list = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
            if (list == null || list.size() == 0) {
                throw new DbException();
            } else {
                Appconfig.loginInfo = list.get(0);
                // Starting MainActivity does not finish this activity, so the rest of onCreate
                // still runs.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Prefills the fields from preferences, which onLogin writes only after a successful
        // login.
        nameEditText.setText(PreferencesUtils.getSharePreStr(context, "username"));
        passwordEditText.setText(PreferencesUtils.getSharePreStr(context, "password"));
        // Places the cursor at the end of the prefilled username.
        nameEditText.setSelection(nameEditText.getText().toString().length());
        myHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The dialog is dismissed before either branch runs. The state-loss variant avoids
                // a failure if the activity state has already been saved.
                if (loadingFragment != null) loadingFragment.dismissAllowingStateLoss();
                switch (msg.what) {
                    case HANDLESHANGJITYPESUCCEED:
                        showToast("登陆成功");
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        break;
                    case HANDLESHANGJITYPEFAILD:
                        showToast("登陆失败" + msg.obj.toString());
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    @Event(value = {R.id.btn_login, R.id.btn_register})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                onLogin();
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private void onLogin() {
        final String nameString = nameEditText.getText().toString();
        final String passwordString = passwordEditText.getText().toString();
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(nameString) || TextUtils.isEmpty(passwordString)) {
            showToast("请输入用户名或密码");
            return;
        }
        loadingFragment = new LoadingDialog("", false);
        loadingFragment.show(getFragmentManager(), "");
        RequestParams params = new RequestParams(Appconfig.URL_LOGIN);
        params.addBodyParameter("Username", nameString);
        params.addBodyParameter("Password", passwordString);
        onPost(params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                // The credentials are saved only after the server has accepted them.
                PreferencesUtils.putSharePre(context, "username", nameString);
                PreferencesUtils.putSharePre(context, "password", passwordString);
                Appconfig.loginInfo = new Gson().fromJson(content, LoginInfo.class);
                try {
                    // The table is dropped first so that the single saved row is the only
                    // LoginInfo. onCreate picks its first row on the next launch.
                    CommUtil.onGetDb().dropTable(LoginInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                try {
                    CommUtil.onGetDb().save(Appconfig.loginInfo);
                    // The saved object is re-read so that Appconfig.loginInfo holds the stored
                    // row.
                    Appconfig.loginInfo = CommUtil.onGetDb().selector(LoginInfo.class).findAll().get(0);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The posts are blocking, so they run off the UI thread, in order: business types,
                // industries, contacts, group types, groups. An IOException stops the remaining
                // calls and sends the failure code; tables already replaced stay replaced.
                new Thread() {
                    public void run() {
                        try {
                            // The "act" = "2" map is sent only with the contacts list request; the
                            // other four requests send empty maps.
                            HashMap<String, String> map = new HashMap<String, String>();
                            String result = "";
                            map.put("act", "2");
                            result = HttpFileUpTool.post(context, Appconfig.URL_BUSINESSTYPE, new HashMap<String, String>(),
                                    null);
                            onSaveBussinessType(handleSucceedResult(result));
                            result = HttpFileUpTool.post(context, Appconfig.URL_ContactsIndustry, new HashMap<String, String>(),
                                    null);
                            onSaveIndustry(handleSucceedResult(result));
                            result = HttpFileUpTool.post(context, Appconfig.URL_contactsList, map, null);
                            onSaveContacs(handleSucceedResult(result));
                            result = HttpFileUpTool.post(context, Appconfig.URL_groupsType, new HashMap<String, String>(),
                                    null);
                            onSaveGroupsType(handleSucceedResult(result));
                            result = HttpFileUpTool.post(context, Appconfig.URL_groupsList, new HashMap<String, String>(),
                                    null);
                            onSaveGroups(handleSucceedResult(result));
                            // At this point result holds the groups response. It is logged and
                            // attached to the message, although the success branch does not read
                            // it.
                            MyLog.V(result);
                            Message msg = new Message();
                            msg.what = HANDLESHANGJITYPESUCCEED;
                            msg.obj = result;
                            myHandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = HANDLESHANGJITYPEFAILD;
                            msg.obj = e.toString();
                            myHandler.sendMessage(msg);
                        }
                    }
                    ;
                }.start();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (loadingFragment != null) loadingFragment.dismissAllowingStateLoss();
                showToast(errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Parses the top-level JSON object and returns its "data" value as text only when result_code
     * is "1". For example, {"result_code":"1","data":[...]} yields the array text, and result_code
     * "0" yields "". On a JSONException the message goes to showToast and "" is returned.
     */
    private String handleSucceedResult(String content) {
        JSONTokener jsonTokener = new JSONTokener(content);
        String re = "";
        try {
            JSONObject object = (JSONObject) jsonTokener.nextValue();
            if (object.getString("result_code").equals("1")) {
                re = object.getString("data");
            }
        } catch (JSONException e) {
            showToast(e.getMessage());
        }
        return re;
    }

    private void onSaveBussinessType(String content) {
        Gson gson = new Gson();
        // Gson returns null for "", so a failed fetch leaves the table untouched. Only a parsed
        // list, even an empty one, replaces the table.
        List<ShangJiType> listb = gson.fromJson(content, new TypeToken<List<ShangJiType>>() {
        }.getType());
        if (listb != null) {
            try {
                // The table is dropped and then each item is saved on its own, so one failed save
                // loses only that item.
                CommUtil.onGetDb().dropTable(ShangJiType.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (ShangJiType shangJiType : listb) {
                try {
                    CommUtil.onGetDb().save(shangJiType);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onSaveIndustry(String content) {
        Gson gson = new Gson();
        // Same pattern for industries: parse the list, drop the table, then save each entry.
        List<ContactsIndustry> listb = gson.fromJson(content, new TypeToken<List<ContactsIndustry>>() {
        }.getType());
        if (listb != null) {
            try {
                CommUtil.onGetDb().dropTable(ContactsIndustry.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (ContactsIndustry industry : listb) {
                try {
                    CommUtil.onGetDb().save(industry);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onSaveContacs(String content) {
        Gson gson = new Gson();
        // Same pattern for contacts. This is the table InfoActivity adds to or deletes from when a
        // contact is added or removed.
        List<Renmai> listb = gson.fromJson(content, new TypeToken<List<Renmai>>() {
        }.getType());
        if (listb != null) {
            try {
                CommUtil.onGetDb().dropTable(Renmai.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (Renmai renmai : listb) {
                try {
                    CommUtil.onGetDb().save(renmai);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onSaveGroupsType(String content) {
        MyLog.V(content);
        Gson gson = new Gson();
        // Same replace pattern for group types, after logging the raw text.
        List<GroupsType> listb = gson.fromJson(content, new TypeToken<List<GroupsType>>() {
        }.getType());
        if (listb != null) {
            try {
                CommUtil.onGetDb().dropTable(GroupsType.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (GroupsType groupsType : listb) {
                try {
                    CommUtil.onGetDb().save(groupsType);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static because it uses no instance state, so it can be called without a LoginActivity
     * instance.
     */
    public static void onSaveGroups(String content) {
        MyLog.V(content);
        Gson gson = new Gson();
        // Same replace pattern: a null parse keeps the existing groups, and otherwise the table is
        // rebuilt from the list.
        List<GroupSearch> listb = gson.fromJson(content, new TypeToken<List<GroupSearch>>() {
        }.getType());
        if (listb != null) {
            try {
                CommUtil.onGetDb().dropTable(GroupSearch.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (GroupSearch groupSearch : listb) {
                try {
                    CommUtil.onGetDb().save(groupSearch);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    int resultIndex = 0;
}
