package com.eldara.sam;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int loading_str=0x7f040001;
        public static final int quit_title=0x7f040002;
        public static final int quit_yes=0x7f040003;
        public static final int quit_no=0x7f040004;
        public static final int nation=0x7f040005;
        public static final int packagenation=0x7f040006;
        public static final int market_name=0x7f040007;
    }
    public static final class xml {
        public static final int config=0x7f030000;
    }
}
