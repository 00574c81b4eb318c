package kr.belrodex.core

/**
 * 이동 방향(진행 방향) 360° 각도를 8방위 한국어 약어로 변환한다.
 * 각도 입력값의 섹터 경계는 45° 간격.
 */
object Compass {
    private val names = listOf("북", "북동", "동", "남동", "남", "남서", "서", "북서")

    /**
     * @param degrees 이동 방향 (북 = 0°, 시계 방향)
     * @return 한국어 방위 문자열 ("북", "북동", …)
     */
    fun name(degrees: Double): String {
        if (!degrees.isFinite()) return "-"
        val normalized = ((degrees % 360) + 360) % 360
        // Adding 22.5 centres each 45° sector on its direction: 350° gives 372.5/45 = 8, and 8 % 8
        // = 0, which is north.
        val index = ((normalized + 22.5) / 45.0).toInt() % 8
        return names[index]
    }
}
