package com.qk.test;

public final class R {
    private R(){}
    public static final class drawable {
        private drawable(){}
        public static final int ic_launcher=0x7f060054;
        public static final int qk_game_load01=0x7f060061;
        public static final int qk_game_load02=0x7f060062;
        public static final int qk_game_load03=0x7f060063;
        public static final int qk_game_load04=0x7f060064;
        public static final int qk_game_load05=0x7f060065;
        public static final int qk_game_load06=0x7f060066;
        public static final int qk_game_load07=0x7f060067;
        public static final int qk_game_load08=0x7f060068;
        public static final int qk_game_loadbg=0x7f060069;
        public static final int qk_game_loading=0x7f06006a;
    }
    public static final class id {
        private id(){}
        public static final int qk_img_loading=0x7f070079;
    }
    public static final class layout {
        private layout(){}
        public static final int qk_game_view_loading=0x7f09002c;
    }
    public static final class style {
        private style(){}
        public static final int qk_game_style_loading=0x7f0c0166;
    }
    public static final class xml {
        private xml(){}
        public static final int filepaths=0x7f0e0001;
    }
}
