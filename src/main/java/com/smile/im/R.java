package com.smile.im;

public final class R {
	public static final class drawable {
		public static final int bottom_bg = 2130837591;
		public static final int corners_bg = 2130837671;
		public static final int ic_launcher = 2130837843;
		public static final int ic_richpush_actionbar_back = 2130837847;
		public static final int ic_richpush_actionbar_divider = 2130837848;
		public static final int jpush_notification_icon = 2130837856;
		public static final int richpush_btn_selector = 2130837932;
		public static final int stripes = 2130837956;
		public static final int tiledstripes = 2130837978;
		public static final int top_bg = 2130837984;
		public static final int border_bg = 2130837590;
	}
	public static final class id {
		public static final int actionbarLayoutId = 2131558714;
		public static final int bt_alias = 2131558843;
		public static final int bt_tag = 2131558841;
		public static final int bu_setTime = 2131558846;
		public static final int cb_friday = 2131558858;
		public static final int cb_monday = 2131558854;
		public static final int cb_saturday = 2131558859;
		public static final int cb_sunday = 2131558860;
		public static final int cb_thursday = 2131558857;
		public static final int cb_tuesday = 2131558855;
		public static final int cb_wednesday = 2131558856;
		public static final int end_time = 2131558862;
		public static final int et_alias = 2131558842;
		public static final int et_tag = 2131558840;
		public static final int fullWebView = 2131558719;
		public static final int getRegistrationId = 2131558779;
		public static final int icon = 2131558476;
		public static final int imgRichpushBtnBack = 2131558716;
		public static final int imgView = 2131558717;
		public static final int init = 2131558776;
		public static final int layout_root = 2131558839;
		public static final int m_icon = 2131558678;
		public static final int m_text = 2131558680;
		public static final int m_title = 2131558679;
		public static final int msg_rec = 2131558780;
		public static final int popLayoutId = 2131558712;
		public static final int resumePush = 2131558778;
		public static final int rlRichpushTitleBar = 2131558715;
		public static final int setStyle1 = 2131558844;
		public static final int setStyle2 = 2131558845;
		public static final int setting = 2131558781;
		public static final int start_time = 2131558861;
		public static final int stopPush = 2131558777;
		public static final int text = 2131558677;
		public static final int title = 2131558477;
		public static final int tvRichpushTitle = 2131558718;
		public static final int tv_appkey = 2131558772;
		public static final int tv_device_id = 2131558775;
		public static final int tv_imei = 2131558774;
		public static final int tv_package = 2131558773;
		public static final int tv_regId = 2131558771;
		public static final int tv_version = 2131558517;
		public static final int wvPopwin = 2131558713;
	}
	public static final class layout {
		public static final int activity_main = 2130903093;
		public static final int customer_notitfication_layout = 2130903117;
		public static final int customer_notitfication_layout_one = 2130903118;
		public static final int jpush_popwin_layout = 2130903132;
		public static final int jpush_webview_layout = 2130903133;
		public static final int main = 2130903155;
		public static final int push_set_dialog = 2130903185;
		public static final int set_push_time = 2130903191;
	}
	public static final class string {
		public static final int alias_hint = 2131165234;
		public static final int error_alias_empty = 2131165235;
		public static final int error_network = 2131165236;
		public static final int error_style_empty = 2131165237;
		public static final int error_tag_empty = 2131165238;
		public static final int error_tag_gs_empty = 2131165239;
		public static final int hello = 2131165240;
		public static final int logining = 2131165241;
		public static final int setting_su = 2131165242;
		public static final int style_hint = 2131165243;
		public static final int tag_hint = 2131165244;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131361796;
		public static final int MyDialogStyle = 2131361988;
		public static final int push_alias = 2131361918;
		public static final int push_style = 2131361919;
		public static final int push_tag = 2131361920;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131296273;
	}
}
