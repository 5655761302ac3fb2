package com.lanvalio.ble.core;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int ble_core_version = 2131887304;
        public static final int appkit_core_version = 2131887279;
        public static final int app_name = 2131887277;

        public static final int BLE_CORE_SCAN_RESULT_ACTION = 2131886182;

        public static final int MANIFEST_CLOGGING_KEY = 2131886586;
        public static final int MANIFEST_FLOGGING_KEY = 2131886587;
    }
}
