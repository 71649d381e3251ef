/*
 * Groups named int constants into four nested classes (Id, Color2, Layout and Drawable2) so
 * callers can refer to each value by name. Nothing here computes or changes a value.
 */
package com.galridor.country;

public final class CountryResources {

    /**
     * Each field is a static final int set to a literal, so it is a compile-time constant that
     * javac copies into every class that uses it. After a value is changed, those classes must be
     * recompiled to pick it up; until then they keep the old number.
     */
    public static final class Id {
        public static final int iv_clear = 2131230909;
        public static final int et_put_identify = 2131230846;
        public static final int llSearch = 2131230947;

        public static final int clCountry = 2131230797;

    }

    public static final class Color2 {
        public static final int smssdk_gray_press = 2131034230;

        public static final int smssdk_lv_title_color = 2131034233;
        public static final int smssdk_lv_tv_color = 2131034234;


        public static final int smssdk_black = 2131034228;
        public static final int smssdk_gray = 2131034229;
        public static final int smssdk_transparent = 2131034235;
        public static final int smssdk_lv_item_divider = 2131034231;
        public static final int smssdk_lv_item_selector = 2131034232;

        public static final int smssdk_white = 2131034236;
    }

    public static final class Layout {
        public static final int search_title_layout = 2131361887;

        public static final int country_list_page = 2131361866;
    }

    public static final class Drawable2 {
        public static final int cl_divider = 2131165329;

        public static final int smssdk_dialog_btn_nor = 2131165484;
        public static final int smssdk_dialog_btn_pre = 2131165485;

        public static final int country_group_scroll_down = 2131165341;
        public static final int country_group_scroll_up = 2131165342;

        public static final int clear_search = 2131165330;
        public static final int search_icon = 2131165471;

        public static final int input_bg_focus = 2131165385;
        public static final int input_bg_normal = 2131165386;
    }

}
