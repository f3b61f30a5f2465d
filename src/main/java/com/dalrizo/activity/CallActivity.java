/*
 * Shows an outgoing-call screen for the name, number and image passed in the intent, and asks
 * SDKUtils.call to connect the logged-in user's mobile number with that number. When the SDK
 * reports a result, the tip text is updated and a TimerTask is scheduled that posts to the
 * handler, which closes the screen. The delay is 12 seconds after the success code and 1.5 seconds
 * after any other code. onDestroy cancels the timer and sets bDestroyed so a result that arrives
 * later is ignored.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.sdk.CommonResult;
import com.lzy.sdk.OnDataArrivedListener;
import com.lzy.sdk.SDKUtils;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import pl.tajchert.sample.DotsTextView;

/**
 * 呼出
 */
@ContentView(R.layout.activity_call)
public class CallActivity extends BaseActivity {
    @ViewInject(R.id.tv_tip)
    private TextView textViewTip;
    @ViewInject(R.id.iv_head)
    private ImageView imageViewHead;
    @ViewInject(R.id.tv_head)
    private TextView textViewHead;
    @ViewInject(R.id.tv_title)
    private TextView textViewTitle;
    @ViewInject(R.id.tv_name)
    private TextView textViewName;
    @ViewInject(R.id.tv_num)
    private TextView textViewNum;

    private DotsTextView dotsTextView;
    /**
     * The task runs on the timer's own thread, so it only posts a message and lets the handler
     * close the screen on the main thread.
     */
    Timer timer = new Timer();
    /** Set in onDestroy once the timer is cancelled: a call result that arrives later is dropped. */
    private boolean bDestroyed = false;
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            myHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Any message closes the screen; the task above sends the only one.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            finish();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dotsTextView = (DotsTextView) findViewById(R.id.dots);
        onInit();
    }


    /**
     * 初始化
     */
    private void onInit() {
        String strName=getIntent().getStringExtra("name");
        String strNum=getIntent().getStringExtra("number");
        String strImg=getIntent().getStringExtra("image");
        textViewName.setText(strName);
        textViewNum.setText(strNum);
        // With no name the number is treated as a bare phone number, and both the text and the
        // image avatar are hidden.
        if(strName==null || TextUtils.isEmpty(strName)){ // 手机号码
            textViewHead.setVisibility(View.GONE);
            imageViewHead.setVisibility(View.GONE);
        }else{
            if (strName.length()>=2){
                // Keeps the last two characters as the text avatar, so "abcd" shows "cd".
                strName=strName.substring(strName.length()-2,strName.length());
                textViewHead.setText(strName);
            }else  if(strName.length()==1){
                textViewHead.setText(strName);
            }
        }
        // When the loader calls finish, the text avatar is hidden.
        CommUtil.displayImage(strImg, imageViewHead, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
            @Override
            public void finish() {
                textViewHead.setVisibility(View.GONE);
            }
        });
        dotsTextView.showAndPlay();
        SDKUtils.call(Appconfig.loginInfo.getMobile_phone(),strNum,new OnDataArrivedListener<CommonResult>() {
            @Override
            public void onDataArrived(CommonResult commonResult) {
                // After onDestroy the timer is cancelled and cannot be scheduled again, so a late
                // result must stop here.
                if (bDestroyed) {
                    return;
                }
                // The success code is compared as a string.
                if (commonResult.code.equals("2000")){ // 呼出成功
                    textViewTip.setText("呼出成功，等待回拨");
                    showToast("呼出成功");
                    // On success the screen stays 12000 ms, waiting for the callback call, before
                    // it closes.
                    timer.schedule(task, 12000);
                }else{
                    showToast(commonResult.msg);
                    textViewTip.setText(commonResult.msg);
                    dotsTextView.stop();
                    // Any other code shows the server message and closes the screen after 1500 ms.
                    timer.schedule(task, 1500);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // A failure only stops the dots; no timer is scheduled, so the screen stays open.
                dotsTextView.stop();
            }
        });
    }

    @Override
    public void onDestroy() {
        dotsTextView.stop();
        // Cancelling drops a pending close, so finish is not called again after the screen is
        // destroyed.
        timer.cancel();
        bDestroyed = true;
        super.onDestroy();
    }


}
