package com.obvanix.epic7.pdsdklib;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }
        public static int app_name=2131624306;
        public static int pd_scheme=2131624329;
    }

    public static final class xml {
        private xml() {
        }
        public static int pd_network_security_config=2131820546;
        public static int share_file_paths=2131820547;
    }
}
