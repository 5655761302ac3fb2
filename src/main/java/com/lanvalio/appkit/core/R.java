package com.lanvalio.appkit.core;

/**
 * appkit-core library R class. Provide library resources accessors.
 */
public final class R {
    private R() {
    }


    public static final class string {
        public static final int app_name = 2131887277;
        public static final int appkit_core_version = 2131887279;


        //*************************
        // Library Manifest items
        //*************************
        public static final int MANIFEST_CLOGGING_KEY = 2131886586;
        public static final int MANIFEST_FLOGGING_KEY = 2131886587;

        private string() {
        }
    }



}
