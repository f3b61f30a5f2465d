/*
 * Runs as a background Android service that keeps an IM client connected for the logged-in user
 * and turns each incoming message broadcast into stored records, app broadcasts, a notification
 * and a vibration. onCreate loads the LoginInfo row, registers MyReceiver, installs the connect
 * listener and starts a 30-second timer whose ticks post to a Handler that calls client.connect; a
 * successful onConnect cancels the timer. MyReceiver passes each message to onRecvAPP, which
 * normalises the groupId and either records a first-contact ImNewRenmai row or continues to
 * onSingleChat. onSingleChat stores text-like messages directly and hands voice and image messages
 * to DownLoadManager, whose finish callback runs onSaveFile. loginInfo, client and vibrator are
 * shared by all of these paths.
 */
package com.dalrizo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smile.im.ImClient;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.ImMessage;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.ImMessageExpand;
import com.dalrizo.bean.ImMessageGonggao;
import com.dalrizo.bean.ImNewRenmai;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import update.DownLoadManager;

public class  YkService extends Service {

    public static final String TAG = "MyService";
    /**
     * First LoginInfo row from the local database, reloaded in onCreate and on every
     * onStartCommand; its user id is used to connect and to build one-to-one groupIds. If the
     * query throws, the previous value is kept, which is null on the first load.
     */
    private LoginInfo loginInfo;
    /**
     * Action of the broadcast sent for each handled message; receivers read the raw JSON under
     * BROCASTMESSAGE and the ImMessageAll under IMMESSAGEALL.
     */
    static  public   String BROCASTACTION="yikubrocastmesage";
    static  public   String BROCASTMESSAGE="BROCASTMESSAGE";
    /**
     * Action of a broadcast with no extras, sent after MessageRecent rows have been written.
     */
    static  public   String BROCASTMESSAGERECENT="BROCASTMESSAGERECENT";
    static  public   String IMMESSAGEALL="imMessageAll";
    /**
     * Assigned in onConnetIM, which onCreate calls before the timer is scheduled, so the Handler
     * always finds it set.
     */
    private ImClient client;
    private MyReceiver receiver;
    private Vibrator vibrator;
    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.V("YIKU service oncreate");
        try {
            // Loaded before the timer starts because the timer task and the connect call both
            // dereference loginInfo.
            loginInfo = CommUtil.onGetDb().selector(LoginInfo.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(ImClient.MESSAGE_RECEIVED_ACTION);
        // Registered before connecting so that messages delivered right after the connection are
        // caught.
        registerReceiver(receiver, filter);
        onConnetIM();
        // Delay 0 and period 30000 ms: the first connect attempt is immediate, then one every 30
        // seconds until a successful onConnect cancels the timer.
        timer.schedule(task, 0, 30000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.V("YIKU service onStartCommand");
        flags=START_STICKY;
        try {
            // Reloaded on each start so a login stored after onCreate is picked up by later
            // connects and groupIds.
            loginInfo = CommUtil.onGetDb().selector(LoginInfo.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.V("YIKU service onDestroy");
        // Undoes the registration and the timer started in onCreate.
        unregisterReceiver(receiver);
        timer.cancel();
    }
    /**
     * Timer runs its task on its own background thread, which is why the task only posts to
     * myHandler instead of connecting itself.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
            // Requires loginInfo to be non-null on every tick.
            MyLog.V(loginInfo.getUser_id());
            myHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Built during field initialisation on the thread that creates the service, so handleMessage
     * and therefore client.connect run on that thread's Looper.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Connects with the stored user id and an empty second argument; every tick repeats
            // this until the timer is cancelled.
            client.connect(loginInfo.getUser_id(), "");
            return false;
        }
    });
    private void onConnetIM() {
        // Uses the application context, not the service, for the shared ImClient instance; the
        // listener is attached here so onConnect can stop the retries.
        client=ImClient.getInstance(getApplicationContext());
       client.setImClientListener(imClientListener);
    }

    private ImClient.ImClientListener imClientListener = new ImClient.ImClientListener() {
        @Override
        public void onConnect(int status, String error) {
            // Only a success status cancels the timer; any other status just logs and leaves the
            // 30-second retries running.
            if(ImClient.STATUS_SUCCESS==status) {
                timer.cancel();
                MyLog.V("连接IM服务器成功");
            } else
            {
                MyLog.V("连接IM服务器失败");
            }
        }
    };

    /**
     * Does nothing unless the "brecivemsg" preference is true. id serves as both the PendingIntent
     * request code and the notification id, so a later call with the same id replaces the earlier
     * notification and, through FLAG_CANCEL_CURRENT, its extras; onSingleChat always passes 1,
     * while onSaveFile passes the sender parsed as a number.
     */
    private void onNotify(MessageRecent messageRecent,int id) {
        if(PreferencesUtils.getSharePreBoolean(this,"brecivemsg")) {
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            // Tapping the notification opens ChatActivity on top of MainActivity, so back leads to
            // MainActivity; only the ChatActivity intent carries messageRecent.
            Intent[] intent = {new Intent(this, MainActivity.class), new Intent(this, ChatActivity.class)};
            Bundle bundle = new Bundle();
            bundle.putSerializable("messageRecent", messageRecent);
            intent[1].putExtras(bundle);
            PendingIntent pi = PendingIntent.getActivities(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentTitle(messageRecent.getUserName() + "发来消息")
                    .setContentText(messageRecent.getContent())
                    .setContentIntent(pi)
                    .setTicker(messageRecent.getUserName() + "发来消息")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.yikuicon)
                    .setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
            mNotificationManager.notify(id, mBuilder.build());
        }
    }

    /**
     * Messages flagged bGonggao are copied into an ImMessage by a Gson round trip, so only fields
     * whose names match carry over, and their groupId is then forced to the own user id, "#", and
     * Appconfig.gonggaoId.
     */
    private void onRecvAPP(String msg,boolean bGonggao ) {

        ImMessage imMessage=new ImMessage();
        if (bGonggao) {
            ImMessageGonggao imMessageGonggao = new Gson().fromJson(msg, ImMessageGonggao.class);
            imMessage = new Gson().fromJson(new Gson().toJson(imMessageGonggao),ImMessage.class);
            imMessage.setGroupId(loginInfo.getUser_id()+"#"+Appconfig.gonggaoId);

        } else  {
            imMessage = new Gson().fromJson(msg, ImMessage.class);
        }
        // A groupId containing "#" is a one-to-one conversation; if it does not start with the own
        // id it is rebuilt from the own id and the sender, so with own id 12 and sender 34 a
        // groupId of "34#12" becomes "12#34".
        if(imMessage.getGroupId().contains("#")&&!imMessage.getGroupId().startsWith(loginInfo.getUser_id()))
        {
            imMessage.setGroupId(loginInfo.getUser_id()+"#"+imMessage.getSender());
        }
        // One-to-one messages check whether the sender is a known Renmai; groupIds without "#" go
        // straight to onSingleChat.
        if(imMessage.getGroupId().contains("#"))
        {
            Renmai renmai;
            try {
                renmai = CommUtil.onGetDb().selector(Renmai.class).
                        where("user_id", "=", imMessage.getSender()).findFirst();
                // An unknown sender other than kefuId and gonggaoId only gets an ImNewRenmai row
                // and is not passed to onSingleChat, so no broadcast, notification or history
                // entry is produced for it here.
                if (null==renmai&&!imMessage.getSender().equals(Appconfig.kefuId)&&!imMessage.getSender().equals(Appconfig.gonggaoId))
                {
                    onSaveNewRenmai(imMessage);
                } else{
                    if(null!=renmai)
                    {
                        // Each received message raises the sender's commonOrder by one, for
                        // example from 5 to 6.
                        renmai.setCommonOrder(renmai.getCommonOrder()+1);
                        CommUtil.onGetDb().saveOrUpdate(renmai);
                    }
                    onSingleChat(imMessage,msg);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else
        {
            onSingleChat(imMessage,msg);
        }
    }

    /**
     * Applies only to groupIds containing "#". dateTime must be in yyyy-MM-dd HH:mm:ss form,
     * because parse with a ParsePosition returns null instead of throwing on a mismatch and
     * getTime below needs a Date.
     */
    private void onSaveNewRenmai(ImMessage imMessage) {
        if (imMessage.getGroupId().contains("#"))
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            java.util.Date strtodate = formatter.parse(imMessage.getMessage().getDateTime(), pos);

            ImNewRenmai messageRecent=new ImNewRenmai();
            messageRecent.setGroupId(imMessage.getGroupId());
            messageRecent.setClient(imMessage.getClient());
            messageRecent.setContent(imMessage.getMessage().getContent());
            messageRecent.setDateTime(imMessage.getMessage().getDateTime());
            messageRecent.setHeadImg(imMessage.getHeadImg());
            messageRecent.setIsCommessage(true);
            messageRecent.setSender(imMessage.getSender());
            messageRecent.setType(imMessage.getMessage().getType());
            messageRecent.setUserName(imMessage.getUserName());
            // Epoch milliseconds of the parsed time, read in the device's default time zone.
            messageRecent.setShorttime(strtodate.getTime());
            messageRecent.setSelfid(loginInfo.getUser_id());
            // Voice, image and hongbao messages store a fixed placeholder text instead of their
            // raw content.
            if (messageRecent.getType().equals(Appconfig.MSGTYPE_VOICE))
            {
                messageRecent.setContent("[语音]");
            }else if (messageRecent.getType().equals(Appconfig.MSGTYPE_IMG))
            {
                messageRecent.setContent("[图片]");
            }else if (messageRecent.getType().equals(Appconfig.MSGTYPE_HONGBAO))
            {
                messageRecent.setContent(  "[红包]");
            }
            try {
                CommUtil.onGetDb().saveOrUpdate(messageRecent);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Messages whose userName is null are dropped with no side effects. Voice and image messages
     * are downloaded first and finish in onSaveFile; every other type is handled inline below.
     */
    private void onSingleChat(final ImMessage imMessage,final String msg) {
        if(null!=imMessage.getUserName()) {
            if (imMessage.getMessage().getType().equals(Appconfig.MSGTYPE_VOICE)||
                    imMessage.getMessage().getType().equals(Appconfig.MSGTYPE_IMG))
            {
                // The local file name is the current time in milliseconds plus ".jpg" for images
                // or ".aac" for voice.
                DownLoadManager downLoadManager=new DownLoadManager(imMessage.getMessage().getContent(),System.currentTimeMillis()+(imMessage.getMessage().getType().equals(Appconfig.MSGTYPE_IMG)?".jpg":".aac"),imMessage.getMessage().getType());
                // The listener is attached before onDownLoad starts so the finish callback has a
                // target.
                downLoadManager.setDownLoadManagerListener(new DownLoadManager.DownLoadManagerListener() {
                    @Override
                    public void onDownLoadManagerFinish(String name, String type) {
                        onSaveFile(name,type,imMessage,msg);
                    }
                });
                downLoadManager.onDownLoad();

            }else
            {
                // dateTime is rewritten from yyyy-MM-dd HH:mm:ss to MM-dd HH:mm, dropping the year
                // and seconds; every copy built below uses this short form, while strtodate keeps
                // the full value for shorttime.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                java.util.Date strtodate = formatter.parse(imMessage.getMessage().getDateTime(), pos);
                SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd HH:mm");
                String dateString = formatter2.format(strtodate);
                MyLog.V(dateString);
                imMessage.getMessage().setDateTime(dateString);
                ImMessageAll imMessageAll = new ImMessageAll();
                imMessageAll.setGroupId(imMessage.getGroupId());
                imMessageAll.setClient(imMessage.getClient());
                imMessageAll.setContent(imMessage.getMessage().getContent());
                imMessageAll.setDateTime(imMessage.getMessage().getDateTime());
                imMessageAll.setHeadImg(imMessage.getHeadImg());
                imMessageAll.setIsCommessage(true);
                imMessageAll.setSender(imMessage.getSender());
                imMessageAll.setType(imMessage.getMessage().getType());
                imMessageAll.setUserName(imMessage.getUserName());
                imMessageAll.setHid(imMessage.getMessage().getHid());
                // The per-message broadcast goes out before the database writes, so listeners see
                // the message before it is stored.
                Intent intentBrocast = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(IMMESSAGEALL, imMessageAll);
                intentBrocast.setAction(BROCASTACTION);
                intentBrocast.putExtra(BROCASTMESSAGE, msg);
                intentBrocast.putExtras(bundle);
                //发送广播
                sendBroadcast(intentBrocast);
                // unread becomes the first matching row's count plus one, for example 3 to 4, or 1
                // when no row exists; if the query throws it stays 0.
                List<MessageRecent> list;
                int unread = 0;
                try {
                    list = CommUtil.onGetDb().selector(MessageRecent.class).where("groupId", "=", imMessage.getGroupId()).findAll();
                    if (list != null && list.size() > 0) {
                        unread = list.get(0).getUnread() + 1;
                    } else {
                        unread = 1;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                MessageRecent messageRecent = new MessageRecent();
                messageRecent.setGroupId(imMessage.getGroupId());
                messageRecent.setClient(imMessage.getClient());
                messageRecent.setContent(imMessage.getMessage().getContent());
                messageRecent.setDateTime(imMessage.getMessage().getDateTime());
                messageRecent.setHeadImg(imMessage.getHeadImg());
                messageRecent.setIsCommessage(true);
                messageRecent.setSender(imMessage.getSender());
                messageRecent.setType(imMessage.getMessage().getType());
                messageRecent.setUserName(imMessage.getUserName());
                messageRecent.setUnread(unread);
                messageRecent.setShorttime(strtodate.getTime());
                messageRecent.setSelfid(loginInfo.getUser_id());
                // Only hongbao gets a placeholder here; other inline types keep their raw content.
                if (messageRecent.getType().equals(Appconfig.MSGTYPE_HONGBAO))
                    messageRecent.setContent("[红包]");
                // For group conversations the header shown in the recent list is replaced by the
                // group's image, name and id instead of the sender's.
                if (!imMessage.getGroupId().contains("#")) {
                    //群消息：优先使用扩展内容中的群信息
                    if (null != imMessage.getMessage().getExpandContent()) {
                        // Drops the first and last character of expandContent before parsing, so a
                        // value such as [{"a":1}] is parsed as {"a":1}.
                        String expand = imMessage.getMessage().getExpandContent().substring(1, imMessage.getMessage().getExpandContent().length() - 1);
                        ImMessageExpand imMessageExpand = new Gson().fromJson(expand, ImMessageExpand.class);
                        messageRecent.setHeadImg(imMessageExpand.getExGroupImg());
                        messageRecent.setUserName(imMessageExpand.getExGroupName());
                        messageRecent.setSender(imMessageExpand.getExGroupId());
                    } else {
                        //从本地数据库查询群信息
                        try {
                            // Without expandContent the group is looked up locally; if no row
                            // matches, the sender's name and head image stay.
                            GroupSearch groupSearch = CommUtil.onGetDb().selector(GroupSearch.class).where("groupId", "=", imMessage.getGroupId()).findFirst();
                            if (null != groupSearch) {
                                messageRecent.setHeadImg(groupSearch.getImg());
                                messageRecent.setUserName(groupSearch.getGroup_name());
                                messageRecent.setSender(groupSearch.getGroup_id());
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Notification id 1 is shared by all inline messages, so each one replaces the
                // previous notification.
                onNotify(messageRecent,1);
                try {
                    // save inserts a new history row on each call, while saveOrUpdate writes the
                    // recent-list row.
                    CommUtil.onGetDb().save(imMessageAll);
                    CommUtil.onGetDb().saveOrUpdate(messageRecent);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Sent after the writes so listeners reload the recent list with this message
                // included.
                Intent intentBrocastRecentMessage = new Intent();
                intentBrocastRecentMessage.setAction(BROCASTMESSAGERECENT);
                sendBroadcast(intentBrocastRecentMessage);
                // Waits 100 ms, vibrates 400 ms, waits 100 ms, vibrates 400 ms; -1 plays the
                // pattern once.
                long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern,-1);
            }
        }

    }

    /**
     * Called from the download callback with the saved file name. It mirrors the inline path of
     * onSingleChat, with these differences: voicedir holds the file name, hid is not set, the
     * group header comes only from expandContent, the database writes come before the
     * notification, and the notification id comes from the sender.
     */
    private void onSaveFile(String name, String type,ImMessage imMessage,String msg) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        java.util.Date strtodate = formatter.parse(imMessage.getMessage().getDateTime(), pos);
        SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd HH:mm");
        String dateString = formatter2.format(strtodate);
        MyLog.V(dateString);
        imMessage.getMessage().setDateTime(dateString);
        ImMessageAll imMessageAll = new ImMessageAll();
        imMessageAll.setGroupId(imMessage.getGroupId());
        imMessageAll.setClient(imMessage.getClient());
        imMessageAll.setContent(imMessage.getMessage().getContent());
        imMessageAll.setDateTime(imMessage.getMessage().getDateTime());
        imMessageAll.setHeadImg(imMessage.getHeadImg());
        imMessageAll.setIsCommessage(true);
        imMessageAll.setSender(imMessage.getSender());
        imMessageAll.setType(imMessage.getMessage().getType());
        imMessageAll.setUserName(imMessage.getUserName());
        imMessageAll.setVoicedir(name);
        Intent intentBrocast = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(IMMESSAGEALL, imMessageAll);
        intentBrocast.setAction(BROCASTACTION);
        intentBrocast.putExtra(BROCASTMESSAGE, msg);
        intentBrocast.putExtras(bundle);
        //发送广播
        sendBroadcast(intentBrocast);
        List<MessageRecent> list;
        int unread = 0;
        try {
            list = CommUtil.onGetDb().selector(MessageRecent.class).where("groupId", "=", imMessage.getGroupId()).findAll();
            if (list != null && list.size() > 0) {
                unread = list.get(0).getUnread() + 1;
            } else {
                unread = 1;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        MessageRecent messageRecent = new MessageRecent();
        messageRecent.setGroupId(imMessage.getGroupId());
        messageRecent.setClient(imMessage.getClient());
        messageRecent.setDateTime(imMessage.getMessage().getDateTime());
        messageRecent.setHeadImg(imMessage.getHeadImg());
        messageRecent.setIsCommessage(true);
        messageRecent.setSender(imMessage.getSender());
        messageRecent.setType(imMessage.getMessage().getType());
        messageRecent.setUserName(imMessage.getUserName());
        messageRecent.setUnread(unread);
        messageRecent.setShorttime(strtodate.getTime());
        messageRecent.setSelfid(loginInfo.getUser_id());
        if (!imMessage.getGroupId().contains("#") && null != imMessage.getMessage().getExpandContent()) {
            String expand = imMessage.getMessage().getExpandContent().substring(1, imMessage.getMessage().getExpandContent().length() - 1);
            ImMessageExpand imMessageExpand = new Gson().fromJson(expand, ImMessageExpand.class);
            messageRecent.setHeadImg(imMessageExpand.getExGroupImg());
            messageRecent.setUserName(imMessageExpand.getExGroupName());
            messageRecent.setSender(imMessageExpand.getExGroupId());
        }
        // Any type other than voice gets the image placeholder; only voice and image reach this
        // method from onSingleChat.
        if (imMessageAll.getType().equals(Appconfig.MSGTYPE_VOICE))
        {
            messageRecent.setContent("[语音]");
        }else
        {
            messageRecent.setContent("[图片]");
        }
        try {
            CommUtil.onGetDb().save(imMessageAll);
            CommUtil.onGetDb().saveOrUpdate(messageRecent);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The sender must be a decimal integer string or parseInt throws; a sender of "34" gives
        // id 34, so each sender or group keeps its own notification instead of the shared id 1.
        onNotify(messageRecent, Integer.parseInt(messageRecent.getSender()));
        Intent intentBrocastRecentMessage = new Intent();
        intentBrocastRecentMessage.setAction(BROCASTMESSAGERECENT);
        sendBroadcast(intentBrocastRecentMessage);
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern,-1);
    }

    /**
     * Registered in onCreate for ImClient.MESSAGE_RECEIVED_ACTION; reads the JSON text from the
     * "message" extra.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (ImClient.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String msg = intent.getStringExtra("message");
                MyLog.V(msg);
                // The raw message text is shown as a toast unless Appconfig.ROOTIP equals the
                // compared literal.
                if(!Appconfig.ROOTIP.equals("http://203.0.113.10"))
                {
                    Toast.makeText(YkService.this, msg, Toast.LENGTH_LONG).show();
                }
                try {
                    // 含 pushObject 的消息为公告
                    new JSONObject(msg).getJSONObject("pushObject");
                    onRecvAPP(msg,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.V(e.toString());
                   onRecvAPP(msg,false);
                }
            }
        }
    }
}
