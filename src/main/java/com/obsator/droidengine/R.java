package com.obsator.droidengine;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int dpad_down = 2131034131;
        public static final int dpad_left = 2131034132;
        public static final int dpad_ok = 2131034133;
        public static final int dpad_right = 2131034134;
        public static final int dpad_up = 2131034135;
        public static final int icon = 2131034286;
    }

    public static final class id {
        private id() {}

        public static final int button_dDown = 2131099705;
        public static final int button_dLeft = 2131099706;
        public static final int button_dOk = 2131099707;
        public static final int button_dRight = 2131099708;
        public static final int button_dUp = 2131099709;
        public static final int glview = 2131099739;
        public static final int text_statCounter = 2131099792;
    }

    public static final class layout {
        private layout() {}

        public static final int main = 2131230724;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131361825;
        public static final int engine_version = 2131361858;
        public static final int pause = 2131361887;
        public static final int resume = 2131361893;
    }
}
