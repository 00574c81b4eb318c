package kr.belrodex.speedometer.session

import kr.belrodex.speedometer.i18n.L

/**
 * 위치 권한 상태와 위치 가용성을 함께 나타내는 모델.
 *  - 허용되지 않음(거부): 설정에서 허용하라고 안내
 *  - 대략적 위치: 정확한 위치를 켜 달라고 안내
 *  - 위치 기능 꺼짐: 기기 설정에서 위치를 켜라고 안내
 *  - 제한됨: 제한 안내
 */
enum class LocationAuthorization {
    NOT_DETERMINED,
    AUTHORIZED,
    REDUCED_ACCURACY,
    DENIED,
    LOCATION_OFF,
    RESTRICTED;

    /**
     * Reduced-accuracy locations still count as usable, so a ride can run while guidanceMessage
     * still shows a warning. Every other state yields no locations.
     */
    val canReceiveLocations: Boolean
        get() = this == AUTHORIZED || this == REDUCED_ACCURACY

    /** 사용자에게 보여 줄 안내 문구. 문제가 없으면 null. */
    val guidanceMessage: String?
        get() = when (this) {
            // Only AUTHORIZED has no message.
            AUTHORIZED -> null
            NOT_DETERMINED -> L("속도를 측정하려면 위치 접근을 허용해 주세요.")
            DENIED -> L("위치 접근이 거부되어 속도를 측정할 수 없습니다. 설정 > 라이딩바이크 > 위치에서 허용해 주세요.")
            REDUCED_ACCURACY -> L("‘정확한 위치’가 꺼져 있어 속도와 거리가 부정확합니다. 설정에서 정확한 위치를 켜 주세요.")
            LOCATION_OFF -> L("기기의 위치 기능이 꺼져 있어 속도를 측정할 수 없습니다. 설정에서 위치를 켜 주세요.")
            RESTRICTED -> L("이 기기에서는 위치 서비스 사용이 제한되어 있어 속도를 측정할 수 없습니다.")
        }
}
