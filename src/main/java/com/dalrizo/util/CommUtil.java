/*
 * Gathers device and app helpers used across screens: reading, adding and deleting phone contacts,
 * reading the call log, location, mobile-number checks, the local xUtils database, authenticated
 * HTTP posts, image loading, sharing, and starting the call, chat and login screens. Network
 * methods go through onPost, which reads the token from Appconfig.loginInfo and turns the server's
 * JSON reply into HttpCallBack calls. Lookup lists fetched or passed in as JSON replace their
 * database table wholesale through onGetDb. addContact reuses getPhoneContacts to skip names
 * already present, and onCallPhone ends in onCall. All methods are static and keep no fields of
 * their own; shared state lives in Appconfig and the database.
 */
package com.dalrizo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.dalrizo.activity.CallActivity;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.LoginActivity;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.bean.GroupsType;
import com.dalrizo.bean.InsetPhoneNum;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.RecentRecord;
import com.dalrizo.bean.ShangJiType;
import com.dalrizo.model.CallLogModel;
import com.dalrizo.model.TelLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommUtil {

    /**
     * Reads every phone-number row from the contacts provider and keeps only rows whose number,
     * once dashes and spaces are removed, matches the 11-character mobile pattern. The kept rows
     * come back sorted by TelLocation's own ordering, with selection cleared. A contact with two
     * mobile numbers yields two entries, and a null cursor yields an empty list.
     */
    public static List<TelLocation> getPhoneContacts(Context context) {

        // 申明一个字符串数组
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
        };

        // 与 PHONES_PROJECTION 中各列的顺序一一对应
        int PHONES_DISPLAY_NAME_INDEX = 0;
        int PHONES_NUMBER_INDEX = 1;
        int PHONES_CONTACT_ID_INDEX = 2;
        int PHONES_ROW_CONTACT_ID_INDEX = 3;
        //一个用来接收筛选过的联系人的姓名和电话号码的容器
        List<TelLocation> contactsList = new ArrayList<TelLocation>();
        ContentResolver resolver = context.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {

            // The pattern needs exactly 11 characters: a leading 1, one character from the bracket
            // class, then nine digits. The ^ and $ anchors make find() match the whole string. For
            // example "138-0013-8000" becomes "13800138000" after stripping and is kept, while the
            // 12-digit "013800138000" fails.
            String regEx = "^1[3|4|5|7|8][0-9]\\d{8}$";//匹配手机号码
            Pattern p = Pattern.compile(regEx);
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //去掉号码中的分隔符
                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace(" ", "");

                // The empty check runs after the replace calls, so a number made only of dashes
                // and spaces is dropped here.
                if ( !TextUtils.isEmpty(phoneNumber) && p.matcher(phoneNumber).find() ) {
                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    //得到联系人ID
                    long id = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                    // The raw contact id is stored beside the data-row id because deleteContact
                    // needs both to decide what to remove.
                    long row_contactId = phoneCursor.getLong(PHONES_ROW_CONTACT_ID_INDEX);

                    TelLocation telLocation = new TelLocation();
                    telLocation.setName(contactName);
                    telLocation.setNumber(phoneNumber);
                    telLocation.setId(id);
                    telLocation.setRowContactId(row_contactId);
                    telLocation.setSelect(false);

                    contactsList.add(telLocation);
                }
            }

            phoneCursor.close();
            // Sorting runs after the cursor is closed and needs TelLocation to be Comparable; the
            // loop below only logs the result.
            Collections.sort(contactsList);

            for (TelLocation s :
                    contactsList) {
                MyLog.V(s.getName() + " : " + s.getNumber());

            }
        }

        return contactsList;
    }

    /**
     * Deletes one phone entry of a contact. Here id is the data row's _ID and row_contact_id is
     * its raw contact, as getPhoneContacts fills them in. When the raw contact still has another
     * phone row, only this row is deleted; otherwise the data row and then the raw contact itself
     * are deleted. The return value is always true, whatever the delete calls report.
     */
    public static boolean deleteContact(Context context, long row_contact_id, long id) {
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone._ID

        };

        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.android.contacts/data");

        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?", new String[]{Long.toString(row_contact_id)}, null);
        // Only phone rows of this raw contact are counted, so a count of 2 means another number
        // remains. A count of 1 or a null cursor takes the full-delete branch. The cursor is
        // closed before any delete runs.
        boolean otherRows = phoneCursor != null && phoneCursor.getCount() > 1;
        if (phoneCursor != null) {
            phoneCursor.close();
        }
        if (otherRows) {
            resolver.delete(uri, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{Long.toString(id)});
        } else {
            uri = Uri.parse("content://com.android.contacts/data");
            resolver.delete(uri, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{Long.toString(id)});

            // With no phone row left, the raw contact row is removed as well.
            uri = Uri.parse("content://com.android.contacts/raw_contacts");
            resolver.delete(uri, ContactsContract.RawContacts._ID + "=?", new String[]{Long.toString(row_contact_id)});
        }
        return true;
    }

    /**
     * Returns the call log newest first, with one entry per distinct number. Each entry keeps the
     * cached name, type, formatted date, formatted duration and new flag of that number's most
     * recent call.
     */
    public static List<CallLogModel> getCallLog(Context context) {

        List<CallLogModel> mRecordList = new ArrayList<CallLogModel>();

        List<String> numberStrings = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // The LIMIT clause is appended to the sort order string, so at most the 1000 newest rows
        // are read before duplicates are removed; older calls never appear.
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                null, null, null, "date desc LIMIT 1000 OFFSET 0");
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String numString = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

                // Rows arrive newest first, so the first row seen for a number is its latest call
                // and later rows with that number are skipped. A null number is also tracked,
                // since List.contains accepts null.
                if (numberStrings.contains(numString))
                    continue;

                numberStrings.add(numString);
                CallLogModel recentHistory = new CallLogModel();
                //name 联系人姓名
                recentHistory.setName(cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.CACHED_NAME)));
                //number 电话号码
                recentHistory.setNumber(numString);
                //type 电话类型
                recentHistory
                        .setType(cursor.getString(cursor
                                .getColumnIndex(CallLog.Calls.TYPE)));
                //lDate 通话时间
                String dates = cursor
                        .getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                // DATE holds epoch milliseconds and DURATION whole seconds. Both are read as
                // strings and parsed by msecToDate and secToTime, which throw on non-numeric text.
                recentHistory.setlDate(msecToDate(dates));
                //duration 通话时长
                String times = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.DURATION));
                recentHistory.setDuration(secToTime(times));
                //new 是否为新记录
                String isNews = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.NEW));
                recentHistory.setNewCall(isNews);

                mRecordList.add(recentHistory);
            }
            cursor.close();
        }

        return mRecordList;

    }

    /**
     * 处理通话时长
     */
    public static String secToTime(String strTime) {
        // Splits seconds into minutes and a remainder, with no hour unit: "125" gives 2 minutes 5
        // seconds and "3725" gives 62 minutes 5 seconds. A null or non-integer string throws
        // NumberFormatException.
        int time = Integer.parseInt(strTime);
        int minute = time / 60;
        int second = time % 60;
        return "" + minute + "分" + second + "秒";
    }

    /**
     * 获得通话日期
     */
    public static String msecToDate(String strDate) {
        // Formats with the device default time zone and locale. Year and seconds are dropped, so
        // calls made a year apart at the same day and minute print identically. Non-numeric input
        // throws NumberFormatException.
        long milliseconds = Long.parseLong(strDate);
        Date date = new Date(milliseconds);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");// 设置日期格式
        return df.format(date);
    }

    /**
     * Returns the last known location from GPS when GPS is enabled, otherwise from the network
     * provider, or null when the chosen provider has none. getLastKnownLocation and
     * requestLocationUpdates throw SecurityException without the location permission.
     */
    public static Location getLocation(Context context) {
        // Get the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        double lat = 0.0d;
        double lng = 0.0d;

        // A disabled GPS provider sends the call to the network branch, even if GPS still holds a
        // cached fix.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGpsEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        } else {

            // Create a LocationListener that logs the first onLocationChanged event and then removes
            // itself
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removing itself on the first fix makes this a one-shot request. The fix is
                    // only logged and never reaches this method's return value.
                    locationManager.removeUpdates(this);
                    if (location != null) {
                        MyLog.V("Location changed : Lat: "
                                + location.getLatitude() + " Lng: "
                                + location.getLongitude());

                    }
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };
            // This requests updates every 1000 ms with no minimum distance, but the request does
            // not feed the return value. The location read on the next line is whatever the
            // network provider had cached before.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
        // lat and lng stay 0.0 when no location was found; they are used only for this log line.
        MyLog.V(lat + " " + lng);
        return location;
    }

    /**
     * Uses the same mobile pattern as getPhoneContacts but on the raw input, so "138 0013 8000"
     * with spaces fails here. A null num throws NullPointerException from matcher.
     */
    public static boolean onCheckPhoneNum(String num) {

        String regEx = "^1[3|4|5|7|8][0-9]\\d{8}$";//匹配手机号码
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(num);
        if (m.find())//字符串是否与正则表达式相匹配
            return true;
        else
            return false;
    }

    /**
     * Builds a new DaoConfig on each call, naming Appconfig.DBNAME with transactions allowed.
     * Every database access in this class goes through here.
     */
    public static DbManager onGetDb() {
        //数据库的配置类
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(Appconfig.DBNAME) //设置数据库名
                .setAllowTransaction(true);// 设置是否允许事务

        return x.getDb(daoConfig);
    }

    /**
     * Posts params with the saved access token and maps the reply onto callBack.
     * Appconfig.loginInfo must be set before the call. A reply whose result_code is "1" passes its
     * data and message to onSuccess, and any other code passes message to onFailure. A network
     * error passes the throwable's message to onFailure, and a cancelled request reaches neither
     * callback method.
     */
    public static void onPost(RequestParams params, final HttpCallBack callBack) {
        params.addHeader("Access_token", Appconfig.loginInfo.getAccess_token());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONTokener jsonTokener = new JSONTokener(s);
                try {
                    // Text that is not valid JSON, or a reply lacking a key read on its branch,
                    // ends in the JSONException branch and reaches onFailure with the parser's
                    // message.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.getString("result_code").equals("1")) {
                        callBack.onSuccess(jsonObject.getString("data"), jsonObject.getString("message"));
                    } else {
                        callBack.onFailure(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callBack.onFailure(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取商机类型并保存到数据库
     */
    public static boolean getShangJiType(final Context context) {
        // Fetches the business-type list from the server. On success the ShangJiType table is
        // dropped and refilled row by row from the reply. On failure the error is shown as a long
        // toast and the database is left unchanged.
        final List<ShangJiType> list = new ArrayList<>();
        final Common common = new Common();

        RequestParams params = new RequestParams(Appconfig.URL_BUSINESSTYPE);
        onPost(params, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                List<ShangJiType> listb = new Gson().fromJson(content, new TypeToken<List<ShangJiType>>() {
                }.getType());
                try {
                    // Dropping first makes the reply replace the table rather than add to it. A
                    // drop error is only logged, and saving goes on.
                    onGetDb().dropTable(ShangJiType.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                for (ShangJiType shangJiType :
                        listb) {
                    list.add(shangJiType);
                    try {
                        // Each row is saved on its own, so a failed save loses only that row.
                        onGetDb().save(shangJiType);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                common.setbResult(true);
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                common.setbResult(false);

            }
        });
        return common.isbResult();
    }

    /**
     * 获取 通讯录 行业
     */
    public static boolean getContactsIndustrye(final Context context) {
        // Same fetch-and-replace flow as getShangJiType, against the industry URL and the
        // ContactsIndustry table.
        final List<ContactsIndustry> list = new ArrayList<>();
        final Common common = new Common();
        RequestParams params = new RequestParams(Appconfig.URL_ContactsIndustry);
        onPost(params, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                List<ContactsIndustry> listb = new Gson().fromJson(content, new TypeToken<List<ContactsIndustry>>() {
                }.getType());
                try {
                    onGetDb().dropTable(ContactsIndustry.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                for (ContactsIndustry industry :
                        listb) {
                    list.add(industry);
                    try {
                        onGetDb().save(industry);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                common.setbResult(true);
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                common.setbResult(false);
            }
        });
        return common.isbResult();
    }

    /**
     * Receiver for onPost. onSuccess gets the reply's data field as raw text for the caller to
     * parse, together with its message. onFailure gets a message from the server, the JSON parser
     * or the network error.
     */
    public interface HttpCallBack {
        void onSuccess(String content, String message);

        void onFailure(String errorMsg);
    }

    /**
     * 获取 最近一次选择记录
     */
    public static String getRecentRecord(String type_id) {
        // Returns the content of the first stored row for type_id, or "" when there is none or the
        // query fails.
        String strResult = "";
        List<RecentRecord> recentRecords = null;
        try {
            recentRecords = onGetDb().selector(RecentRecord.class).where("type_id", "=", type_id).findAll();
            if (recentRecords != null && recentRecords.size() > 0) {
                strResult = recentRecords.get(0).getContent();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * 保存最近一次选择记录
     */
    public static void setRecentRecord(String type_id, String Content) {
        // Deleting before saving leaves a single row for type_id after this call, and
        // getRecentRecord then returns it. Saving without the delete would add a second row.
        RecentRecord recentRecord = new RecentRecord();
        recentRecord.setType_id(type_id);
        recentRecord.setContent(Content);

        try {
            onGetDb().delete(RecentRecord.class, WhereBuilder.b("type_id", "=", type_id));
            onGetDb().save(recentRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * maxByteSize is in bytes. Qualities tried are 100, then 100 again, 90, 80 … down to 10. The
     * loop stops after 10, so the written JPEG can still exceed the limit. The file goes to the
     * root of external storage; write errors are only logged.
     */
    public static void saveCropPic(Bitmap bmp, String filename, int maxByteSize) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            int options = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // If the quality-100 output already fits within maxByteSize, the loop never runs and
            // that output is written as is.
            while (baos.toByteArray().length > maxByteSize) {
                baos.reset();//重置baos即清空baos
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;//每次都减少10
                if (options == 0) {
                    break;
                }
            }
            try {
                fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), filename));
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" for null or empty input. Otherwise it creates any missing directories and returns
     * the path unchanged, whether or not mkdirs succeeded.
     */
    public static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dirPath;
    }

    /**
     * Loads strUrl into imageView through the shared ImageLoader, which must be initialised before
     * this call. callBack.finish runs only when loading completes, not on failure or cancel. A
     * null or empty strUrl does nothing, leaving the view and the callback untouched.
     */
    public static void displayImage(String strUrl, ImageView imageView, DisplayImageOptions options, final ImageLoderCallBack callBack) {
        if (strUrl != null && !TextUtils.isEmpty(strUrl)) {

            ImageLoader.getInstance().displayImage(strUrl,
                    imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            callBack.finish();

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
    }

    public interface ImageLoderCallBack {
        void finish();
    }

    /**
     * Turns null into "" so callers can display or concatenate without a check; any other string
     * is returned as is.
     */
    public static String getString(String string) {

        return string == null ? "" : string;
    }

    /**
     * Shows msg when it is non-empty, drops the LoginInfo table so the stored login is gone, then
     * opens LoginActivity. A drop failure is logged and the screen still opens.
     */
    public static void gotoLogin(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
        try {
            onGetDb().dropTable(LoginInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inserts each entry of list as a new contact with one name and one phone number, skipping
     * entries whose name matches an existing contact. Existing names come from getPhoneContacts,
     * so only contacts holding a matching mobile number count; a same-named contact with only a
     * landline does not block an insert. Names added in this loop are not put into stringList, so
     * two entries with the same new name are both inserted.
     */
    public static void addContact(Context context, List<InsetPhoneNum> list) {

        List<TelLocation> listDataContacts = getPhoneContacts(context);
        List<String> stringList = new ArrayList<>();
        for (TelLocation telLocation :
                listDataContacts) {
            stringList.add(telLocation.getName());
        }
        for (InsetPhoneNum insetPhoneNum :
                list) {
            // 已存在同名联系人则跳过
            if (stringList.contains(insetPhoneNum.getName())) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Inserting an empty raw contact returns its URI, whose trailing id links the name and
            // phone rows below. Each data row needs RAW_CONTACT_ID and MIMETYPE to be attached and
            // typed.
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactsId = ContentUris.parseId(rawContactUri);
            values.clear();
            //为联系人添加姓名
            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactsId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, insetPhoneNum.getName());

            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
            //为联系人添加电话号码
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, insetPhoneNum.getNum());

            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * Asks for confirmation in a warning dialog before calling. Confirming dismisses the dialog,
     * shows a short toast and passes name, number and strImg to onCall. Cancel, back or a touch
     * outside only closes the dialog.
     */
    public static void onCallPhone(final Context context, final String name, final String number, final String strImg, boolean bShowAlert) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确定要呼叫此号码吗？")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismissWithAnimation();

                        Toast.makeText(context, "呼出请求已发出，请稍等", Toast.LENGTH_SHORT).show();

                        //呼出
                        CommUtil.onCall(context, name, number, strImg);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                })
                ;
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    /**
     * Starts CallActivity with the extras "name", "number" and "image"; these keys must match what
     * that activity reads.
     */
    public static void onCall(Context context, String name, String strNum, String strImg) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("number", strNum);
        intent.putExtra("image", strImg);
        context.startActivity(intent);
    }

    /**
     * Opens the share panel with the five listed platforms, sharing title, url, a fixed text and
     * the image at urlImage. context is cast to Activity, so a non-Activity context throws
     * ClassCastException.
     */
    public static void onShare(Context context,  String title, String content, String url, String urlImage) {
        SHARE_MEDIA[]  displaylist = new SHARE_MEDIA[]
                {

                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA};
        new ShareAction((Activity) context).setDisplayList(displaylist)
                .withText("点击查看详情")
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(new UMImage((Activity) context, urlImage))
                .open();
    }

    /**
     * Replaces the ShangJiType table with the list parsed from json, without a network call. If
     * Gson yields null the table is left as it is, while an empty array leaves it empty. Malformed
     * json throws from Gson before anything is dropped.
     */
    public static void onSaveBussinessType(String json) {
        List<ShangJiType> listb = new Gson().fromJson(json, new TypeToken<List<ShangJiType>>() {
        }.getType());
        if (listb != null) {
            try {
                onGetDb().dropTable(ShangJiType.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (ShangJiType shangJiType :
                    listb) {
                try {
                    onGetDb().save(shangJiType);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same replace-from-JSON steps as onSaveBussinessType, for the ContactsIndustry table.
     */
    public static void onSaveIndustry(String json) {
        List<ContactsIndustry> listb = new Gson().fromJson(json, new TypeToken<List<ContactsIndustry>>() {
        }.getType());
        if (listb != null) {
            try {
                onGetDb().dropTable(ContactsIndustry.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (ContactsIndustry industry :
                    listb) {
                try {
                    onGetDb().save(industry);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same replace-from-JSON steps for the GroupsType table, logging the raw json first.
     */
    public static void onSaveGroupsType(String json) {
        MyLog.V(json);

        List<GroupsType> listb = new Gson().fromJson(json, new TypeToken<List<GroupsType>>() {
        }.getType());
        if (listb != null) {
            try {
                onGetDb().dropTable(GroupsType.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (GroupsType groupsType :
                    listb) {
                try {
                    onGetDb().save(groupsType);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds a MessageRecent for the kefu account from the Appconfig values and opens ChatActivity
     * with it as a serializable extra. Appconfig.loginInfo must be set before the call.
     */
    public static void openKefu(Context context) {
        MessageRecent messageRecent = new MessageRecent();
        // The group id joins the user id and Appconfig.kefuId with "#": user 12 and kefuId 34 give
        // "12#34".
        messageRecent.setGroupId(Appconfig.loginInfo.getUser_id() + "#" + Appconfig.kefuId);
        messageRecent.setClient("2");
        messageRecent.setContent("");
        messageRecent.setDateTime("");
        messageRecent.setHeadImg(Appconfig.kefuImg);
        messageRecent.setIsCommessage(false);
        messageRecent.setSender(Appconfig.kefuId);
        messageRecent.setType("text");
        messageRecent.setUserName(Appconfig.kefuName);
        messageRecent.setUnread(0);

        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageRecent", messageRecent);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
