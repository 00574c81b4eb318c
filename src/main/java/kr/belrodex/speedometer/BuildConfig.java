package kr.belrodex.speedometer;

/**
 * BuildConfig — 빌드 시 생성되는 컴파일 시점 상수.
 *
 * 사용법:
 *   BuildConfig.DEBUG        → 디버그 빌드 여부
 *   BuildConfig.VERSION_NAME → "1.0"
 *   BuildConfig.VERSION_CODE → 1
 *   BuildConfig.APPLICATION_ID → "app.skyup.belrodex"
 *   BuildConfig.MAPS_API_KEY → 지도 API 키
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "app.skyup.belrodex";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final String MAPS_API_KEY = "";
}
