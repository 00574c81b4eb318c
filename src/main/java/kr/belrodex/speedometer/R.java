package kr.belrodex.speedometer;

/**
 * R — 빌드 시 생성되는 리소스 식별자 클래스.
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131427329;           // 앱 이름
        public static int shortcut_start_ride_short = 2131427431;
        public static int shortcut_start_ride_long = 2131427430;
        public static int shortcut_map_mode_short = 2131427427;
        public static int shortcut_map_mode_long = 2131427426;
        public static int shortcut_history_short = 2131427425;
        public static int shortcut_history_long = 2131427424;
        public static int shortcut_settings_short = 2131427429;
        public static int shortcut_settings_long = 2131427428;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;        // 런처 아이콘
    }

    public static final class style {
        private style() {}
        public static int Theme_BelroDex = 2131492874;   // 앱 테마
    }

    /** 숏컷 드로어블. */
    public static final class drawable {
        private drawable() {}
        public static int ic_shortcut_start_ride = 2131099678;
        public static int ic_shortcut_map_mode = 2131099676;
        public static int ic_shortcut_history = 2131099675;
        public static int ic_shortcut_settings = 2131099677;
        /** 주행 알림의 작은 아이콘. */
        public static int ic_stat_ride = 2131099679;
    }

    /** XML 리소스. */
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131623936;          // 백업 규칙
        public static int data_extraction_rules = 2131623937; // 데이터 추출 규칙
        public static int log_file_paths = 2131623938;        // 로그 파일 경로 정의
        /** 앱 숏컷 정의. */
        public static int shortcuts = 2131623939;
    }
}
