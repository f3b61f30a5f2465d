/*
 * Holds the app's shared settings as public static fields: message type tags, Intent extra keys,
 * shop page and API endpoint URLs, the logged-in user and image loader display options. The server
 * root comes from the yiku.server system property, with a fixed fallback. Each URL is concatenated
 * from it, or from URL_SHOP_ROOT or URL_ROOT, once at class initialization, in declaration order.
 * None of the fields is final, so any code can reassign them. Reassigning ROOTIP afterwards leaves
 * the already built URLs unchanged. loginInfo is one instance shared by every reader, and
 * displayImageOptions stays null until something assigns it.
 */
package com.dalrizo.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrizo.bean.LoginInfo;

/**
 * All members are static, so callers read and write them through the class itself. Every reader
 * within a class loader sees the same copy, so a write made in one place is visible to all later
 * reads.
 */
public class Appconfig {
    /**
     * Message type tags. Being non-final, these are not compile-time constants. They cannot serve
     * as switch case labels, and reassigning one changes the value every later comparison uses.
     */
    public static String MSGTYPE_VOICE = "voice";
    public static String MSGTYPE_IMG = "image";
    public static String MSGTYPE_HONGBAO = "hongbao";
    public static String MSGTYPE_SHARE = "share";

    /**
     * Keys for Intent extras. A sender and receiver match only when both use these same fields,
     * since the key is the field's string value, not its name. title and url are short lowercase
     * keys, while the two right-side keys below use upper-case text.
     */
    public static String INTENTEXTRUETITLE = "title";
    public static String INTENTEXTRUEURL = "url";
    /**
     * Changing this value affects only code that reads it through this field. Any code that writes
     * or reads the extra with the literal text instead would stop matching after such a change.
     */
    public static String INTENTEXTRUERIGHTNAME = "INTENTEXTRUERIHTHNAME";
    public static String INTENTEXTRUERIGHTURL = "INTENTEXTRUERIGHTURL";


    /**服务器根目录**/
    public static String ROOTIP=System.getProperty("yiku.server", "http://203.0.113.10");

    /**客服id**/
    public static String kefuId = "1";
    /**客服头像**/
    public static String kefuImg = ROOTIP+"/data/headimg/yikuicon.png";
    /**客服昵称**/
    public static String kefuName = "示例客服";
    /**公告id**/
    public static String gonggaoId = "2";


    /** 数据库名称 */
    public static String DBNAME = "callHomeDB.db";
    /**商机类型**/
    public static String TYPE_SHANGJI = "shangji";
    /**上传图像**/
    public static String URL_UploadFile  = ROOTIP+"/uploadfile/index.php";

    /**商城根目录**/
    public static String URL_SHOP_ROOT =ROOTIP+"/AppView/";
    /**商城注册**/
    public static String URL_SHOP_REGISTER =URL_SHOP_ROOT+"register.php?p_id=";
    /**商机分享**/
    public static String URL_SHOP_SHANGJISHARE =URL_SHOP_ROOT+"my_service/index.php?act=business_info&business_id=";

    /**商城首页**/
    public static String URL_SHOP=URL_SHOP_ROOT+"index.php";
    /**我的订单**/
    public static String URL_SHOP_order=URL_SHOP_ROOT+"user.php?act=order_list";
    /**商品评价**/
    public static String URL_SHOP_comment=URL_SHOP_ROOT+"user.php?act=my_comment";
    /**商品供货**/
    public static String URL_SHOP_supplier=URL_SHOP_ROOT+"supplier/index.php";
    /**需供货商品**/
    public static String URL_SHOP_provide=URL_SHOP_ROOT+"provide/index.php";
    /**清仓处理**/
    public static String URL_SHOP_clearance=URL_SHOP_ROOT+"find/clearance.php";
    /**签到有好礼**/
    public static String URL_SHOP_user_sign=URL_SHOP_ROOT+"find/user_sign.php";
    /**积分乐翻天**/
    public static String URL_SHOP_luckd=URL_SHOP_ROOT+"find/luckd.php";
    /**收藏夹**/
    public static String URL_SHOP_collection_list=URL_SHOP_ROOT+"user.php?act=collection_list";
    /**美K豆**/
    public static String URL_SHOP_kubi=URL_SHOP_ROOT+"my_service/kubi.php";
    /**乐币**/
    public static String URL_SHOP_wallet=URL_SHOP_ROOT+"my_service/wallet.php";
    /**我的服务**/
    public static String URL_SHOP_my_service_index=URL_SHOP_ROOT+"my_service/index.php";
    /**招募代理**/
    public static String URL_SHOP_agency=URL_SHOP_ROOT+"agency";
    /**商友认证**/
    public static String URL_SHOP_auth=URL_SHOP_ROOT+"my_service/index.php?act=auth";
    /**帮助与反馈**/
    public static String URL_SHOP_helpfeed=URL_SHOP_ROOT+"helpfeed.php";
    /**美K豆明细**/
    public static String URL_SHOP_kubi_detailed=URL_SHOP_ROOT+"my_service/kubi.php?act=detailed";
    /**乐币明细**/
    public static String URL_SHOP_wallet_detailed=URL_SHOP_ROOT+"my_service/wallet.php?act=detailed";
    /**vip**/
    public static String URL_SHOP_vip=URL_SHOP_ROOT+"my_service/index.php?act=vip";
    /*****************************************数据接口部分*************************************************************/

    /**接口根目录地址**/
    public static String URL_ROOT =ROOTIP+"/ApiSlinw/index.php?Method=";
    /**登录接口**/
    public static String URL_LOGIN =URL_ROOT+"Login";
    /**发送账号获取验证码**/
    public static String URL_SMS =URL_ROOT+"SMS";
    /**用户注册接口**/
    public static String URL_REGISTER =URL_ROOT+"Register";
    /**添加商机接口**/
    public static String URL_BUSINESSADD=URL_ROOT+"businessAdd";
    /**获取商机类型接口**/
    public static String URL_BUSINESSTYPE=URL_ROOT+"businessType";
    /**获取人脉行业接口**/
    public static String URL_ContactsIndustry=URL_ROOT+"contactsIndustry";
    /**商机列表（非我的发布）接口**/
    public static String URL_businessList=URL_ROOT+"businessList";
    /**用户信息更新接口**/
    public static String URL_updateUserInfo=URL_ROOT+"updateUserInfo";
    /**我的商机发布列表接口**/
    public static String URL_businessMy=URL_ROOT+"businessMy";
    /**人脉信息详情**/
    public static String URL_contactsInfo=URL_ROOT+"contactsInfo";
    /**人脉详情名片添加接口**/
    public static String URL_contactsAdd=URL_ROOT+"contactsAdd";
    /**人脉详情名片删除接口**/
    public static String URL_contactsDelete=URL_ROOT+"contactsDelete";
    /**商机详情 点赞接口**/
    public static String URL_businessClickLike=URL_ROOT+"businessClickLike";
    /**商机详情，点评和回复接口**/
    public static String URL_businessCommentList=URL_ROOT+"businessCommentListAn";
    /**商机添加点评和回复的接口**/
    public static String URL_businessComment=URL_ROOT+"businessComment";
    /**人脉列表接口**/
    public static String URL_contactsList=URL_ROOT+"contactsList";
    /**人脉搜索接口**/
    public static String URL_contactsSearch=URL_ROOT+"contactsSearch";
    /**返回当前用户的商机数，人脉数接口**/
    public static String URL_businessNumber=URL_ROOT+"businessNumber";
    /**商机更新接口**/
    public static String URL_businessUpdate=URL_ROOT+"businessUpdate";
    /**商机删除接口**/
    public static String URL_businessDelete=URL_ROOT+"businessDelete";

    /**群组导航接口**/
    public static String URL_groupsType=URL_ROOT+"groupsType";
    /**创建群组**/
    public static String URL_groupsCreate=URL_ROOT+"groupsCreate";
    /**搜索群组**/
    public static String URL_groupsSearch=URL_ROOT+"groupsSearch";
    /**加入/退出群组**/
    public static String URL_groupsJoin=URL_ROOT+"groupsJoin";
    /**我参与的群组列表**/
    public static String URL_groupsList=URL_ROOT+"groupsList";
    /**获取群组用户列表**/
    public static String URL_groupsMember=URL_ROOT+"groupsMember";
    /**解散或退出群组**/
    public static String URL_groupsDelete=URL_ROOT+"groupsDelete";
    /**群组变更群组成员**/
    public static String URL_groupsChangeUsers=URL_ROOT+"groupsChangeUsers";
    /**群组变更基本信息**/
    public static String URL_groupsUpdate=URL_ROOT+"groupsUpdate";
    /**系统设置**/
    public static String URL_systemSettings=URL_ROOT+"systemSettings";
    /**我关注的人脉列表**/
    public static String URL_contactsFollowList=URL_ROOT+"contactsFollowList";

    /**发红包**/
    public static String URL_hongbao=URL_ROOT+"hongbao&act=send_hb";
    /**打开红包**/
    public static String URL_openhongbao=URL_ROOT+"hongbao&act=open_hb";
    /**最新版本**/
    public static String URL_version=URL_ROOT+"version";

    /*****************************************数据接口部分*************************************************************/




    /*
   * 当前登录用户
   */
    public static LoginInfo loginInfo=new LoginInfo();

    /**
     * 网络图片缓存机制
     */
    public static DisplayImageOptions displayImageOptions;
}
