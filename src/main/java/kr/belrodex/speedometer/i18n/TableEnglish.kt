/*
 * Builds a lookup table that maps Korean interface phrases, used as keys, to their English text.
 * The public build method allocates one HashMap, passes it to three private fillers in a fixed
 * order, and then returns it typed as a read-only Map. Each filler does nothing except call put on
 * that shared map. The object holds no fields, so every call to build produces a fresh,
 * independent map. Format keys carry %@ placeholders, and each English value keeps the same number
 * of placeholders, using positional %1$@ and %2$@ wherever a phrase has two.
 */
package kr.belrodex.speedometer.i18n

/**
 * 영어 번역표. 한국어 문구를 키로 삼아 영어 문구를 담습니다.
 */
internal object TableEnglish {

    /**
     * Each call allocates and fills a new map from scratch, so calling it repeatedly repeats all
     * of the puts. Nothing in this object remembers an earlier result. The returned value is
     * declared as Map, but the object behind it is the mutable HashMap built here.
     */
    fun build(): Map<String, String> {
        // The argument is only the HashMap's starting capacity, not a limit on the number of
        // entries. With the default load factor of 0.75, the map rehashes into a larger table once
        // its size passes three quarters of its current capacity. Adding more phrases still works;
        // it may just cost a resize.
        val m = HashMap<String, String>(482)
        // The order of the three calls matters only if a key appears in more than one part.
        // Because put replaces the existing value, a later put wins. A key repeated in part2 would
        // therefore override the same key in part0.
        part0(m)
        part1(m)
        part2(m)
        return m
    }

    /**
     * This filler mutates the caller's map in place and returns nothing. It must receive the same
     * map instance that build later returns, or its entries are lost.
     */
    private fun part0(m: HashMap<String, String>) {
        // 레이블·상태
        m.put("현재 속도", "Current speed")
        // The key begins with a comma and a space, so it is a fragment meant to be appended after
        // another phrase. A lookup matches only if the caller passes that leading ", " exactly.
        // The value keeps the same leading punctuation so the joined English reads naturally.
        m.put(", 과속", ", over the limit")
        m.put("위치 접근 허용", "Allow Location")
        m.put("설정 열기", "Open Settings")
        m.put("위치 접근이 필요합니다", "Location access is needed")
        m.put("위치 서비스가 제한되어 있습니다", "Location Services are restricted")
        m.put("위치 접근이 꺼져 있습니다", "Location access is off")
        m.put("정확한 위치가 꺼져 있습니다", "Precise Location is off")
        m.put("설정을 엽니다", "Opens Settings")
        m.put("GPS 약함", "Weak GPS")
        m.put("GPS 찾는 중", "Finding GPS")
        m.put("정확한 위치 꺼짐", "Precise Location off")
        m.put("GPS 수신 양호", "GPS signal is good")
        m.put("GPS 신호가 약합니다", "GPS signal is weak")
        m.put("GPS 신호를 찾는 중입니다", "Searching for a GPS signal")
        // 버튼
        m.put("설정", "Settings")
        m.put("일시정지됨", "Paused")
        // 속도계
        m.put("GPS 없음 · 추정", "No GPS · estimated")
        m.put("GPS 신호가 없어 센서로 추정한 속도입니다", "No GPS signal. This speed is estimated from the motion sensors")
        m.put("시작을 누르면 측정합니다", "Tap Start to measure")
        // 저장 결과 바
        m.put("건강 앱에 저장하는 중…", "Saving to Health…")
        m.put("다시 저장", "Save Again")
        m.put("닫기", "Close")
        m.put("누르면 닫힙니다", "Tap to dismiss")
        // The key starts with a newline character, and so does the value. The text is meant to be
        // appended below a preceding message, and a lookup without the "\n" will not match.
        m.put("\n주행 기록은 지워지지 않았습니다. 다시 저장해 보세요.", "\nYour ride has not been deleted. Try saving again.")
        // 라이브 카드
        m.put("거리", "Dist")
        m.put("시간", "Time")
        m.put("평균", "Avg")
        // In Kotlin source, \$ writes a literal dollar sign so that $@ is not read as a string
        // template. The stored value is therefore "%1$@ %2$@ per hour". The map only stores this
        // pattern and substitutes nothing. Per the trailing note, the first argument is the speed
        // and the second is the unit.
        m.put("시속 %@ %@", "%1\$@ %2\$@ per hour") // speed, unit
        m.put("최고", "Max")
        m.put("경사", "Grade")
        m.put("알 수 없음", "Unknown")
        // 요약 카드
        m.put("상승", "Climb")
        // 포맷
        m.put("%@ 미터", "%@ meters")
        m.put("%@시간", "%@ h")
        m.put("%@분", "%@ min")
        m.put("%@초", "%@ sec")
        // 결과 화면
        m.put("경로", "Route")
        m.put("속도 (%@)", "Speed (%@)")
        m.put("고도 변화 (m)", "Elevation change (m)")
        m.put("위치 기록이 없어 경로와 그래프를 표시할 수 없습니다.", "There is no location data, so the route and charts cannot be shown.")
        m.put("날씨", "Weather")
        m.put("Apple 건강", "Apple Health")
        m.put("주행 결과", "Ride Result")
        m.put("주행 리포트", "Ride Report")
        m.put("리포트 공유", "Share report")
        m.put("이 주행을 저장하지 않고 지울까요?", "Delete this ride without saving?")
        m.put("저장하지 않고 닫기", "Close Without Saving")
        m.put("취소", "Cancel")
        // 통계
        m.put("이동 시간", "Moving time")
        m.put("경과 시간", "Elapsed time")
        m.put("평균 속도", "Avg speed")
        m.put("최고 속도", "Max speed")
        m.put("상승 고도", "Ascent")
        m.put("하강 고도", "Descent")
        m.put("과속 시간", "Time over limit")
        // Same argument order as the speed pattern above: the limit value fills %1$@ and the unit
        // fills %2$@. An example with 25 and km/h yields "limit 25 km/h".
        m.put("기준 %@ %@", "limit %1\$@ %2\$@") // limit, unit
        // 경로 통계
        m.put("출발", "Start")
        m.put("도착", "Finish")
        // 경로 지도
        m.put("주행 경로 지도", "Ride route map")
        // 그래프
        m.put("시간(분)", "Time (min)")
        m.put("속도", "Speed")
        m.put("과속 기준", "Speed limit")
        m.put("분", "min")
        // 차트 접근성
        m.put("시간에 따른 속도 그래프", "Chart of speed over time")
        m.put("고도", "Elevation")
        m.put("시간에 따른 고도 변화 그래프. 가장 낮은 지점을 0으로 표시합니다", "Chart of elevation change over time. The lowest point is shown as 0")
        // 날씨 요약
        m.put("%@풍", "%@ wind")
        // 저장 결과
        m.put("Apple 건강에 저장됨", "Saved to Apple Health")
        m.put("Apple 건강에 저장되지 않음", "Not saved to Apple Health")
        m.put("저장하는 중…", "Saving…")
        // 버튼
        m.put("Apple 건강에 저장", "Save to Apple Health")
        m.put("저장", "Save")
        m.put("계속 달리기", "Keep Riding")
        // 리포트(클립보드)
        m.put("라이딩바이크 주행 리포트", "BelroDex ride report")
        // The four report lines below keep the Korean argument order: the number comes first, then
        // the unit where one is present. The ascent line hard-codes "m" instead of taking a unit
        // argument.
        m.put("거리 %@ %@", "Distance %1\$@ %2\$@")
        m.put("이동 시간 %@", "Moving time %@")
        m.put("평균 %@ %@", "Avg %1\$@ %2\$@")
        m.put("최고 %@ %@", "Max %1\$@ %2\$@")
        m.put("상승 고도 %@ m", "Ascent %@ m")
        // 레이아웃
        m.put("주행 기록", "Ride History")
        // The Korean counting suffix is dropped entirely, so the English value is the bare
        // placeholder. A count of 3 therefore renders as just "3".
        m.put("%@건", "%@")
        m.put("과속 표시", "Overspeed warning")
        m.put("과속", "Overspeed")
        m.put("속도가 기준을 넘으면 숫자 테마는 속도를 빨강으로 표시하고, 계기판 테마는 기준부터 끝까지를 과속 구간으로 표시합니다.", "When your speed goes over the limit, the Digits theme shows the speed in red and the Gauge theme marks everything above the limit as the overspeed zone.")
        m.put("단위", "Units")
        m.put("기온", "Temperature")
        m.put("섭씨 (°C)", "Celsius (°C)")
        m.put("화씨 (°F)", "Fahrenheit (°F)")
        m.put("위는 속도와 거리, 아래는 기온 표시에 적용됩니다. 풍속(m/s)과 상승 고도(m)는 바뀌지 않습니다.", "The first setting applies to speed and distance, the second to temperature. Wind speed (m/s) and ascent (m) do not change.")
        m.put("언어", "Language")
        // Two differently worded keys for the same language setting, here and further down in
        // part2, map to separate English values. A lookup finds whichever one the caller's exact
        // Korean text matches.
        m.put("아이폰 언어 따름", "Same as iPhone")
        m.put("언어를 바꾸면 설정 화면이 닫히고 바로 적용됩니다. 권한 안내 창과 지도 글자는 아이폰 언어를 따릅니다.", "Changing the language closes Settings and applies right away. Permission prompts and map labels follow the iPhone language.")
        m.put("속도 표시", "Speed Display")
        m.put("테마", "Theme")
        m.put("나침판 표시", "Show compass")
        m.put("북쪽을 위로 고정", "Keep north up")
        m.put("지도", "Map")
        m.put("북쪽 고정을 끄면 달리는 방향이 지도 위쪽으로 옵니다. 나침판을 누르는 것과 같은 설정입니다.", "When north up is off, your direction of travel points to the top of the map. This is the same setting as tapping the compass.")
        m.put("시험용", "Testing")
    }

    /**
     * Second filler; it writes into the same map as part0, and its entries are looked up in
     * exactly the same way.
     */
    private fun part1(m: HashMap<String, String>) {
        m.put("로그", "Logs")
        // 건강 앱 목록
        m.put("운동 저장", "Save workouts")
        m.put("자전거 이동 거리", "Cycling distance")
        m.put("운동 경로", "Workout routes")
        // 건강 연동
        m.put("이 기기에서는 Apple 건강을 사용할 수 없습니다.", "Apple Health is not available on this device.")
        m.put("Apple 건강 연동하기", "Connect Apple Health")
        m.put("건강 앱에서 권한 켜기", "Turn On Access in Health")
        m.put("연동 상태 다시 확인", "Check Connection Again")
        m.put("Apple 건강 연동", "Apple Health Connection")
        // Keys containing ‘ and ’ use curly quotation marks. A caller passing straight ASCII
        // quotes will miss the entry, so the characters must match exactly.
        m.put("꺼져 있는 항목은 건강 앱 > 오른쪽 위 프로필 > 앱 > 라이딩바이크에서 켤 수 있습니다. 켠 뒤 ‘연동 상태 다시 확인’을 눌러 주세요. 저장하지 못한 주행은 주행 기록에서 다시 저장할 수 있습니다.", "You can turn on items that are off in the Health app > profile (top right) > Apps > BelroDex. Then tap ‘Check Connection Again’. Rides that were not saved can be saved again from Ride History.")
        m.put("저장하지 못한 주행은 주행 기록에서 다시 Apple 건강에 저장할 수 있습니다.", "Rides that were not saved can be saved to Apple Health again from Ride History.")
        // 권한
        m.put("위치", "Location")
        m.put("동작 및 피트니스 (기압계)", "Motion & Fitness (barometer)")
        m.put("위치 권한 요청", "Request Location Access")
        m.put("설정 앱에서 권한 열기", "Open Permissions in Settings")
        m.put("그 밖의 권한", "Other Permissions")
        m.put("허용됨", "Allowed")
        m.put("꺼져 있음", "Off")
        m.put("제한됨", "Restricted")
        m.put("아직 묻지 않음", "Not asked yet")
        m.put("기압계 없음", "No barometer")
        m.put("첫 주행 때 묻습니다", "Asked on your first ride")
        // 빈 주행 기록
        m.put("아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다.", "No saved rides yet. Finish a ride and tap ‘Save’ to keep it here.")
        // Two placeholders appear in the middle of a long sentence; the English keeps them in the
        // same positions as %1$@ then %2$@. The sentence tells the user the entry can be dismissed
        // by tapping.
        m.put("앱이 꺼져서 끝내지 못한 주행(%@ %@)을 기록으로 되살렸습니다. 누르면 닫힙니다.", "A ride that was cut off when the app closed (%1\$@ %2\$@) has been restored to your history. Tap to dismiss.")
        // 조건 행
        m.put("배터리", "Battery")
        m.put("약 %@퍼센트", "about %@ percent")
        m.put(", 충전 중", ", charging")
        m.put("역풍", "Headwind")
        m.put("순풍", "Tailwind")
        m.put("옆바람", "Crosswind")
        m.put("바람 약함", "Light wind")
        // 조건 해설
        m.put("%@ 초속 %@ 미터", "%1\$@, %2\$@ meters per second") // windName, speed
        // 화면 제목
        m.put("라이딩바이크", "BelroDex")
        m.put("자전거 속도계", "Bike Speedometer")
        // 접근성
        m.put("제작", "Made by")
        m.put("달빛곰 / 별토끼", "Moonbear / Starbunny")
        m.put("라이딩바이크 시작 중. 제작 달빛곰, 별토끼", "BelroDex is starting. Made by Moonbear and Starbunny")
        // 상세 로그
        m.put("상세 로그 기록", "Detailed logging")
        m.put("로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 아이폰에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다. 파일 앱 > 나의 iPhone > 라이딩바이크 > Logs 에서도 볼 수 있습니다.", "Logs contain the coordinates of your route. Files are stored only on this iPhone and leave it only when you export them yourself. You can also find them in the Files app > On My iPhone > BelroDex > Logs.")
        m.put("로그 파일 (%@개)", "Log files (%@)")
        m.put("저장된 로그가 없습니다.", "No saved logs.")
        m.put("지난 로그 모두 지우기", "Delete All Old Logs")
        // 속도 표시 방식
        m.put("숫자", "Digits")
        m.put("계기판", "Gauge")
        m.put("속도 표시 %@", "Speed display: %@")
        m.put("속도 표시 방식", "Speed display style")
        // 주행 버튼
        m.put("GPS 신호 없음", "No GPS signal")
        m.put("시작", "Start")
        // 접근성 안내
        m.put("주행 기록을 시작합니다", "Starts recording the ride")
        m.put("일시정지", "Pause")
        m.put("주행 기록을 잠시 멈춥니다", "Pauses recording")
        m.put("종료", "Stop")
        m.put("주행을 끝냅니다", "Ends the ride")
        m.put("재개", "Resume")
        m.put("주행 기록을 다시 시작합니다", "Resumes recording")
        // 컨트롤
        m.put("현재 위치", "Current location")
        m.put("마지막 위치", "Last location")
        m.put("현재 위치로 이동", "Go to current location")
        // 방향 모드
        m.put("북쪽 위", "North up")
        m.put("진행 방향 위", "Heading up")
        // 나침판
        m.put("나침판", "Compass")
        // The direction argument fills %1$@ and the heading in degrees fills %2$@. The Korean
        // direction suffix is not carried into English, where the value comes out as, for example,
        // "NE, 45 degrees".
        m.put("%@쪽 %@도", "%1\$@, %2\$@ degrees") // direction, heading
        m.put("방향을 알 수 없음", "Direction unknown")
        m.put("누르면 진행 방향이 위로 오게 합니다", "Tap to put your heading at the top")
        m.put("누르면 북쪽을 위로 고정합니다", "Tap to keep north at the top")
        // 날씨 설명
        m.put("맑음", "Clear")
        m.put("대체로 맑음", "Mostly clear")
        m.put("구름 조금", "Partly cloudy")
        m.put("흐림", "Cloudy")
        m.put("안개", "Fog")
        m.put("이슬비", "Drizzle")
        m.put("비", "Rain")
        m.put("눈", "Snow")
        m.put("소나기", "Showers")
        m.put("소낙눈", "Snow showers")
        m.put("뇌우", "Thunderstorm")
        // 방위
        m.put("북", "N")
        m.put("북동", "NE")
        m.put("동", "E")
        m.put("남동", "SE")
        m.put("남", "S")
        m.put("남서", "SW")
        m.put("서", "W")
        m.put("북서", "NW")
        // 저장 결과
        m.put("주행 기록을 저장하지 못했습니다. 저장 공간을 확인한 뒤 다시 눌러 주세요. (%@)", "The ride could not be saved. Check your storage space and tap again. (%@)")
        m.put("저장 중입니다", "Saving in progress")
        m.put("시간 %@", "Time %@")
        m.put("건강 앱에 자전거 타기 운동으로 저장했습니다.", "Saved to Health as a cycling workout.")
        m.put("건강 앱에 운동을 저장했습니다. (GPS 경로는 저장되지 않았습니다)", "The workout was saved to Health. (The GPS route was not saved)")
        m.put("건강 앱에 운동을 저장했지만 ‘자전거 이동 거리’ 권한이 꺼져 있어 거리는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다.", "The workout was saved to Health, but the distance was not saved because ‘Cycling Distance’ access is off. You can turn it on in Settings > Health > Data Access & Devices > BelroDex.")
        m.put("건강 앱에 운동을 저장했지만 권한이 꺼져 있어 거리와 GPS 경로는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다.", "The workout was saved to Health, but the distance and GPS route were not saved because access is off. You can turn it on in Settings > Health > Data Access & Devices > BelroDex.")
        m.put("이동 거리가 없어 건강 앱에 저장하지 않았습니다.", "Nothing was saved to Health because no distance was recorded.")
        m.put("이 기기에서는 건강 앱을 사용할 수 없어 저장하지 않았습니다.", "Nothing was saved because Health is not available on this device.")
        m.put("건강 앱 쓰기 권한이 없어 저장하지 못했습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 허용해 주세요.", "The ride could not be saved because BelroDex is not allowed to write to Health. Allow it in Settings > Health > Data Access & Devices > BelroDex.")
        // Same bracketed trailing placeholder as the storage-failure message, here appended to a
        // failed save to the health app.
        m.put("건강 앱 저장에 실패했습니다. (%@)", "Saving to Health failed. (%@)")
        m.put("사용할 수 없음", "Unavailable")
        m.put("권한을 확인할 수 없습니다", "Could not check permissions")
        m.put("운동을 만들 수 없습니다", "Could not create the workout")
        m.put("속도를 측정하려면 위치 접근을 허용해 주세요.", "Allow location access to measure your speed.")
        m.put("‘정확한 위치’가 꺼져 있어 속도와 거리가 부정확합니다. 설정에서 정확한 위치를 켜 주세요.", "‘Precise Location’ is off, so speed and distance are inaccurate. Turn on Precise Location in Settings.")
    }

    /**
     * Third and last filler. Because it runs after part0 and part1, any key it repeats would
     * replace their values.
     */
    private fun part2(m: HashMap<String, String>) {
        m.put("위치 접근이 거부되어 속도를 측정할 수 없습니다. 설정 > 라이딩바이크 > 위치에서 허용해 주세요.", "Speed cannot be measured because location access was denied. Allow it in Settings > BelroDex > Location.")
        m.put("이 기기에서는 위치 서비스 사용이 제한되어 있어 속도를 측정할 수 없습니다.", "Speed cannot be measured because Location Services are restricted on this device.")
        // "마일 (mph)" is a settings label, while the two entries below are lowercase unit words
        // meant to be used inside spoken or longer text.
        m.put("마일 (mph)", "Miles (mph)")
        m.put("킬로미터", "kilometers")
        m.put("마일", "miles")
        // 데이터 신선도
        m.put("추정", "est.")
        // 잠금 화면 요약
        m.put("앱 확인 필요", "Open app")
        m.put("경과", "Elapsed")
        m.put("앱을 열어 확인", "Open the app to check")
        m.put("라이딩바이크 주행 요약", "BelroDex ride summary")
        // 음성 안내 요약
        m.put("오르막 %@ 퍼센트", "uphill %@ percent")
        m.put("내리막 %@ 퍼센트", "downhill %@ percent")
        // Two separate keys carry the Fahrenheit and Celsius variants. The map does not choose
        // between them; the scale is decided by which Korean key the caller looks up. Both take
        // the weather description first and the temperature second.
        m.put("%@, 기온 화씨 %@도", "%1\$@, %2\$@ degrees Fahrenheit")
        m.put("%@, 기온 섭씨 %@도", "%1\$@, %2\$@ degrees Celsius")
        // 이동 지표
        m.put("최고 고도", "Max elev")
        // 출처
        m.put("날씨 정보", "Weather data")
        m.put("Open-Meteo 제공 (CC BY 4.0 라이선스)", "Provided by Open-Meteo (CC BY 4.0 license)")
        m.put("Apple 지도. 지도 자료의 출처는 지도 아래 ‘법적 정보’에서 볼 수 있습니다.", "Apple Maps. Map data sources are listed under ‘Legal’ at the bottom of the map.")
        m.put("라이선스 안내", "Licenses")
        m.put("라이딩바이크 %@ · 제작 달빛곰 / 별토끼", "BelroDex %@ · Made by Moonbear / Starbunny")
        m.put("안전하게 달리자, 별토끼야!", "Ride safe, Starbunny!")
        // 절전 모드
        m.put("절전 모드", "Power Saver")
        m.put("지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다.", "The map is hidden and the screen is dimmed. Sensors and the Lock Screen summary also update less often.")
        m.put("배터리 아이콘을 누르면 원래대로 돌아갑니다.", "Tap the battery icon to go back to normal.")
        m.put("누르면 절전 모드를 끕니다", "Tap to turn Power Saver off")
        m.put("누르면 절전 모드를 켭니다", "Tap to turn Power Saver on")
        m.put(", 절전 모드 켜짐", ", Power Saver on")
        // 날씨 앱으로 바로 열기 + 표시언어 설정
        m.put("누르면 날씨 앱을 엽니다", "Tap to open the Weather app")
        m.put("기기 언어 따름", "Follow device language")
        m.put("언어를 바꾸면 바로 적용됩니다. 권한 안내 창과 지도 글자는 기기 언어를 따릅니다.", "Language changes apply immediately. Permission prompts and map labels follow the device language.")
        m.put("Google 지도. 지도 자료의 출처는 지도 아래에 표시됩니다.", "Google Maps. Map data attribution is shown at the bottom of the map.")
        // 로그 개인정보 안내 + 주행 삭제
        m.put("로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 기기에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다.", "Logs contain the coordinates of your route. Files are stored only on this device and leave it only when you export them yourself.")
        m.put("이 주행 기록을 지울까요?", "Delete this ride?")
        m.put("지우기", "Delete")
        // 위치 기능 꺼짐 안내
        m.put("기기의 위치 기능이 꺼져 있어 속도를 측정할 수 없습니다. 설정에서 위치를 켜 주세요.", "Speed cannot be measured because Location is turned off on this device. Turn Location on in Settings.")
        // 비 오는 날 감속
        m.put("비 오는 날 %@ 감속", "Slow down %@ in rain")
        // Explanatory text for the rain option. The placeholder again carries the amount by which
        // the speed limit is lowered.
        m.put("비 오는 날 감속을 켜면 비가 올 때 과속 기준을 %@ 낮춥니다. 비가 오는지는 날씨 정보로 판단합니다.", "With rain slowdown on, the speed limit is lowered by %@ while it is raining. Rain is detected from the weather data.")
        // 야간 감속
        m.put("야간 %@ 감속", "Slow down %@ at night")
        m.put("야간", "Night")
        // Same single-placeholder pattern as the rain explanation: the lowered amount is inserted
        // into a sentence that covers the period from sunset to sunrise.
        m.put("야간 감속을 켜면 해가 진 뒤부터 해가 뜰 때까지 과속 기준을 %@ 낮춥니다.", "With night slowdown on, the speed limit is lowered by %@ from sunset to sunrise.")
        m.put("아이들과 자전거를 좋아하는 사람들이 모두 안전하게 타길 기원합니다.", "Wishing every child and everyone who loves cycling a safe ride.")
    }
}
