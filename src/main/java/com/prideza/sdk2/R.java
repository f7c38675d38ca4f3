package com.prideza.sdk2;

/**
 * 自动生成。用来记录各种control的ID和引用。
 *
 */
public final class R {
    private R() {
    }

    public static final class array {
        public static final int connect_method = 0x7f030000;

        private array() {
        }
    }

    public static final class color {
        public static final int colorAccent = 0x7f060036;
        public static final int colorPrimary = 0x7f060037;
        public static final int colorPrimaryDark = 0x7f060038;

        private color() {
        }
    }

    public static final class drawable {
        public static final int psdk_bg_rect_white = 0x7f080163;
        public static final int psdk_button_bg_oval = 0x7f080164;
        public static final int psdk_ic_add = 0x7f080165;
        public static final int psdk_ic_return = 0x7f080166;
        public static final int psdk_ic_search = 0x7f080167;
        public static final int psdk_rectangle_strock = 0x7f080168;

        private drawable() {
        }
    }

    public static final class id {
        public static final int add = 0x7f09004a;
        public static final int back = 0x7f09006d;
        public static final int btn_cancel = 0x7f09008d;
        public static final int btn_ok = 0x7f0900aa;
        public static final int et_gateway = 0x7f0901a0;
        public static final int et_ip = 0x7f0901a5;
        public static final int et_netmask = 0x7f0901a8;
        public static final int et_port = 0x7f0901a9;
        public static final int img_search = 0x7f090212;
        public static final int list_view = 0x7f090258;
        public static final int progress = 0x7f0902dc;
        public static final int progress_search = 0x7f0902e0;
        public static final int text = 0x7f0903c7;
        public static final int text2 = 0x7f0903c8;
        public static final int text_search = 0x7f0903cf;
        public static final int tv_my_ip = 0x7f090512;

        private id() {
        }
    }

    public static final class layout {
        public static final int psdk_activity_printer_connect = 0x7f0c014e;
        public static final int psdk_dialog_add_device = 0x7f0c014f;
        public static final int psdk_dialog_loading = 0x7f0c0150;
        public static final int psdk_dialog_set_ip = 0x7f0c0151;
        public static final int psdk_widget_text_item = 0x7f0c0152;

        private layout() {
        }
    }

    public static final class string {
        public static final int add_device = 0x7f12001b;
        public static final int change_ip_address = 0x7f120023;
        public static final int connect_fail = 0x7f12002a;
        public static final int connect_lost = 0x7f12002b;
        public static final int connect_printer = 0x7f12002c;
        public static final int connected = 0x7f12002d;
        public static final int connecting = 0x7f12002e;
        public static final int device_list = 0x7f120033;
        public static final int gateway = 0x7f120038;
        public static final int ip_address = 0x7f12003d;
        public static final int loading = 0x7f12004c;
        public static final int my_ip_address = 0x7f120072;
        public static final int netmask = 0x7f120075;
        public static final int permission_not_granted = 0x7f12007b;
        public static final int port = 0x7f12007c;
        public static final int prompt_invalid_ip = 0x7f12007d;
        public static final int prompt_invalid_ip_port = 0x7f12007e;
        public static final int search = 0x7f1200c8;
        public static final int search_completed = 0x7f1200c9;
        public static final int searching = 0x7f1200cb;
        public static final int wifi_not_connect = 0x7f120187;

        private string() {
        }
    }
}
