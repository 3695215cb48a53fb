/*
 * Maps names to fixed int resource IDs, one nested class per resource kind, with no methods and
 * nothing that changes at run time. Each field is a public static final int with a literal value,
 * so javac copies the number into every class that reads it, and an edited number reaches callers
 * only after they are recompiled. A value splits into 0x7F in the top byte, a type byte shared by
 * all fields of one nested class, and a 16-bit entry, as in Raw.busy = 2131099648 = 0x7F060000. No
 * two nested classes share a type byte, so (id >>> 16) & 0xFF tells which class a value belongs
 * to.
 */
package com.dordetia.jsoa;

/**
 * R2 declares no constructor, so Java supplies an implicit public no-argument one, though nothing
 * here needs an instance because every member is static. The nested class named String hides
 * java.lang.String by simple name throughout R2's body, including inside the other nested classes.
 * Any code added here that means text must therefore spell java.lang.String in full.
 */
public final class R2 {

    /**
     * Type byte 0x04, base 2130968576. The 24 fields take entries 0 through 23 with none skipped,
     * and the listing follows name order, so a field's entry equals its position: slide_in is the
     * tenth field, index 9, and 2130968585 − 2130968576 = 9. Only Anim and Menu are gap-free in
     * this file.
     */
    public static final class Anim {
        /**
         * bounce is entry 0 of the Anim type: 2130968576 is exactly 0x7F040000, so every other
         * Anim value is this one plus its entry.
         */
        public static final int bounce = 2130968576;
        public static final int cancel_rc = 2130968577;
        /**
         * cancel_rc and cancel_rc2 are separate IDs, 2130968577 and 2130968578. The trailing 2
         * makes a different field, one entry higher, not a variant of the same one.
         */
        public static final int cancel_rc2 = 2130968578;
        public static final int footer_appear = 2130968579;
        public static final int footer_disappear = 2130968580;
        public static final int head_in = 2130968581;
        public static final int head_out = 2130968582;
        /**
         * my_dordetia_ims_hyperspace_out is entry 7 (2130968583 − 2130968576). It sits between
         * head_out and shake because m falls between h and s, which keeps entries in step with
         * names.
         */
        public static final int my_dordetia_ims_hyperspace_out = 2130968583;
        public static final int shake = 2130968584;
        /**
         * slide_in is entry 9 and slide_out is entry 15. Each slide_in_X field lies exactly 6
         * entries below its slide_out_X partner: slide_in_bottom_to_top is 2130968586 and
         * slide_out_bottom_to_top is 2130968592, and slide_in_vertical is 2130968590 and
         * slide_out_vertical is 2130968596.
         */
        public static final int slide_in = 2130968585;
        public static final int slide_in_bottom_to_top = 2130968586;
        public static final int slide_in_left_to_right = 2130968587;
        public static final int slide_in_right_to_left = 2130968588;
        public static final int slide_in_top_to_bottom = 2130968589;
        public static final int slide_in_vertical = 2130968590;
        public static final int slide_out = 2130968591;
        public static final int slide_out_bottom_to_top = 2130968592;
        public static final int slide_out_left_to_right = 2130968593;
        public static final int slide_out_right_to_left = 2130968594;
        public static final int slide_out_top_to_bottom = 2130968595;
        public static final int slide_out_vertical = 2130968596;
        /**
         * text_right_roate is entry 21, 2130968597 = 0x7F040015.
         */
        public static final int text_right_roate = 2130968597;
        public static final int transition_in = 2130968598;
        /**
         * transition_out holds the highest Anim value, 2130968599 = 0x7F040017, entry 23. That is
         * the 24 fields minus one, because the run has no gaps.
         */
        public static final int transition_out = 2130968599;
    }

    /**
     * Color IDs share the prefix 0x7F08 (account_error = 2131230720 = 0x7F080000). The order of
     * declaration carries no meaning: the first three fields hold entries 35, 36 and 37, and the
     * rest start again at 0. The entries are not dense, since 7, 8, 13, 20, 29 and 34 have no
     * field here. A new field's number must therefore come from the resource table, not from the
     * next free integer.
     */
    public static final class Color {
        /**
         * These first three lines hold the largest Color values. The largest Color ID is therefore
         * tab_cond_text's 2131230757 = 0x7F080025, not yellow's 2131230753 on the last line of the
         * class.
         */
        public static final int gesture_cancel_text_color = 2131230755;
        public static final int grouplist_item_color = 2131230756;
        public static final int tab_cond_text = 2131230757;
        /**
         * account_error is the base of the Color type, 2131230720 = 0x7F080000. Subtracting it
         * from any Color field gives that field's entry, e.g. red 2131230739 − 2131230720 = 19.
         */
        public static final int account_error = 2131230720;
        public static final int account_inactive = 2131230721;
        public static final int account_unregistered = 2131230722;
        public static final int account_valid = 2131230723;
        public static final int black = 2131230724;
        public static final int blue = 2131230725;
        public static final int bubble_dark_background = 2131230726;
        public static final int gray = 2131230729;
        public static final int gray_lightly = 2131230730;
        public static final int gray_upgrade = 2131230731;
        public static final int green = 2131230732;
        public static final int main_background = 2131230734;
        public static final int mainstrip = 2131230735;
        public static final int media_black_alpha15 = 2131230736;
        /**
         * Field names keep their case, so media_colorPrimaryAlpha (entry 17) must be written with
         * capital P and A. Java identifiers are case-sensitive.
         */
        public static final int media_colorPrimaryAlpha = 2131230737;
        public static final int read_bgcolor = 2131230738;
        public static final int red = 2131230739;
        /**
         * text_default through text_selected are entries 21 to 24 in a row, and tg_bottom_normal
         * through tg_top_on continue with 25 to 28. The eight fields from text_default to
         * tg_top_on form one unbroken run of entries 21–28.
         */
        public static final int text_default = 2131230741;
        public static final int text_disabled = 2131230742;
        public static final int text_over = 2131230743;
        public static final int text_selected = 2131230744;
        public static final int tg_bottom_normal = 2131230745;
        public static final int tg_bottom_on = 2131230746;
        public static final int tg_top_normal = 2131230747;
        public static final int tg_top_on = 2131230748;
        /**
         * transparent is entry 30 (2131230750 = 0x7F08001E). Drawable.transparencelightgray,
         * 2130837998, is a different resource of a different type, so neither can stand in for the
         * other.
         */
        public static final int transparent = 2131230750;
        public static final int unread_bgcolor = 2131230751;
        public static final int white = 2131230752;
        public static final int yellow = 2131230753;
    }

    /**
     * Type byte 0x09, base 2131296256 = 0x7F090000. The three fields hold entries 0, 1 and 9: the
     * two activity margins are adjacent, while media_margin is eight entries further on.
     */
    public static final class Dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        /**
         * media_margin = 2131296265 − 2131296256 = entry 9, so entries 2 through 8 have no field
         * here.
         */
        public static final int media_margin = 2131296265;
    }

    /**
     * Drawable IDs share the prefix 0x7F02. Their entry numbers fall in two bands.
     * application_icon = 2130837530 is entry 26 (0x1A), while bg_button_bound = 2130837970 is
     * entry 466 (0x1D2). The fields are sorted by name, so neighbouring lines can lie hundreds of
     * entries apart.
     */
    public static final class Drawable {
        public static final int application_icon = 2130837530;
        /**
         * bg_button_bound opens the upper band at entry 466. With bg_button_bound_selected through
         * bg_button_new_selected it forms six consecutive entries, 466 to 471.
         */
        public static final int bg_button_bound = 2130837970;
        public static final int bg_button_bound_selected = 2130837971;
        public static final int bg_button_map_pressed = 2130837972;
        public static final int bg_button_map_selected = 2130837973;
        public static final int bg_button_new = 2130837974;
        public static final int bg_button_new_selected = 2130837975;
        /**
         * bg_camera_pattern is entry 29 (2130837533), in the lower band, although its name places
         * it among upper-band fields. The fields listed just above and below it are entries 471
         * and 472.
         */
        public static final int bg_camera_pattern = 2130837533;
        /**
         * bg_product resumes the upper band at entry 472, right after bg_button_new_selected at
         * 471.
         */
        public static final int bg_product = 2130837976;
        /**
         * bgfocus and bgnofocus are entries 473 and 474. They follow bg_product because '_' (0x5F)
         * comes before 'f' (0x66) in character order, and their numbers rise with that order.
         */
        public static final int bgfocus = 2130837977;
        public static final int bgnofocus = 2130837978;
        /**
         * This black is 2130837979 (0x7F0201DB, entry 475), while Color.black is 2131230724
         * (0x7F080004). Both have the same name but a different type and number, so one can't
         * stand in for the other. The same holds for blue, gray, green, red, white and yellow.
         */
        public static final int black = 2130837979;
        public static final int blue = 2130837980;
        public static final int btn_contacts = 2130837542;
        public static final int btn_dial = 2130837543;
        /**
         * btn_contacts and btn_dial are entries 38 and 39, and btn_dial_normal jumps to 46, so
         * entries 40 to 45 have no field here. btn_dial_normal, btn_dial_pressed and
         * btn_dial_selected then run 46, 47, 48.
         */
        public static final int btn_dial_normal = 2130837550;
        public static final int btn_dial_pressed = 2130837551;
        public static final int btn_dial_selected = 2130837552;
        public static final int btn_ic_camera_shutter = 2130837553;
        public static final int btn_ic_video_record = 2130837554;
        public static final int btn_img_history = 2130837556;
        /**
         * The fifteen in-call button fields, from btn_in_call_main_disable to
         * btn_in_call_switch_on_selected, fill entries 53 to 67 with no gap, five per group. The
         * main group is 53–57, switch_off 58–62 and switch_on 63–67, each in the order disable,
         * disable_focused, normal, pressed, selected.
         */
        public static final int btn_in_call_main_disable = 2130837557;
        public static final int btn_in_call_main_disable_focused = 2130837558;
        public static final int btn_in_call_main_normal = 2130837559;
        public static final int btn_in_call_main_pressed = 2130837560;
        public static final int btn_in_call_main_selected = 2130837561;
        public static final int btn_in_call_switch_off_disable = 2130837562;
        public static final int btn_in_call_switch_off_disable_focused = 2130837563;
        public static final int btn_in_call_switch_off_normal = 2130837564;
        public static final int btn_in_call_switch_off_pressed = 2130837565;
        public static final int btn_in_call_switch_off_selected = 2130837566;
        public static final int btn_in_call_switch_on_disable = 2130837567;
        public static final int btn_in_call_switch_on_disable_focused = 2130837568;
        public static final int btn_in_call_switch_on_normal = 2130837569;
        public static final int btn_in_call_switch_on_pressed = 2130837570;
        public static final int btn_in_call_switch_on_selected = 2130837571;
        /**
         * btn_shutter, btn_shutter_normal and btn_shutter_pressed are entries 68, 69 and 70.
         * camera_background follows at 72, with entry 71 unused here.
         */
        public static final int btn_shutter = 2130837572;
        public static final int btn_shutter_normal = 2130837573;
        public static final int btn_shutter_pressed = 2130837574;
        public static final int camera_background = 2130837576;
        /**
         * dordetia_ptt_back is entry 83 (2130837587). Its number sits between camera_background
         * (72) and change_forward_number_bg (103), matching where it is listed rather than where
         * its first letter would put it.
         */
        public static final int dordetia_ptt_back = 2130837587;
        /**
         * change_forward_number_bg, change_forward_number_down, change_forward_number_normal and
         * changebtn are entries 103 to 106 in a row. changebtn comes last because '_' (0x5F) sorts
         * before 'b' (0x62).
         */
        public static final int change_forward_number_bg = 2130837607;
        public static final int change_forward_number_down = 2130837608;
        public static final int change_forward_number_normal = 2130837609;
        public static final int changebtn = 2130837610;
        /**
         * cyan is entry 477, between blue (476) and darkgray (478) by both name and number. Unlike
         * blue, it has no Color counterpart, since Color declares no field named cyan.
         */
        public static final int cyan = 2130837981;
        public static final int darkgray = 2130837982;
        /**
         * dir_choose drops back to the lower band at entry 165 (2130837669), though it is listed
         * between darkgray at 478 and divider at 479.
         */
        public static final int dir_choose = 2130837669;
        public static final int divider = 2130837983;
        public static final int fg_button_bound = 2130837984;
        public static final int fg_button_bound_selected = 2130837985;
        /**
         * filled_box is entry 189 and form_white_background entry 191, both in the lower band.
         * fg_button_bound_selected, listed just before them, is 481.
         */
        public static final int filled_box = 2130837693;
        public static final int form_white_background = 2130837695;
        public static final int gray = 2130837986;
        public static final int green = 2130837987;
        /**
         * ic_button_conference_end (214), ic_dial_action_call (219), ic_indicator_on (224) and
         * ic_indicator_yellow (225) rise with their names but skip entries between them. Only the
         * last two are adjacent.
         */
        public static final int ic_button_conference_end = 2130837718;
        public static final int ic_dial_action_call = 2130837723;
        public static final int ic_indicator_on = 2130837728;
        public static final int ic_indicator_yellow = 2130837729;
        /**
         * incall_button is entry 230 and incall_toggle_button is 232, two apart, so entry 231 has
         * no field here.
         */
        public static final int incall_button = 2130837734;
        public static final int incall_toggle_button = 2130837736;
        /**
         * light_blue_background is entry 485, while green just before it is 483. Entry 484 has no
         * field in either band of this class.
         */
        public static final int light_blue_background = 2130837989;
        public static final int lightgray = 2130837990;
        public static final int listcom = 2130837991;
        public static final int magenta = 2130837992;
        /**
         * media_checked and media_video_play are entries 305 and 306. shape_media_unchecked lies
         * much further on at 387, so these three aren't neighbours by number.
         */
        public static final int media_checked = 2130837809;
        public static final int media_video_play = 2130837810;
        /**
         * my_dordetia_ims_group is entry 309. Anim.my_dordetia_ims_hyperspace_out (2130968583)
         * shares the start of its name but is an ID of type 0x04, not 0x02.
         */
        public static final int my_dordetia_ims_group = 2130837813;
        /**
         * pic_dir is entry 320 and pictures_no is 324. Both are in the lower band, with entries
         * 321 to 323 unused here.
         */
        public static final int pic_dir = 2130837824;
        public static final int pictures_no = 2130837828;
        /**
         * product_description and product_title are entries 489 and 490, and bg_product is 472.
         * All three are in the upper band.
         */
        public static final int product_description = 2130837993;
        public static final int product_title = 2130837994;
        public static final int red = 2130837995;
        /**
         * shape_media_unchecked = 2130837891 = 0x7F020183, entry 387. It lies between pictures_no
         * (324) and sound (401) by number as well as by name.
         */
        public static final int shape_media_unchecked = 2130837891;
        /**
         * sound is entry 401 of type 0x02. Raw declares no field of that name, and Raw values
         * start at 2131099648, so this drawable ID can't address a Raw resource.
         */
        public static final int sound = 2130837905;
        /**
         * stat_notify_disk_full and stat_notify_sms are entries 408 and 409, the highest of the
         * lower band in this class. The next listed field, text_info, is back in the upper band at
         * 492.
         */
        public static final int stat_notify_disk_full = 2130837912;
        public static final int stat_notify_sms = 2130837913;
        public static final int text_info = 2130837996;
        public static final int text_value = 2130837997;
        public static final int transparencelightgray = 2130837998;
        public static final int white = 2130837999;
        /**
         * yellow holds the highest Drawable value in the file, 2130838000 = 0x7F0201F0, entry 496.
         */
        public static final int yellow = 2130838000;
    }

    /**
     * Type byte 0x0D, base 2131558400 = 0x7F0D0000, with entries from 20 (horizontal) to 608
     * (item_refresh). The listing follows character order of the names, with capitals before '_',
     * while the numbers jump about. A field's entry therefore can't be inferred from its
     * neighbours.
     */
    public static final class Id {
        /**
         * camera_preview is entry 170. With video_recorder_layout (169), videoCallNum (171),
         * videoRecorderChangeBtn (172), video_record (173), takepicture (174), video_setting
         * (175), video_close (176) and image_history (177), it makes nine consecutive entries, 169
         * to 177, scattered across the listing.
         */
        public static final int camera_preview = 2131558570;
        /**
         * group_a is entry 605. item_a5, item_a6 and item_refresh follow as 606, 607 and 608, and
         * these four are the highest Id values here.
         */
        public static final int group_a = 2131559005;
        /**
         * horizontal (entry 20) and vertical (entry 21) are the two lowest Id values and are
         * adjacent, though they are listed far apart.
         */
        public static final int horizontal = 2131558420;
        /**
         * id_backBtn is entry 52. By number, entries 52 to 59 go to id_backBtn, page_title,
         * id_selectPic_back, id_selectCommit_btn, id_gridView, id_bottom_ly, id_choose_dir and
         * id_total_count, which is not their order by name.
         */
        public static final int id_backBtn = 2131558452;
        public static final int id_bottom_ly = 2131558457;
        public static final int id_choose_dir = 2131558458;
        /**
         * id_dir_item_count is entry 485, above id_dir_item_image (483) and id_dir_item_name (484)
         * though listed before them. Together with id_popupwindow_list_dir at 482, the four fill
         * entries 482 to 485.
         */
        public static final int id_dir_item_count = 2131558885;
        public static final int id_dir_item_image = 2131558883;
        public static final int id_dir_item_name = 2131558884;
        public static final int id_gridView = 2131558456;
        /**
         * id_popupwindow_list_dir (2131558882, type 0x0D) and Layout.popupwindow_list_dir
         * (2130903129, type 0x03) differ in name, type and number. One can't be passed where the
         * other is expected.
         */
        public static final int id_popupwindow_list_dir = 2131558882;
        public static final int id_selectCommit_btn = 2131558455;
        public static final int id_selectPic_back = 2131558454;
        public static final int id_total_count = 2131558459;
        public static final int image_history = 2131558577;
        /**
         * img_tips_dialog is entry 339. ll_tips_dialog (338) and tv_tips_dialog (340) sit on
         * either side of it, three in a row.
         */
        public static final int img_tips_dialog = 2131558739;
        public static final int item_a5 = 2131559006;
        public static final int item_a6 = 2131559007;
        public static final int item_refresh = 2131559008;
        public static final int list = 2131558722;
        /**
         * ll_remote_contrl_dialog (331), tv_take_picture_dialog (332) and tv_take_video_dialog
         * (333) are three consecutive entries.
         */
        public static final int ll_remote_contrl_dialog = 2131558731;
        public static final int ll_tips_dialog = 2131558738;
        /**
         * media_font_layout is entry 330, the top of a run that starts with media_layout (324) and
         * goes through media_item (325), media_item_check (326), video_layout (327),
         * video_duration_txt (328) and video_size_txt (329).
         */
        public static final int media_font_layout = 2131558730;
        public static final int media_item = 2131558725;
        public static final int media_item_check = 2131558726;
        public static final int media_layout = 2131558724;
        public static final int page_title = 2131558453;
        public static final int takepicture = 2131558574;
        /**
         * topLayout is entry 531 (2131558931). It is the only Id field between 485 and 583.
         */
        public static final int topLayout = 2131558931;
        public static final int tv_take_picture_dialog = 2131558732;
        public static final int tv_take_video_dialog = 2131558733;
        public static final int tv_tips_dialog = 2131558740;
        public static final int vertical = 2131558421;
        /**
         * videoCallNum sorts before video_capture_surface_float because 'C' (0x43) comes before
         * '_' (0x5F). The same rule places videoRecorderChangeBtn there too.
         */
        public static final int videoCallNum = 2131558571;
        public static final int videoRecorderChangeBtn = 2131558572;
        /**
         * video_capture_surface_float is entry 584, one above video_surface_float (583).
         * video_surface_play follows at 589.
         */
        public static final int video_capture_surface_float = 2131558984;
        public static final int video_close = 2131558576;
        public static final int video_duration_txt = 2131558728;
        public static final int video_layout = 2131558727;
        public static final int video_record = 2131558573;
        public static final int video_recorder_layout = 2131558569;
        /**
         * Id.video_setting = 2131558575 (type 0x0D), while String.video_setting = 2131362646 (type
         * 0x0A). The enclosing class, not the field name, decides which ID a reference means.
         */
        public static final int video_setting = 2131558575;
        public static final int video_size_txt = 2131558729;
        public static final int video_surface_float = 2131558983;
        /**
         * Id.video_surface_play (2131558989, entry 589) and Layout.video_surface_play (2130903161,
         * entry 121) share a name. Qualifying with Id or Layout is what selects one of them.
         */
        public static final int video_surface_play = 2131558989;
    }

    /**
     * Type byte 0x03, base 2130903040 = 0x7F030000. The 13 fields use entries 4 to 121, rising
     * down the listing with wide gaps between them.
     */
    public static final class Layout {
        /**
         * activity_gridview_select = 2130903044 − 2130903040 = entry 4, the lowest Layout value
         * here.
         */
        public static final int activity_gridview_select = 2130903044;
        /**
         * dordetia_video_recorder is entry 21 (0x15). Id.video_recorder_layout (2131558569) is a
         * different number of type 0x0D.
         */
        public static final int dordetia_video_recorder = 2130903061;
        /**
         * layout_media_gridview_item (50), layout_media_item (51) and layout_remote_control_dialog
         * (52) are consecutive, and layout_tips_dialog skips to 54.
         */
        public static final int layout_media_gridview_item = 2130903090;
        public static final int layout_media_item = 2130903091;
        public static final int layout_remote_control_dialog = 2130903092;
        public static final int layout_tips_dialog = 2130903094;
        /**
         * popupwindow_list_dir and popupwindow_list_dir_item are entries 89 and 90, and
         * preference_list_content follows at 91.
         */
        public static final int popupwindow_list_dir = 2130903129;
        public static final int popupwindow_list_dir_item = 2130903130;
        public static final int preference_list_content = 2130903131;
        public static final int settings = 2130903141;
        /**
         * video_floating is entry 116 and video_recorder_floating is 118, so entry 117 has no
         * field here.
         */
        public static final int video_floating = 2130903156;
        public static final int video_recorder_floating = 2130903158;
        /**
         * video_surface_play is entry 121 = 0x79, the highest Layout value here (2130903161 =
         * 0x7F030079).
         */
        public static final int video_surface_play = 2130903161;
    }

    /**
     * Menu IDs share the prefix 0x7F0C. gridview_menu is entry 0 and offline_menu is entry 1.
     */
    public static final class Menu {
        public static final int gridview_menu = 2131492864;
        public static final int offline_menu = 2131492865;
    }

    /**
     * Type byte 0x06, base 2131099648 = 0x7F060000. The eight fields take entries 0 to 8 with
     * entry 3 unused here, so from dudu onward a field's entry is its index plus one.
     */
    public static final class Raw {
        public static final int busy = 2131099648;
        /**
         * Raw.camera (2131099649) and String.camera (2131361915, entry 123) are different IDs of
         * different types. Only the enclosing class tells them apart.
         */
        public static final int camera = 2131099649;
        public static final int camera_click = 2131099650;
        /**
         * dudu = 2131099652 − 2131099648 = entry 4. Entry 3, between camera_click (2) and here,
         * has no field.
         */
        public static final int dudu = 2131099652;
        public static final int tiptonesound = 2131099653;
        public static final int toy_mono = 2131099654;
        public static final int unv = 2131099655;
        /**
         * wonderwall is entry 8, the highest Raw value: 2131099656 = 0x7F060008.
         */
        public static final int wonderwall = 2131099656;
    }

    /**
     * Type byte 0x0A, base 2131361792 = 0x7F0A0000. Unlike Color, Drawable and Id, every field
     * here is listed in rising order of value, from about_config at entry 0 to yes at entry 877.
     * The listing order is thus the number order, although it is not plain alphabetical order.
     */
    public static final class String {
        /**
         * about_config is entry 0 (2131361792 exactly). Entries 1 and 2 have no field, so
         * action_settings is entry 3.
         */
        public static final int about_config = 2131361792;
        public static final int action_settings = 2131361795;
        public static final int add = 2131361796;
        public static final int add_attachment = 2131361797;
        public static final int add_call = 2131361798;
        public static final int add_contact = 2131361799;
        public static final int add_fail = 2131361800;
        public static final int add_ok = 2131361802;
        public static final int advance_settings_str = 2131361804;
        public static final int aec_delay_title = 2131361806;
        public static final int aec_enabled_summary = 2131361807;
        public static final int aec_enabled_title = 2131361808;
        public static final int aecparameter_summary = 2131361809;
        public static final int aecparameter_title = 2131361810;
        public static final int all_images = 2131361812;
        public static final int all_images_videos = 2131361813;
        public static final int all_threads = 2131361814;
        public static final int all_videos = 2131361815;
        public static final int already_update = 2131361816;
        public static final int android_sys_lib_desc = 2131361817;
        public static final int anonymous_recipient = 2131361818;
        public static final int answer_call = 2131361819;
        /**
         * app_label (entry 28) and app_name (29) are separate strings, and dordetia_app_name (142)
         * is a third. Each reference chooses its own ID.
         */
        public static final int app_label = 2131361820;
        public static final int app_name = 2131361821;
        public static final int app_update = 2131361822;
        public static final int ask_for_automatically_resize = 2131361823;
        public static final int audio_setting = 2131361826;
        public static final int audio_setting_summary = 2131361827;
        public static final int autoContinuousvideo = 2131361828;
        public static final int autoListenerClose = 2131361829;
        public static final int autoListenerOpen = 2131361830;
        public static final int auto_listener = 2131361831;
        public static final int auto_login = 2131361832;
        public static final int auto_login_false = 2131361833;
        public static final int auto_login_offline = 2131361834;
        public static final int auto_login_offline_false = 2131361835;
        public static final int auto_login_offline_true = 2131361836;
        public static final int auto_login_true = 2131361837;
        public static final int auto_start = 2131361839;
        public static final int auto_start_false = 2131361840;
        public static final int auto_start_true = 2131361841;
        public static final int back_camera = 2131361843;
        /**
         * back_camera (entry 51) and behind_camera (entry 59) are separate IDs eight apart, with
         * entries 52 to 58 unused here.
         */
        public static final int behind_camera = 2131361851;
        public static final int behind_setting = 2131361852;
        public static final int bit_setting = 2131361853;
        public static final int bluetooth = 2131361854;
        /**
         * btn_microphone_ims is entry 71, while bluetooth just before it is 62, so entries 63 to
         * 70 have no field here.
         */
        public static final int btn_microphone_ims = 2131361863;
        public static final int btn_no_ims = 2131361864;
        public static final int btn_yes_ims = 2131361865;
        public static final int button_chat = 2131361866;
        public static final int button_contacts = 2131361867;
        public static final int button_dialer = 2131361868;
        public static final int button_discovery = 2131361870;
        public static final int button_history = 2131361873;
        public static final int button_settings = 2131361879;
        /**
         * callAgain, callBack, the callLog_* fields and callNum_no_empty (entries 90 to 103) come
         * before the call_state_* fields (110 onward). Capital letters sort before '_' in
         * character order.
         */
        public static final int callAgain = 2131361882;
        public static final int callBack = 2131361883;
        public static final int callLog_all = 2131361884;
        public static final int callLog_delDialog_allmessage = 2131361885;
        public static final int callLog_delDialog_message = 2131361886;
        public static final int callLog_delDialog_no = 2131361887;
        public static final int callLog_delDialog_sms_title = 2131361888;
        public static final int callLog_delDialog_title = 2131361889;
        public static final int callLog_delDialog_yes = 2131361890;
        public static final int callLog_delete_all = 2131361891;
        public static final int callLog_delete_allsms = 2131361892;
        public static final int callLog_delete_entry = 2131361893;
        public static final int callLog_delete_sms = 2131361894;
        public static final int callNum_no_empty = 2131361895;
        /**
         * The eight call_state_* fields take entries 110 to 117 without a gap, from
         * call_state_calling to call_state_null.
         */
        public static final int call_state_calling = 2131361902;
        public static final int call_state_clickbackcall = 2131361903;
        public static final int call_state_confirmed = 2131361904;
        public static final int call_state_connecting = 2131361905;
        public static final int call_state_disconnected = 2131361906;
        public static final int call_state_early = 2131361907;
        public static final int call_state_incoming = 2131361908;
        public static final int call_state_null = 2131361909;
        public static final int caller_ims = 2131361910;
        public static final int calllog_tab_name_text = 2131361911;
        public static final int callnum_hint = 2131361912;
        public static final int calltimeout = 2131361913;
        public static final int calltimeout_dialogTitle = 2131361914;
        public static final int camera = 2131361915;
        public static final int camera_attach = 2131361916;
        public static final int camera_cancel = 2131361917;
        public static final int camera_crop = 2131361918;
        public static final int camera_error_hint = 2131361919;
        public static final int camera_label = 2131361920;
        public static final int camera_orientation_setting = 2131361921;
        public static final int camera_pick_wallpaper = 2131361922;
        public static final int camera_play = 2131361923;
        public static final int camera_set = 2131361924;
        public static final int camera_setas_wallpaper = 2131361925;
        public static final int camera_share = 2131361926;
        public static final int camera_toss = 2131361927;
        public static final int camerasettings = 2131361928;
        /**
         * cancel (entry 137) and cancle (entry 138) are two distinct IDs one apart. Replacing one
         * reference with the other selects a different string resource.
         */
        public static final int cancel = 2131361929;
        public static final int cancle = 2131361930;
        public static final int capture_picture = 2131361931;
        public static final int capture_video = 2131361932;
        public static final int car_terminal = 2131361933;
        /**
         * The dordetia_* fields run from entry 142 to 161. By both listing and number they sit
         * between car_terminal (141) and change_open (163), and entries 143 and 162 have no field.
         */
        public static final int dordetia_app_name = 2131361934;
        public static final int dordetia_app_version = 2131361936;
        public static final int dordetia_app_version_word = 2131361937;
        public static final int dordetia_email = 2131361938;
        public static final int dordetia_ems = 2131361939;
        public static final int dordetia_group_dial = 2131361940;
        public static final int dordetia_hint_password = 2131361941;
        public static final int dordetia_hint_server = 2131361942;
        public static final int dordetia_hint_username = 2131361943;
        public static final int dordetia_login = 2131361944;
        public static final int dordetia_password = 2131361945;
        public static final int dordetia_port = 2131361946;
        public static final int dordetia_ptt = 2131361947;
        public static final int dordetia_quit = 2131361948;
        public static final int dordetia_server = 2131361949;
        public static final int dordetia_set = 2131361950;
        public static final int dordetia_single_dial = 2131361951;
        public static final int dordetia_username = 2131361952;
        public static final int dordetia_video_call = 2131361953;
        public static final int change_open = 2131361955;
        public static final int change_pwd = 2131361957;
        public static final int check_all = 2131361960;
        public static final int check_network_mode = 2131361961;
        public static final int choice = 2131361962;
        public static final int choose_camera = 2131361963;
        public static final int clear_call = 2131361964;
        public static final int clear_lock = 2131361965;
        public static final int click_to_talk = 2131361967;
        public static final int close_secret_video_success = 2131361969;
        public static final int collection_record_upload = 2131361970;
        public static final int compose_title = 2131361973;
        public static final int compressing = 2131361974;
        public static final int confirm_delete_all_conversations = 2131361975;
        public static final int confirm_delete_all_messages = 2131361976;
        public static final int confirm_delete_conversation = 2131361977;
        public static final int confirm_delete_image_message = 2131361978;
        public static final int confirm_delete_locked_message = 2131361979;
        public static final int confirm_delete_message = 2131361980;
        public static final int confirm_delete_multiple_message = 2131361981;
        public static final int confirm_delete_title = 2131361982;
        public static final int confirm_delete_video_message = 2131361983;
        public static final int confirm_dialog_title = 2131361984;
        public static final int content_description_about = 2131361985;
        public static final int content_description_chat = 2131361986;
        public static final int content_description_contacts = 2131361987;
        public static final int content_description_dialer = 2131361988;
        public static final int content_description_history = 2131361989;
        public static final int content_description_settings = 2131361990;
        public static final int context_menu_header = 2131361991;
        public static final int copy_message_text = 2131361993;
        public static final int create_group_waiting = 2131361995;
        public static final int create_new_message = 2131361996;
        public static final int crop_discard_text = 2131361997;
        public static final int crop_label = 2131361998;
        public static final int crop_save_text = 2131361999;
        public static final int current_group_member_list = 2131362000;
        public static final int data_collection = 2131362001;
        public static final int decline_call = 2131362003;
        /**
         * These four default_value_pref_gallery_* fields, entries 212 to 215, are IDs like every
         * other String field. The value they name comes from resolving the ID, not from the int
         * itself.
         */
        public static final int default_value_pref_gallery_size = 2131362004;
        public static final int default_value_pref_gallery_slideshow_interval = 2131362005;
        public static final int default_value_pref_gallery_slideshow_transition = 2131362006;
        public static final int default_value_pref_gallery_sort = 2131362007;
        public static final int del_contact = 2131362008;
        public static final int del_fail = 2131362009;
        public static final int del_ok = 2131362010;
        public static final int delete = 2131362011;
        public static final int delete_conversation = 2131362012;
        public static final int delete_group_waiting = 2131362014;
        public static final int delete_images_message = 2131362015;
        public static final int delete_message = 2131362016;
        public static final int delete_thread = 2131362017;
        public static final int description_apply_for_talking = 2131362018;
        public static final int description_delete_button = 2131362019;
        public static final int description_dial_button = 2131362020;
        public static final int description_digits_edittext = 2131362021;
        /**
         * The twelve description_image_button_* fields fill entries 230 to 241 in spelling order.
         * So eight is 230 and zero is 241, and the entries don't follow digit value.
         */
        public static final int description_image_button_eight = 2131362022;
        public static final int description_image_button_five = 2131362023;
        public static final int description_image_button_four = 2131362024;
        public static final int description_image_button_nine = 2131362025;
        public static final int description_image_button_one = 2131362026;
        public static final int description_image_button_pound = 2131362027;
        public static final int description_image_button_seven = 2131362028;
        public static final int description_image_button_six = 2131362029;
        public static final int description_image_button_star = 2131362030;
        public static final int description_image_button_three = 2131362031;
        public static final int description_image_button_two = 2131362032;
        public static final int description_image_button_zero = 2131362033;
        public static final int details = 2131362034;
        public static final int details_bit_rate = 2131362035;
        public static final int details_codec = 2131362036;
        public static final int details_date_taken = 2131362037;
        public static final int details_dimension_x = 2131362038;
        public static final int details_duration = 2131362039;
        public static final int details_file_size = 2131362040;
        public static final int details_format = 2131362041;
        public static final int details_fps = 2131362042;
        public static final int details_frame_rate = 2131362043;
        public static final int details_hms = 2131362044;
        public static final int details_image_latitude = 2131362045;
        public static final int details_image_location = 2131362046;
        public static final int details_image_longitude = 2131362047;
        public static final int details_image_make = 2131362048;
        public static final int details_image_model = 2131362049;
        public static final int details_image_resolution = 2131362050;
        public static final int details_image_whitebalance = 2131362051;
        public static final int details_kbps = 2131362052;
        public static final int details_mbps = 2131362053;
        public static final int details_ms = 2131362054;
        public static final int details_ok = 2131362055;
        public static final int details_panel_title = 2131362056;
        public static final int determine = 2131362057;
        public static final int dial_tab_name_text = 2131362058;
        public static final int dialpad = 2131362059;
        public static final int discardmode = 2131362060;
        public static final int discardmodeClose = 2131362061;
        public static final int discardmodeOpen = 2131362062;
        /**
         * done is entry 285, while discardmodeOpen just above it is entry 270. Entries 271 to 284
         * have no field, the widest gap in this class.
         */
        public static final int done = 2131362077;
        public static final int doubleclick_exit = 2131362079;
        public static final int download = 2131362080;
        public static final int download_failed = 2131362081;
        public static final int downloading = 2131362082;
        public static final int edit = 2131362083;
        public static final int ems_cancle = 2131362084;
        public static final int ems_close_detail = 2131362085;
        public static final int ems_complete = 2131362086;
        public static final int ems_consul = 2131362087;
        public static final int ems_deferred_success = 2131362088;
        public static final int ems_deffered_time = 2131362089;
        public static final int ems_delete_all = 2131362090;
        public static final int ems_delete_item = 2131362091;
        public static final int ems_dererred_fail = 2131362092;
        public static final int ems_execute_state = 2131362093;
        public static final int ems_execute_time = 2131362094;
        public static final int ems_execute_unstart = 2131362095;
        public static final int ems_faile = 2131362096;
        public static final int ems_finish = 2131362097;
        public static final int ems_information = 2131362098;
        public static final int ems_message = 2131362099;
        public static final int ems_number_validate = 2131362100;
        public static final int ems_ok = 2131362101;
        public static final int ems_pop_item = 2131362102;
        public static final int ems_prompt = 2131362103;
        public static final int ems_quit = 2131362104;
        public static final int ems_remain = 2131362105;
        public static final int ems_server_ask_deffered = 2131362106;
        public static final int ems_server_intervenor = 2131362107;
        public static final int ems_start_time = 2131362108;
        public static final int ems_task = 2131362109;
        public static final int ems_task_count_down = 2131362110;
        public static final int ems_task_prompt = 2131362111;
        public static final int ems_task_prompt2 = 2131362112;
        public static final int ems_time = 2131362113;
        public static final int ems_timer = 2131362114;
        public static final int encoding_config = 2131362115;
        public static final int event_area = 2131362117;
        public static final int event_creater = 2131362118;
        public static final int event_creater_tel = 2131362119;
        public static final int event_desc = 2131362120;
        public static final int event_description = 2131362121;
        public static final int event_details = 2131362122;
        public static final int event_header = 2131362123;
        public static final int event_level = 2131362124;
        public static final int event_list_none = 2131362125;
        public static final int event_report_none = 2131362126;
        public static final int event_stime = 2131362127;
        public static final int event_title = 2131362128;
        public static final int event_type = 2131362129;
        public static final int exit_config = 2131362131;
        public static final int fail = 2131362132;
        public static final int file = 2131362133;
        public static final int file_downloaded = 2131362134;
        public static final int file_info_title = 2131362135;
        public static final int file_view = 2131362137;
        public static final int flashmode = 2131362138;
        public static final int focusinfinity = 2131362139;
        public static final int forget_gesture_code = 2131362140;
        public static final int found_new_app = 2131362143;
        public static final int found_new_app1 = 2131362144;
        public static final int fps_setting = 2131362145;
        public static final int front_setting = 2131362146;
        public static final int ftp_port_no_empty = 2131362147;
        public static final int gadget_title = 2131362148;
        public static final int gallery_camera_bucket_name = 2131362149;
        public static final int gallery_camera_media_bucket_name = 2131362150;
        public static final int gallery_camera_videos_bucket_name = 2131362151;
        public static final int gallery_label = 2131362152;
        public static final int gallery_picker_label = 2131362153;
        public static final int get_org_waiting = 2131362154;
        public static final int goto_offline_map_error = 2131362155;
        public static final int goto_offline_map_timeout = 2131362156;
        public static final int gps = 2131362157;
        public static final int gps_alert_message = 2131362158;
        public static final int gps_close = 2131362159;
        public static final int gps_config = 2131362160;
        public static final int gps_open = 2131362161;
        public static final int gps_sys_setting = 2131362163;
        public static final int gps_sys_switch_false = 2131362164;
        public static final int gps_sys_switch_true = 2131362165;
        public static final int gps_title = 2131362166;
        public static final int gridview_menu_offline_hint = 2131362167;
        public static final int gridview_menu_online_hint = 2131362168;
        public static final int groupCallPrefer = 2131362169;
        public static final int group_call_busy = 2131362170;
        public static final int group_call_ims = 2131362171;
        public static final int group_called_ims = 2131362172;
        public static final int group_id_show_ims = 2131362173;
        public static final int group_list = 2131362174;
        public static final int group_member_list = 2131362175;
        public static final int group_release_delay_desc = 2131362176;
        public static final int group_release_ims = 2131362177;
        public static final int group_selector_notifi_ims = 2131362178;
        public static final int groupinfo_change = 2131362179;
        public static final int guduan = 2131362180;
        public static final int harbor_prompt = 2131362182;
        public static final int hello_world = 2131362186;
        public static final int hidden_sender_address = 2131362187;
        public static final int hujiao = 2131362188;
        public static final int image_gallery_NoImageView_text = 2131362189;
        public static final int image_too_large = 2131362190;
        public static final int incallinfo2_video_call = 2131362192;
        public static final int incallinfo2_video_dispatch = 2131362193;
        public static final int input_add_group_content = 2131362194;
        public static final int input_content = 2131362195;
        public static final int input_name = 2131362196;
        public static final int input_recipients = 2131362198;
        public static final int input_sip = 2131362199;
        public static final int input_wifipwd_title = 2131362200;
        public static final int input_wifipwd_toast = 2131362201;
        public static final int instruct_conclusion = 2131362202;
        public static final int instruct_ctime = 2131362203;
        public static final int instruct_message = 2131362204;
        public static final int instruct_message_none = 2131362205;
        public static final int instruct_msg_desc = 2131362206;
        public static final int instruct_title = 2131362207;
        public static final int is_update = 2131362209;
        public static final int isvideo_upload = 2131362210;
        public static final int joinOrNot_ims = 2131362211;
        public static final int joinedGrop = 2131362212;
        public static final int keep_alives = 2131362213;
        public static final int keycodeVolumeUp_onTalkApplying_title = 2131362216;
        public static final int kilobyte = 2131362217;
        public static final int know = 2131362218;
        /**
         * lat (entry 427) and latitude (428) are distinct fields, as are lon (471) and longtitude
         * (473). Each spelling is its own ID.
         */
        public static final int lat = 2131362219;
        public static final int latitude = 2131362220;
        public static final int left_ims = 2131362222;
        public static final int listen_ims = 2131362223;
        public static final int loading_map = 2131362224;
        public static final int loading_video = 2131362225;
        public static final int local_contacts = 2131362226;
        public static final int local_takepicture_pop_item = 2131362228;
        public static final int local_video_record_pop_item = 2131362229;
        public static final int log_dscp_close = 2131362232;
        public static final int log_dscp_open = 2131362233;
        public static final int log_dscp_title = 2131362234;
        public static final int logging = 2131362235;
        public static final int login_dns_error = 2131362237;
        public static final int login_edit_text_dataPort = 2131362238;
        public static final int login_edit_text_ftpPort = 2131362239;
        public static final int login_edit_text_passwd = 2131362241;
        public static final int login_edit_text_server = 2131362242;
        public static final int login_edit_text_sipPort = 2131362243;
        public static final int login_edit_text_user = 2131362244;
        public static final int login_fail_retry = 2131362245;
        public static final int login_have_locked = 2131362246;
        public static final int login_logo = 2131362247;
        public static final int login_ok = 2131362248;
        public static final int login_state_ims = 2131362251;
        public static final int login_success_message = 2131362253;
        public static final int login_text_label_dataPort = 2131362254;
        public static final int login_text_label_ftpPort = 2131362255;
        public static final int login_text_label_passwd = 2131362256;
        public static final int login_text_label_server = 2131362257;
        public static final int login_text_label_sipPort = 2131362258;
        public static final int login_text_label_user = 2131362259;
        public static final int login_time_out = 2131362261;
        public static final int logining_waiting = 2131362262;
        public static final int lon = 2131362263;
        public static final int longtitude = 2131362265;
        public static final int main_exit_fullscreen_ims = 2131362266;
        public static final int main_exit_group_ims = 2131362267;
        public static final int make_videocall = 2131362268;
        public static final int maxFrames = 2131362269;
        public static final int maxPackets = 2131362270;
        public static final int maxRTTimes = 2131362271;
        public static final int me = 2131362272;
        public static final int media_image_select_send_fmt = 2131362273;
        public static final int media_too_many_picture_fmt = 2131362274;
        public static final int menu_add_address_to_contacts = 2131362275;
        public static final int menu_add_to_contacts = 2131362276;
        public static final int menu_call = 2131362277;
        public static final int menu_compose_new = 2131362278;
        public static final int menu_delete = 2131362279;
        public static final int menu_delete_all = 2131362280;
        public static final int menu_insert_smiley = 2131362281;
        public static final int menu_view = 2131362282;
        public static final int menu_view_contact = 2131362283;
        public static final int message = 2131362284;
        public static final int message_options = 2131362285;
        public static final int message_upload = 2131362286;
        public static final int messagelist_sender_self = 2131362287;
        public static final int missed_call = 2131362288;
        public static final int mode_communication_desc = 2131362289;
        public static final int movieviewlabel = 2131362292;
        public static final int msg_call_stat_free_ims = 2131362293;
        public static final int msg_call_stat_listening_ims = 2131362294;
        public static final int msg_call_stat_talkapplying_ims = 2131362295;
        public static final int msg_call_stat_talking_ims = 2131362296;
        public static final int msg_call_stat_waiting_ims = 2131362297;
        public static final int msg_current_group_ims = 2131362298;
        public static final int msg_current_group_name_ims = 2131362299;
        public static final int msg_exit_group_call_ims = 2131362300;
        public static final int msg_incall_number_ims = 2131362301;
        public static final int msg_minimize_ims = 2131362302;
        public static final int msgbody_not_null = 2131362303;
        public static final int multiface_crop_help = 2131362304;
        public static final int multiselect = 2131362306;
        public static final int multiselect_cancel = 2131362307;
        public static final int multiselect_delete = 2131362308;
        public static final int multiselect_share = 2131362309;
        public static final int mute = 2131362310;
        public static final int name_colon = 2131362311;
        public static final int network_timeout_check = 2131362312;
        public static final int networkerror_check = 2131362313;
        public static final int new_conversation = 2131362314;
        public static final int new_message = 2131362316;
        public static final int new_versioncode = 2131362319;
        public static final int new_versionname = 2131362320;
        public static final int no = 2131362321;
        public static final int no_device = 2131362323;
        public static final int no_location_image = 2131362326;
        public static final int no_record = 2131362327;
        public static final int no_storage = 2131362328;
        public static final int no_way_to_share = 2131362329;
        public static final int no_way_to_share_image = 2131362330;
        public static final int no_way_to_share_video = 2131362331;
        public static final int notJoinGroup_ims = 2131362333;
        public static final int not_add_recipients = 2131362334;
        public static final int not_call_curGroupNum = 2131362335;
        public static final int not_config = 2131362336;
        public static final int not_enough_space = 2131362337;
        public static final int not_enough_storage = 2131362338;
        public static final int not_found_person = 2131362339;
        public static final int not_found_photo_album = 2131362340;
        public static final int not_login = 2131362342;
        public static final int not_record_video = 2131362343;
        public static final int not_record_video2 = 2131362344;
        public static final int not_support_mult_audiocall = 2131362346;
        public static final int not_support_video = 2131362347;
        public static final int not_test = 2131362348;
        public static final int notificationTitle_ims = 2131362349;
        public static final int offlinestr = 2131362350;
        /**
         * ok (entry 559) is one of several fields ending in ok, such as details_ok (263) and
         * ems_ok (309). Each is a separate ID.
         */
        public static final int ok = 2131362351;
        public static final int old_sound_card_desc = 2131362352;
        public static final int ongoing_call = 2131362354;
        public static final int onvif_psw = 2131362356;
        public static final int onvif_setting = 2131362357;
        public static final int onvif_uri = 2131362358;
        public static final int onvif_user = 2131362359;
        public static final int open_keyboard_to_compose_message = 2131362361;
        public static final int openh264 = 2131362362;
        public static final int org_port_error_value = 2131362363;
        public static final int org_port_no_empty = 2131362364;
        public static final int organization_structure = 2131362365;
        public static final int out_number = 2131362368;
        public static final int password = 2131362369;
        public static final int phone_remote_control = 2131362370;
        public static final int photo_album = 2131362371;
        public static final int photos_gallery_title = 2131362372;
        public static final int pick_photos_gallery_title = 2131362373;
        public static final int pick_videos_gallery_title = 2131362374;
        public static final int picture_servernumber_hint = 2131362376;
        public static final int picture_upload = 2131362377;
        public static final int picture_uploadmanual_fail = 2131362378;
        public static final int ping_server_setting_hangup = 2131362379;
        public static final int ping_server_setting_notHangup = 2131362380;
        public static final int ping_server_setting_title = 2131362381;
        public static final int please_input_keyword = 2131362383;
        public static final int please_wait = 2131362387;
        public static final int port_config = 2131362389;
        public static final int power_setting = 2131362390;
        public static final int pref_gallery_category = 2131362391;
        public static final int pref_gallery_confirm_delete_summary = 2131362392;
        public static final int pref_gallery_confirm_delete_title = 2131362393;
        public static final int pref_gallery_size_dialogtitle = 2131362394;
        public static final int pref_gallery_size_summary = 2131362395;
        public static final int pref_gallery_size_title = 2131362396;
        public static final int pref_gallery_slideshow_interval_dialogtitle = 2131362397;
        public static final int pref_gallery_slideshow_interval_summary = 2131362398;
        public static final int pref_gallery_slideshow_interval_title = 2131362399;
        public static final int pref_gallery_slideshow_repeat_summary = 2131362400;
        public static final int pref_gallery_slideshow_repeat_title = 2131362401;
        public static final int pref_gallery_slideshow_shuffle_summary = 2131362402;
        public static final int pref_gallery_slideshow_shuffle_title = 2131362403;
        public static final int pref_gallery_slideshow_transition_dialogtitle = 2131362404;
        public static final int pref_gallery_slideshow_transition_summary = 2131362405;
        public static final int pref_gallery_slideshow_transition_title = 2131362406;
        public static final int pref_gallery_sort_dialogtitle = 2131362407;
        public static final int pref_gallery_sort_summary = 2131362408;
        public static final int pref_gallery_sort_title = 2131362409;
        public static final int pref_slideshow_category = 2131362410;
        public static final int preferences_label = 2131362411;
        public static final int preparing_sd = 2131362412;
        public static final int presstalk_ims = 2131362413;
        public static final int professional_setting = 2131362417;
        public static final int ptt = 2131362418;
        public static final int ptt_config = 2131362419;
        public static final int ptt_setting = 2131362421;
        public static final int ptt_setting_title = 2131362422;
        public static final int ptt_talk_right_tone_desc = 2131362423;
        public static final int qiehuan = 2131362427;
        public static final int qos_dscp_close = 2131362428;
        public static final int qos_dscp_open = 2131362429;
        public static final int qos_dscp_title = 2131362430;
        public static final int quit_sure = 2131362431;
        public static final int receive_ems_message = 2131362436;
        public static final int recentCalls_empty = 2131362437;
        public static final int recipient = 2131362438;
        public static final int recipient_label = 2131362439;
        public static final int recipient_not_null = 2131362440;
        public static final int record = 2131362442;
        public static final int refresh = 2131362445;
        public static final int registering = 2131362446;
        public static final int remote_control = 2131362448;
        public static final int remote_take_picture = 2131362453;
        public static final int remote_take_picture_fail = 2131362454;
        public static final int remote_take_picture_manipulate = 2131362455;
        public static final int remote_take_picture_successful = 2131362456;
        public static final int remote_take_picture_timeout = 2131362457;
        public static final int remote_take_video = 2131362458;
        public static final int remote_take_video_fail = 2131362459;
        public static final int remote_take_video_finish = 2131362460;
        public static final int remote_take_video_successful = 2131362461;
        public static final int remote_take_video_timeout = 2131362462;
        public static final int remote_taking_picture = 2131362463;
        public static final int reset_gesture_code = 2131362465;
        public static final int restore_default = 2131362466;
        public static final int resume_playing_message = 2131362467;
        public static final int resume_playing_restart = 2131362468;
        public static final int resume_playing_resume = 2131362469;
        public static final int resume_playing_title = 2131362470;
        public static final int returnCall = 2131362471;
        public static final int return_to_current = 2131362472;
        public static final int right_ims = 2131362473;
        public static final int rotate = 2131362474;
        public static final int rotate_left = 2131362475;
        public static final int rotate_right = 2131362476;
        public static final int runningFaceDetection = 2131362477;
        public static final int savingImage = 2131362481;
        public static final int second = 2131362482;
        public static final int secret_video = 2131362483;
        public static final int secret_video_mode = 2131362484;
        public static final int secret_video_text = 2131362485;
        public static final int select = 2131362486;
        public static final int select_chat_group = 2131362487;
        public static final int select_contacts = 2131362488;
        public static final int send = 2131362489;
        public static final int sendImage = 2131362490;
        public static final int sendVideo = 2131362491;
        public static final int send_label = 2131362493;
        public static final int send_media_files = 2131362494;
        public static final int sending_message = 2131362497;
        public static final int sendto_dialogtitle = 2131362498;
        public static final int sendto_title = 2131362499;
        public static final int sent_on = 2131362505;
        public static final int server = 2131362506;
        public static final int server_illegal = 2131362507;
        public static final int server_no_empty = 2131362508;
        public static final int server_time_out = 2131362509;
        public static final int service_upload_picture_failure = 2131362510;
        public static final int service_upload_picture_time_out = 2131362511;
        public static final int setImage = 2131362512;
        public static final int set_gesture_pattern = 2131362513;
        public static final int set_gesture_pattern_reason = 2131362514;
        public static final int settingsBtn_text = 2131362515;
        public static final int setup_gesture_code = 2131362516;
        public static final int setup_gesture_pattern = 2131362517;
        public static final int setup_gesture_pattern_again = 2131362518;
        public static final int show_on_map = 2131362519;
        public static final int show_settings = 2131362520;
        public static final int show_sign_ims = 2131362521;
        public static final int slide_show = 2131362523;
        public static final int sms_contact_esc = 2131362525;
        public static final int sms_contact_ok = 2131362526;
        public static final int sms_contact_title = 2131362527;
        public static final int sms_picture_damaged = 2131362528;
        public static final int sms_picture_damaged_or_error = 2131362529;
        public static final int snid_title = 2131362530;
        public static final int softdecode = 2131362531;
        public static final int softdecodeClose = 2131362532;
        public static final int softdecodeOpen = 2131362533;
        public static final int softencode = 2131362534;
        public static final int softencodeClose = 2131362535;
        public static final int softencodeOpen = 2131362536;
        public static final int software_update_app = 2131362537;
        public static final int sound_settings = 2131362539;
        public static final int speaker = 2131362540;
        public static final int speaker_ims = 2131362541;
        public static final int start_to_download = 2131362542;
        public static final int state_title = 2131362543;
        public static final int status_failed = 2131362544;
        public static final int status_label = 2131362545;
        public static final int status_none = 2131362546;
        public static final int status_pending = 2131362547;
        public static final int status_received = 2131362548;
        public static final int status_rejected = 2131362549;
        public static final int status_unread = 2131362550;
        public static final int stop_recording = 2131362551;
        public static final int stop_secret_video_mode = 2131362552;
        public static final int str_bringOutMainUI = 2131362553;
        public static final int str_gps_sys_switch = 2131362554;
        public static final int sure_delete_reports = 2131362555;
        public static final int switched_voice = 2131362556;
        public static final int system_setting = 2131362557;
        public static final int take_call = 2131362558;
        public static final int take_picture = 2131362560;
        public static final int take_video = 2131362561;
        public static final int talk_applying = 2131362562;
        public static final int terminal_time_out = 2131362563;
        public static final int terminal_title = 2131362564;
        public static final int terminal_upload_picture_successful = 2131362565;
        public static final int terminal_upload_picture_successful1 = 2131362566;
        public static final int terminal_upload_picture_time_out = 2131362567;
        public static final int test_result_error = 2131362568;
        public static final int test_result_ok = 2131362569;
        public static final int timespace = 2131362572;
        /**
         * timespace_dialogTitle (781) and timespace_dialogtitle (782) differ only in the case of
         * one letter. Java treats them as two fields, so a reference must match the case exactly.
         */
        public static final int timespace_dialogTitle = 2131362573;
        public static final int timespace_dialogtitle = 2131362574;
        public static final int timespace_title = 2131362576;
        public static final int tips = 2131362577;
        public static final int toast_checkingupdate = 2131362583;
        public static final int touch_lock = 2131362584;
        public static final int tts_call_fail = 2131362586;
        public static final int tts_close_light = 2131362587;
        public static final int tts_low_ele = 2131362588;
        public static final int tts_not_set_home_number = 2131362589;
        public static final int tts_now_can_not_tohome = 2131362590;
        public static final int tts_open_light = 2131362591;
        public static final int tts_secret_video_default = 2131362592;
        public static final int type_incoming = 2131362594;
        public static final int type_missed = 2131362595;
        public static final int type_outgoing = 2131362596;
        public static final int type_to_compose_text_enter_to_send = 2131362597;
        public static final int undelivered_msg_dialog_title = 2131362598;
        public static final int undelivered_sms_dialog_body = 2131362599;
        public static final int unknown = 2131362600;
        public static final int unlock = 2131362601;
        public static final int unreachable = 2131362602;
        public static final int unsupported_media_format = 2131362603;
        public static final int update_app = 2131362604;
        public static final int update_check = 2131362605;
        public static final int update_contact = 2131362606;
        public static final int update_content = 2131362607;
        public static final int update_do = 2131362608;
        public static final int update_downing = 2131362609;
        public static final int update_downing_fail = 2131362610;
        public static final int update_exception = 2131362611;
        public static final int update_fail = 2131362612;
        public static final int update_off = 2131362613;
        public static final int update_ok = 2131362614;
        public static final int upgrade_timer_desc = 2131362615;
        public static final int upload_again = 2131362616;
        public static final int upload_image_pop_item = 2131362617;
        public static final int upload_pic_success = 2131362618;
        public static final int upload_pic_timeout = 2131362619;
        public static final int upload_video = 2131362620;
        public static final int use_other_account_login = 2131362622;
        public static final int user_info = 2131362623;
        public static final int user_manage_settings_str = 2131362624;
        public static final int user_network_connect = 2131362625;
        public static final int user_network_disconnect = 2131362626;
        public static final int user_network_disconnected = 2131362627;
        public static final int user_network_timeout = 2131362628;
        public static final int user_no_empty = 2131362629;
        public static final int user_num_hint = 2131362630;
        public static final int user_terminal = 2131362631;
        public static final int username = 2131362632;
        public static final int uvc_camera = 2131362633;
        public static final int uvc_setting = 2131362634;
        public static final int verify_gesture = 2131362635;
        public static final int video_coneting = 2131362638;
        public static final int video_context_menu_header = 2131362639;
        public static final int video_exceed_mms_limit = 2131362641;
        public static final int video_play = 2131362643;
        public static final int video_quit = 2131362644;
        public static final int video_return_orientation = 2131362645;
        public static final int video_setting = 2131362646;
        public static final int video_show_message = 2131362647;
        public static final int video_wait_hint = 2131362648;
        public static final int videoencode_desc = 2131362649;
        public static final int videofocusmode = 2131362650;
        public static final int videos_gallery_title = 2131362651;
        public static final int view = 2131362652;
        public static final int view_label = 2131362653;
        public static final int virtual_camera = 2131362654;
        public static final int voice_adjust_ims = 2131362655;
        public static final int wait = 2131362658;
        public static final int wallpaper = 2131362659;
        public static final int wireless_settings = 2131362663;
        public static final int words_right_askfor_ims = 2131362664;
        public static final int words_right_break_ims = 2131362665;
        public static final int words_right_state_notifi_ims = 2131362666;
        public static final int x264 = 2131362667;
        public static final int xfer = 2131362668;
        /**
         * yes holds the highest String value, 2131362669 = 0x7F0A036D, entry 877. Its partner no
         * is entry 529.
         */
        public static final int yes = 2131362669;
    }

    /**
     * Type byte 0x0B, base 2131427328 = 0x7F0B0000. Entries 0 to 22 are used except 7, 9 and 14.
     * Capitalised names come first because capitals sort before lower case in character order, and
     * the numbers rise with them.
     */
    public static final class Style {
        /**
         * AppBaseTheme is entry 0, exactly 0x7F0B0000.
         */
        public static final int AppBaseTheme = 2131427328;
        public static final int CallButton = 2131427329;
        public static final int CallToggleButton = 2131427330;
        public static final int ContactsButton = 2131427331;
        public static final int CustomTipDialog = 2131427332;
        public static final int DialPadButton = 2131427333;
        public static final int DialPadRow = 2131427334;
        /**
         * OnscreenActionIcon is entry 8. Entry 7, between DialPadRow (6) and here, has no field.
         */
        public static final int OnscreenActionIcon = 2131427336;
        /**
         * Theme_DeleteImageDialog is entry 10, with entry 9 unused here.
         */
        public static final int Theme_DeleteImageDialog = 2131427338;
        /**
         * anim_popup_dir is a Style ID (entry 11, 2131427339), not an Anim one. The word anim in
         * the name doesn't change its type byte 0x0B.
         */
        public static final int anim_popup_dir = 2131427339;
        public static final int dialog = 2131427340;
        public static final int formWhiteBlock = 2131427341;
        /**
         * homeTabIndicatorText is entry 15, so entry 14 has no field.
         */
        public static final int homeTabIndicatorText = 2131427343;
        public static final int list_left_column = 2131427344;
        /**
         * login_edit_text through login_text_label take entries 17 to 21 in a row. The String
         * fields login_edit_text_* and login_text_label_* are different IDs of type 0x0A.
         */
        public static final int login_edit_text = 2131427345;
        public static final int login_linear_container_style = 2131427346;
        public static final int login_linear_style = 2131427347;
        public static final int login_relative_container_style = 2131427348;
        public static final int login_text_label = 2131427349;
        /**
         * mystyle is entry 22, the highest Style value: 2131427350 = 0x7F0B0016.
         */
        public static final int mystyle = 2131427350;
    }
}
