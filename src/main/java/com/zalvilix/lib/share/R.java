package com.zalvilix.lib.share;

public final class R {
    public static final class anim {
        public static final int lib_broswer_progress=0x7f040001;
        public static final int lib_push_down_up_in=0x7f040002;
        public static final int lib_push_down_up_out=0x7f040004;
    }
    public static final class color {
        public static final int baodian_tittle_text_color=0x7f06002b;
        public static final int color_background=0x7f060019;
        public static final int color_black=0x7f060022;
        public static final int color_blue_bg=0x7f060024;
        public static final int color_city_overlay=0x7f060025;
        public static final int color_dateview_bg=0x7f060018;
        public static final int color_item_divider=0x7f06002e;
        public static final int color_light_blue=0x7f060027;
        public static final int color_listitem_default=0x7f06001d;
        public static final int color_listitem_divider=0x7f06001f;
        public static final int color_listitem_select=0x7f06001e;
        public static final int color_pedo_topbar=0x7f060028;
        public static final int color_pedomet_data=0x7f060026;
        public static final int color_progress=0x7f06002d;
        public static final int color_progress_bg=0x7f06002c;
        public static final int color_record_gray=0x7f06002a;
        public static final int color_red=0x7f060016;
        public static final int color_select_category_default=0x7f060020;
        public static final int color_select_category_select=0x7f060021;
        public static final int color_strips=0x7f060023;
        public static final int color_textview_black=0x7f06001a;
        public static final int color_textview_blue=0x7f06001c;
        public static final int color_textview_light_gray=0x7f06001b;
        public static final int color_transparent=0x7f060017;
        public static final int color_white=0x7f060014;
        public static final int color_zixun_time_bg=0x7f060029;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07000b;
        public static final int activity_vertical_margin=0x7f07000c;
        public static final int be_small_text_size=0x7f070012;
        public static final int big_text_size=0x7f07000f;
        public static final int medium_text_size=0x7f070010;
        public static final int small_text_size=0x7f070011;
        public static final int too_big_text_size=0x7f07000e;
        public static final int too_small_text_size=0x7f070013;
        public static final int very_big_text_size=0x7f07000d;
    }
    public static final class drawable {
        public static final int btn_blue=0x7f02008a;
        public static final int btn_blue_down=0x7f02008d;
        public static final int btn_blue_selector=0x7f02008f;
        public static final int ico_enuodoc=0x7f020139;
        public static final int new_icon=0x7f02019f;
        public static final int service_icon_feedback_default=0x7f0201ea;
        public static final int service_icon_feedback_selected=0x7f0201eb;
        public static final int service_icon_feedback_selector=0x7f0201ec;
        public static final int share_image_dx=0x7f020217;
        public static final int share_image_email=0x7f020218;
        public static final int share_image_friend=0x7f020219;
        public static final int share_image_other=0x7f02021a;
        public static final int share_image_qq=0x7f02021b;
        public static final int share_image_qq_zone=0x7f02021c;
        public static final int share_image_weixin=0x7f02021d;
        public static final int share_selector=0x7f02021e;
    }
    public static final class id {
        public static final int cancle_pop_share_window_button=0x7f0b021a;
        public static final int framelayout=0x7f0b0337;
        public static final int pop_layout=0x7f0b0218;
        public static final int share_gridview=0x7f0b0219;
        public static final int share_img=0x7f0b0338;
        public static final int share_tv=0x7f0b0339;
    }
    public static final class integer {
        public static final int default_anim_duration=0x7f080000;
    }
    public static final class layout {
        public static final int pop_share_window=0x7f030090;
        public static final int popou_window_share_item=0x7f030092;
    }
    public static final class string {
        public static final int app_name=0x7f090017;
        public static final int cancle_pop_share_window=0x7f090018;
        public static final int index_menubar_data=0x7f090029;
        public static final int pop_share_window=0x7f090019;
        public static final int share_Email=0x7f09001b;
        public static final int share_Moments=0x7f09001f;
        public static final int share_Other=0x7f090020;
        public static final int share_QQ=0x7f09001c;
        public static final int share_QQ_reminder_message=0x7f090023;
        public static final int share_Qzone=0x7f09001e;
        public static final int share_SMS=0x7f09001a;
        public static final int share_WeChat=0x7f09001d;
        public static final int share_cancel=0x7f090027;
        public static final int share_error=0x7f090028;
        public static final int share_success=0x7f090026;
        public static final int share_wx_btn=0x7f090024;
        public static final int share_wx_reminder=0x7f090021;
        public static final int share_wx_reminder_message=0x7f090022;
        public static final int share_wx_support_friend=0x7f090025;
    }
    public static final class style {
        public static final int MyLibTheme=0x7f0a0008;
        public static final int Theme_Lib_Push_Down_Up=0x7f0a0009;
    }
}
