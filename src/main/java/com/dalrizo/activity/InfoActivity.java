/*
 * Shows one contact's profile. onCreate sends the "id" intent extra as user_id to the contact-info
 * URL, parses the reply into the renmai field, and then onSetdata fills the header, badges, info
 * rows and two action rows. The add/remove button, the chat button and the call button all read
 * renmai, so they depend on that first fetch having succeeded. The contact state lives only in the
 * remark row's visibility: the add button reads it to pick a request, flips it on success and
 * mirrors the change in the local database.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListViewMyCenterAdapter;
import com.dalrizo.adapter.ListViewMyInfoAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_info)
public class InfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.listview_shop)
    private MyListView listViewShop;
    @ViewInject(R.id.rl_my)
    private RelativeLayout relativeLayoutMy;
    @ViewInject(R.id.iv_head)
    private ImageView imageViewHead;
    @ViewInject(R.id.tv_head)
    private TextView textViewHead;
    @ViewInject(R.id.tv_name)
    private TextView textViewName;
    @ViewInject(R.id.tv_approve)
    private TextView textViewApprove;
    @ViewInject(R.id.btn_chart)
    private Button btnChart;
    @ViewInject(R.id.btn_call)
    private ImageButton imageButtonCall;
    @ViewInject(R.id.tv_id)
    private TextView textViewId;
    @ViewInject(R.id.is_vip)
    private ImageView imageViewVip;
    @ViewInject(R.id.is_provide)
    private ImageView imageViewProvide;
    @ViewInject(R.id.is_supplier)
    private ImageView imageViewSupplier;
    @ViewInject(R.id.tv_remark)
    private TextView textViewRemark;
    @ViewInject(R.id.ibtn_remark)
    private ImageButton imageButtonRemark;
    @ViewInject(R.id.ibtn_add)
    private ImageButton imageButtonAdd;
    @ViewInject(R.id.ll_remark)
    private LinearLayout linearLayoutRemark;
    @ViewInject(R.id.ll_button)
    private LinearLayout linearLayoutButton;
    /**
     * Profile parsed from the server reply. It stays null until the request in onInitDate
     * succeeds, and every later handler reads it.
     */
    private Renmai renmai;
    /**
     * User id taken from the "id" intent extra and sent as the user_id body parameter.
     */
    private String strId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base class's onCreate, because onInitDate writes to the injected views
        // straight away.
        onInitDate();
    }

    private void onInitDate() {
        titleTextView.setText("详情");
        // The profile header row here only displays data, so it does not react to taps.
        relativeLayoutMy.setClickable(false);
        strId = getIntent().getStringExtra("id");
        RequestParams requestParams = new RequestParams(Appconfig.URL_contactsInfo);
        requestParams.addBodyParameter("user_id", strId);
        // The reply arrives through the callback. On success the content string is parsed and
        // rendered; on failure only a toast appears and renmai stays null.
        onPost(requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                renmai = new Gson().fromJson(content, Renmai.class);
                onSetdata();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void onSetdata() {
        // The button row is made visible only once data has arrived and is being rendered.
        linearLayoutButton.setVisibility(View.VISIBLE);
        String name = renmai.getUser_name();
        // The avatar placeholder text shows the last two characters of the name, for example
        // "ABCDE" gives "DE". A one-character name is shown whole, and an empty name leaves the
        // text as it was.
        if (name.length() >= 2) {
            name = name.substring(name.length() - 2, name.length());
            textViewHead.setText(name);
        } else if (name.length() == 1) {
            textViewHead.setText(name);
        }
        // When the image loader calls finish, the placeholder text is hidden so the loaded picture
        // replaces it.
        CommUtil.displayImage(renmai.getHeadimg(), imageViewHead, Appconfig.displayImageOptions,
                new CommUtil.ImageLoderCallBack() {
                    @Override
                    public void finish() {
                        textViewHead.setVisibility(View.GONE);
                    }
                });
        textViewName.setText(renmai.getUser_name());
        textViewId.setText(renmai.getUser_id());
        // Each flag is compared as a string with "1"; any other value means not verified, or a
        // hidden badge.
        textViewApprove.setText(CommUtil.getString(renmai.getIs_real()).equals("1") ? "已认证" : "未认证");
        imageViewVip.setVisibility(CommUtil.getString(renmai.getIs_vip()).equals("1") ? View.VISIBLE : View.GONE);
        imageViewProvide.setVisibility(CommUtil.getString(renmai.getIs_provide()).equals("1") ? View.VISIBLE : View.GONE);
        imageViewSupplier.setVisibility(CommUtil.getString(renmai.getIs_supplier()).equals("1") ? View.VISIBLE : View.GONE);
        // "1" means the person is already a contact, so the remark row is shown and the button
        // gets the yifen icon. Otherwise the row is hidden and the icon is fenta. This visibility
        // is the only state the add button later reads.
        if (CommUtil.getString(renmai.getIs_contacts()).equals("1")) {
            linearLayoutRemark.setVisibility(View.VISIBLE);
            textViewRemark.setText(CommUtil.getString(renmai.getRemarks()));
            imageButtonAdd.setImageResource(R.drawable.yifen);
        } else {
            linearLayoutRemark.setVisibility(View.GONE);
            imageButtonAdd.setImageResource(R.drawable.fenta);
        }
        // Three read-only rows (industry, region, signature), each carrying a param key, a label
        // and the profile value.
        List<Common> list = new ArrayList<>();
        Common common = new Common();
        common.setParam("industry");
        common.setName("行业");
        common.setContent(CommUtil.getString(renmai.getIndustry_name()));
        list.add(common);
        common = new Common();
        common.setParam("region");
        common.setName("地区");
        common.setContent(CommUtil.getString(renmai.getRegion_name()));
        list.add(common);
        common = new Common();
        common.setName("签名");
        common.setParam("signature");
        common.setContent(CommUtil.getString(renmai.getSignature()));
        list.add(common);
        ListViewMyInfoAdapter adapter = new ListViewMyInfoAdapter(this, list, false);
        listView.setAdapter(adapter);
        // Two action rows. Only the second carries a URL, and the click handler below relies on
        // their order.
        List<MyCenter> listShop = new ArrayList<>();
        MyCenter myCenter = new MyCenter();
        myCenter.setDrawable(R.drawable.shangji2);
        myCenter.setName("Ta的商机");
        myCenter.setNewMessage(false);
        listShop.add(myCenter);
        myCenter = new MyCenter();
        myCenter.setDrawable(R.drawable.shop2);
        myCenter.setName("Ta的店铺");
        myCenter.setURL(renmai.getUrl());
        myCenter.setNewMessage(false);
        listShop.add(myCenter);
        ListViewMyCenterAdapter adapterShop = new ListViewMyCenterAdapter(context, listShop);
        listViewShop.setAdapter(adapterShop);
        listViewShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position follows the list order above. Row 0 opens ShangJiActivity for this
                // user id. Row 1 opens the shop URL in WebViewActivity, or shows a toast when the
                // URL is empty.
                switch (i) {
                    case 0:
                        Intent intent = new Intent(context, ShangJiActivity.class);
                        intent.putExtra("id", renmai.getUser_id());
                        context.startActivity(intent);
                        break;
                    case 1:
                        if (CommUtil.getString(renmai.getUrl()).equals("")) {
                            showToast("对方没有开通店铺");
                        } else {
                            intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", renmai.getUrl());
                            context.startActivity(intent);
                        }
                        break;
                }
            }
        });
        //人脉操作
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams requestParams;
                // A visible remark row means the person is currently a contact, so the request is
                // a delete; otherwise it is an add.
                if (linearLayoutRemark.getVisibility() == View.VISIBLE) {
                    requestParams = new RequestParams(Appconfig.URL_contactsDelete);
                } else {
                    requestParams = new RequestParams(Appconfig.URL_contactsAdd);
                }
                // The id is sent as a one-element JSON array literal, for example id 42 becomes
                // ["42"].
                requestParams.addBodyParameter("contacts", "[\"" + renmai.getUser_id() + "\"]");
                onPost(requestParams, new HttpCallBack() {
                    @Override
                    public void onSuccess(String content, String message) {
                        showToast(message);
                        // Visibility flips only after the server succeeds, so a failed request
                        // leaves the displayed state unchanged.
                        linearLayoutRemark.setVisibility(linearLayoutRemark.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        // The icon is chosen from the new visibility: hidden gives fenta and
                        // visible gives yifen.
                        imageButtonAdd.setImageResource(linearLayoutRemark.getVisibility() == View.GONE ? R.drawable.fenta : R.drawable.yifen);
                        try {
                            // The local table mirrors the change. After an add the profile is
                            // saved; after a removal the rows whose user_id matches are deleted.
                            // Database errors are only printed, and the UI has already flipped.
                            if (linearLayoutRemark.getVisibility() == View.VISIBLE) {
                                CommUtil.onGetDb().save(renmai);
                            } else {
                                CommUtil.onGetDb().delete(Renmai.class, WhereBuilder.b("user_id", "=", renmai.getUser_id()));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showToast("人脉操作失败,请重试" + errorMsg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    /**
     * Both branches read renmai, which is filled by the request started in onCreate.
     */
    @Event({R.id.btn_chart, R.id.btn_call})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chart:
                MessageRecent messageRecent = new MessageRecent();
                // The chat group id joins the contact's id and the logged-in user's id with '#';
                // for example contact 42 and self 7 give "42#7".
                messageRecent.setGroupId(renmai.getUser_id() + "#" + Appconfig.loginInfo.getUser_id());
                // A blank entry with zero unread messages is built and passed to ChatActivity as
                // the serializable extra "messageRecent".
                messageRecent.setClient("2");
                messageRecent.setContent("");
                messageRecent.setDateTime("");
                messageRecent.setHeadImg(renmai.getHeadimg());
                messageRecent.setIsCommessage(false);
                messageRecent.setSender(renmai.getUser_id());
                messageRecent.setType("text");
                messageRecent.setUserName(renmai.getUser_name());
                messageRecent.setUnread(0);
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("messageRecent", messageRecent);
                intent.putExtras(b);
                context.startActivity(intent);
                break;
            case R.id.btn_call:
                // Starts a call through the helper, passing this contact's name, mobile number and
                // avatar.
                CommUtil.onCallPhone(context, renmai.getUser_name(), renmai.getMobile_phone(), renmai.getHeadimg(), true);
                break;
        }
    }
}
