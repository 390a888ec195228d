package com.norletia.cossdk;

/**
 * 存储R文件
 */
public final class R {

    private R() {

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0c0028;
        public static final int dialog_title = 0x7f0c0057;
        public static final int no = 0x7f0c005c;
        public static final int yes = 0x7f0c006f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_log = 0x7f09001c;
        public static final int dialog_log = 0x7f09001f;//dialog_log.xml
        public static final int item_log = 0x7f090022;
    }

    public static final class id {
        private id() {
        }

        public static final int backId = 0x7f070025;
        public static final int item_list = 0x7f070066;
        public static final int noId = 0x7f070078;
        public static final int pathId = 0x7f070085;
        public static final int titleId = 0x7f0700cf;
        public static final int titleLayoutId = 0x7f0700d0;
        public static final int yesId = 0x7f0700f8;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_keyboard_arrow_left_white_36dp = 0x7f0600a8;
        public static final int ic_share_black_24dp = 0x7f0600a9;
    }

    public static final class color {
        private color() {
        }

        public static final int burlywood = 0x7f040024;
        public static final int translucent_background = 0x7f040066;
    }
}
