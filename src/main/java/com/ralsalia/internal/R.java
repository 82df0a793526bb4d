package com.ralsalia.internal;

public final class R {

	public static final class anim {
		public static final int dock_left_enter = 0x0A010000;
		public static final int dock_left_exit = 0x0A010001;
		public static final int dock_right_enter = 0x0A010002;
		public static final int dock_right_exit = 0x0A010003;
		public static final int recording_anim = 0x0A010004;
	}

	public static final class array {
		public static final int clonable_app_labels = 0x0A020001;
		public static final int fingerprint_acquired_vendor = 0x0A020002;
	}

	public static final class bool {
		public static final int Def_framework_bt_activation = 0x0A040000;
		public static final int Def_framework_only_password_random = 0x0A040001;
		public static final int Def_framework_softap_auto_generation_enable = 0x0A040002;
		public static final int def_SettingsProvider_accelerometer_rotation = 0x0A040003;
		public static final int def_SettingsProvider_auto_time_zone = 0x0A040004;
		public static final int def_SettingsProvider_screen_brightness_automatic_mode = 0x0A040005;
		public static final int def_enable_battery_percent = 0x0A040006;
		public static final int def_framework_enable_orange_POM = 0x0A040007;
		public static final int def_framework_usb_tethering_enable = 0x0A040008;
		public static final int def_framework_wifi_off_send_release = 0x0A040009;
		public static final int def_frameworks_ambient_display = 0x0A04000A;
		public static final int def_frameworks_auto_wifi_enable = 0x0A04000B;
		public static final int def_frameworks_change_default_input_method = 0x0A04000C;
		public static final int def_frameworks_telefonica_hotspot_sim_refresh = 0x0A04000D;
		public static final int def_hotspot_timeout_entries_vf = 0x0A04000E;
		public static final int def_settings_vibration_duration_switch = 0x0A04000F;
		public static final int feature_tctfw_privatemode_on = 0x0A040010;
	}

	public static final class dimen {
		public static final int ic_lock_dialog_height = 0x0A060004;
		public static final int ic_lock_margin_left_right = 0x0A060005;
		public static final int ic_lock_margin_y = 0x0A060006;
	}

	public static final class drawable {
		public static final int ic_battery_10 = 0x0A070001;
		public static final int ic_battery_100 = 0x0A070002;
		public static final int ic_battery_20 = 0x0A070003;
		public static final int ic_battery_30 = 0x0A070004;
		public static final int ic_battery_40 = 0x0A070005;
		public static final int ic_battery_50 = 0x0A070006;
		public static final int ic_battery_60 = 0x0A070007;
		public static final int ic_battery_70 = 0x0A070008;
		public static final int ic_battery_80 = 0x0A070009;
		public static final int ic_battery_90 = 0x0A07000A;
		public static final int ic_facebook = 0x0A07000B;
		public static final int ic_instagram = 0x0A07000C;
		public static final int ic_lock_airplane_mode_off = 0x0A07000E;
		public static final int ic_lock_bugreport = 0x0A070010;
		public static final int ic_lock_jrd_airplane_mode = 0x0A070011;
		public static final int ic_lock_power_off = 0x0A070015;
		public static final int ic_lock_power_restart = 0x0A070016;
		public static final int ic_lock_power_restart_new = 0x0A070018;
		public static final int ic_menu_help = 0x0A07001A;
		public static final int ic_messenger = 0x0A07001B;
		public static final int ic_notch_add = 0x0A07001C;
		public static final int ic_notch_charging = 0x0A07001D;
		public static final int ic_notch_fullscreen_off = 0x0A07001E;
		public static final int ic_notch_fullscreen_on = 0x0A07001F;
		public static final int ic_notch_immersive_mode_off = 0x0A070020;
		public static final int ic_notch_immersive_mode_on = 0x0A070021;
		public static final int ic_notch_remove = 0x0A070022;
		public static final int ic_notch_screenrecord_off = 0x0A070023;
		public static final int ic_notch_screenrecord_on = 0x0A070024;
		public static final int ic_notch_screenrecord_setting = 0x0A070025;
		public static final int ic_notch_screenshot_off = 0x0A070026;
		public static final int ic_notch_screenshot_on = 0x0A070027;
		public static final int ic_ok = 0x0A070028;
		public static final int ic_pkg_clone_badge = 0x0A070029;
		public static final int ic_pkg_clone_icon_badge = 0x0A07002A;
		public static final int ic_serbank = 0x0A07002B;
		public static final int ic_snapchat = 0x0A07002E;
		public static final int ic_telegram = 0x0A07002F;
		public static final int ic_tinkoff = 0x0A070030;
		public static final int ic_viber = 0x0A070031;
		public static final int ic_vk = 0x0A070032;
		public static final int ic_whatsapp = 0x0A070033;
		public static final int notch_drag_handle = 0x0A070034;
		public static final int onehand_mode_switch_left = 0x0A070035;
		public static final int onehand_mode_switch_right = 0x0A070036;
	}

	public static final class id {
		public static final int action_button = 0x0A080000;
		public static final int airplane_mode_layout = 0x0A080001;
		public static final int airplane_mode_pic = 0x0A080003;
		public static final int alternative_list = 0x0A080004;
		public static final int battery_level_icon = 0x0A080005;
		public static final int battery_level_num = 0x0A080006;
		public static final int body = 0x0A080007;
		public static final int btn_no = 0x0A080008;
		public static final int btn_yes = 0x0A080009;
		public static final int dragList = 0x0A08000E;
		public static final int drag_handle = 0x0A08000F;
		public static final int empty_shortcut = 0x0A080010;
		public static final int hour = 0x0A080012;
		public static final int ic_lock_phone_version = 0x0A080013;
		public static final int ic_lock_power_key_bug_report_layout = 0x0A080014;
		public static final int ic_lock_power_key_line_layout = 0x0A080016;
		public static final int large_inch = 0x0A080017;
		public static final int left = 0x0A080019;
		public static final int main_content = 0x0A08001C;
		public static final int middle_inch = 0x0A08001D;
		public static final int minute = 0x0A08001E;
		public static final int mode_choice = 0x0A08001F;
		public static final int notch_shortcut = 0x0A080021;
		public static final int onehandmode_gif = 0x0A080022;
		public static final int power_off_layout = 0x0A080025;
		public static final int reboot_layout = 0x0A080029;
		public static final int right = 0x0A08002C;
		public static final int scale_choice = 0x0A08002D;
		public static final int shortcut_icon = 0x0A08002F;
		public static final int shortcut_label = 0x0A080030;
		public static final int small_inch = 0x0A080031;
		public static final int status = 0x0A080032;
	}

	public static final class integer {
		public static final int Def_Long_Press_Power_Key_Behavior = 0x0A090000;
		public static final int def_SettingsProvider_location_default_mode = 0x0A090001;
		public static final int def_SettingsProvider_screen_off_timeout = 0x0A090002;
		public static final int def_SettingsProvider_wifi_sleep_policy = 0x0A090003;
		public static final int def_framework_softap_auto_password_length = 0x0A090004;
		public static final int def_framework_softap_auto_ssid_length = 0x0A090005;
		public static final int def_screen_brightness_cust = 0x0A090006;
		public static final int def_settings_wifi_hotspot_user = 0x0A090007;
		public static final int def_wifi_hotspot_auto_disable = 0x0A090008;
	}

	public static final class layout {
		public static final int fullscreen = 0x0A0A0001;
		public static final int no_apps = 0x0A0A0002;
		public static final int notch_settings = 0x0A0A0003;
		public static final int notch_shortcut = 0x0A0A0004;
		public static final int notch_shortcut_list = 0x0A0A0005;
		public static final int notch_view = 0x0A0A0006;
		public static final int one_hand_settings_info = 0x0A0A0007;
		public static final int onehand_main = 0x0A0A0008;
		public static final int preference_switch = 0x0A0A0009;
		public static final int preference_trust_list = 0x0A0A000A;
		public static final int sim_lock = 0x0A0A000B;
		public static final int ssv_main = 0x0A0A000C;
		public static final int tct_global_actions_view = 0x0A0A000D;
	}

	public static final class raw {
		public static final int handed = 0x0A0B0000;
	}

	public static final class string {
		public static final int Def_framework_softap_ssid = 0x0A0C0000;
		public static final int Def_framework_wifi_ap_passward = 0x0A0C0001;
		public static final int Def_framework_wifi_ap_security = 0x0A0C0002;
		public static final int Def_framework_wifi_ap_ssid = 0x0A0C0003;
		public static final int app_name_ssv = 0x0A0C0007;
		public static final int bugreport_message = 0x0A0C0008;
		public static final int bugreport_status = 0x0A0C0009;
		public static final int bugreport_title = 0x0A0C000A;
		public static final int cancel = 0x0A0C000B;
		public static final int clone_app_installed = 0x0A0C000E;
		public static final int clone_app_instruction = 0x0A0C000F;
		public static final int clone_app_remove = 0x0A0C0010;
		public static final int clone_app_uninstalled = 0x0A0C0011;
		public static final int clone_instruction_button_message = 0x0A0C0012;
		public static final int config_carrierDemoModePackages = 0x0A0C0013;
		public static final int config_carrierDemoModePassword = 0x0A0C0014;
		public static final int config_carrierDemoModeSetting = 0x0A0C0015;
		public static final int config_demoModeLauncherComponent = 0x0A0C0016;
		public static final int def_SettingsProvider_airplane_mode_toggleable_radios = 0x0A0C0017;
		public static final int def_SettingsProvider_date_format = 0x0A0C0018;
		public static final int def_SettingsProvider_default_font_scale = 0x0A0C0019;
		public static final int def_SettingsProvider_default_input_method = 0x0A0C001A;
		public static final int def_SettingsProvider_time_12_24 = 0x0A0C001B;
		public static final int def_SettingsProvider_tts_default_engine = 0x0A0C001C;
		public static final int def_change_to_fullscreen = 0x0A0C001D;
		public static final int def_changing_screen_tip = 0x0A0C001E;
		public static final int def_framework_mms_user_agent = 0x0A0C001F;
		public static final int def_framework_mms_user_agent_profile_url = 0x0A0C0020;
		public static final int def_framework_wifi_channel_config = 0x0A0C0021;
		public static final int def_framework_wifi_disconnect_threshold = 0x0A0C0022;
		public static final int def_wifi_direct_name = 0x0A0C0023;
		public static final int demo_user_inactivity_timeout_countdown = 0x0A0C0024;
		public static final int demo_user_inactivity_timeout_left_button = 0x0A0C0025;
		public static final int demo_user_inactivity_timeout_right_button = 0x0A0C0026;
		public static final int demo_user_inactivity_timeout_title = 0x0A0C0027;
		public static final int dialog_message = 0x0A0C0028;
		public static final int dialog_title = 0x0A0C0029;
		public static final int dual_apps_settings_title = 0x0A0C002A;
		public static final int dualapps_introduction = 0x0A0C002B;
		public static final int dualapps_low_memory_toast = 0x0A0C002C;
		public static final int dualapps_muti_user_tips = 0x0A0C002D;
		public static final int empty_shortcut = 0x0A0C002E;
		public static final int filemanager_delete_file = 0x0A0C002F;
		public static final int fingerprint_name_template = 0x0A0C0030;
		public static final int fingerprint_private_name = 0x0A0C0031;
		public static final int message_dialog_button = 0x0A0C0035;
		public static final int next = 0x0A0C003A;
		public static final int no = 0x0A0C003B;
		public static final int no_apps = 0x0A0C003C;
		public static final int no_supported_app = 0x0A0C003D;
		public static final int notch_hide = 0x0A0C003E;
		public static final int notch_include = 0x0A0C003F;
		public static final int notch_instruction = 0x0A0C0040;
		public static final int notch_more = 0x0A0C0041;
		public static final int notch_name = 0x0A0C0042;
		public static final int notch_restart_app = 0x0A0C0043;
		public static final int notch_shortcut = 0x0A0C0044;
		public static final int notch_shortcut_limited = 0x0A0C0045;
		public static final int notch_show = 0x0A0C0046;
		public static final int notch_summary = 0x0A0C0047;
		public static final int notification_disabled = 0x0A0C0048;
		public static final int notification_enabled = 0x0A0C0049;
		public static final int notify_firstboot = 0x0A0C004A;
		public static final int notify_sim_changed = 0x0A0C004B;
		public static final int notify_sim_detected_movil = 0x0A0C004C;
		public static final int notify_sim_locked = 0x0A0C004D;
		public static final int notify_sim_title = 0x0A0C004E;
		public static final int notify_title = 0x0A0C004F;
		public static final int ok = 0x0A0C0050;
		public static final int phone_dialog_button = 0x0A0C0056;
		public static final int power_key_restart = 0x0A0C0057;
		public static final int power_key_tip = 0x0A0C0058;
		public static final int power_key_tip_new = 0x0A0C0059;
		public static final int reboot_confirm = 0x0A0C005A;
		public static final int reboot_confirm_title = 0x0A0C005B;
		public static final int report = 0x0A0C005C;
		public static final int reset_retail_demo_mode_text = 0x0A0C005D;
		public static final int reset_retail_demo_mode_title = 0x0A0C005E;
		public static final int restart = 0x0A0C005F;
		public static final int shortcut_block_noti = 0x0A0C0061;
		public static final int shortcut_screen_record = 0x0A0C0062;
		public static final int shortcut_screen_shot = 0x0A0C0063;
		public static final int shortcut_switch_notch = 0x0A0C0064;
		public static final int shutdown_confirm = 0x0A0C0065;
		public static final int shutdown_confirm_title = 0x0A0C0066;
		public static final int start_demo_mode_inactivity_timeout_countdown = 0x0A0C0068;
		public static final int start_demo_mode_inactivity_timeout_right_button = 0x0A0C0069;
		public static final int start_demo_mode_inactivity_timeout_title = 0x0A0C006A;
		public static final int status_bar = 0x0A0C006B;
		public static final int storage_low_title = 0x0A0C006C;
		public static final int summary_popup_dialog = 0x0A0C006D;
		public static final int uninstall_clone_button_message = 0x0A0C006E;
		public static final int yes = 0x0A0C006F;
	}

	public static final class style {
		public static final int Theme_ActionBar = 0x0A0D0004;
		public static final int Theme_ActionBar_titleTextStyle = 0x0A0D0005;
		public static final int Theme_AppClone = 0x0A0D0006;
		public static final int Theme_SsvTitle = 0x0A0D000A;
		public static final int Widget_GifView = 0x0A0D000D;
	}

	public static final class styleable {
		public static final int[] CustomTheme = { 0x0A030001 };
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int[] GifView = { 0x0A030000, 0x0A030003 };
		public static final int GifView_gif = 0;
		public static final int GifView_paused = 1;
		public static final int[] Preference = { 0x0A030002 };
		public static final int Preference_keywords = 0;
	}

	public static final class xml {
		public static final int fullscreen_fragment = 0x0A0F0000;
		public static final int one_handed_mode = 0x0A0F0001;
	}
}
