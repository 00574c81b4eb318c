/*
 * Builds a lookup table for German text, keyed by the exact Korean source strings. The values are
 * German strings that keep the key's placeholders, leading punctuation and line breaks. build()
 * creates a new HashMap and passes it through part0, part1 and part2 in that order, and each part
 * adds its own group of entries. The three parts share only that map and hold no state between
 * calls. Lookups need an exact match, so a key that differs by one space, quote mark or suffix
 * will not be found.
 */
package kr.belrodex.speedometer.i18n

/**
 * Stateless object with a single non-private entry point, build(). Every call returns a newly
 * filled map.
 */
internal object TableGerman {

    /**
     * Returns a new map on each call, so callers that need it more than once should keep the
     * result rather than rebuild it. The declared type is read-only Map, so callers see no put
     * methods, although the object itself is still a HashMap.
     */
    fun build(): Map<String, String> {
        // The three parts insert 100, 100 and 41 entries, 241 in total. 482 is twice that number.
        // Java rounds the requested capacity up to a table of 512, which resizes only after 384
        // entries at the default 0.75 load factor, so all 241 fit without a rehash.
        val m = HashMap<String, String>(482)
        // The order matters only if a key is repeated. Each put replaces the earlier value, so the
        // part called later wins.
        part0(m)
        part1(m)
        part2(m)
        return m
    }

    /**
     * Holds the first 100 entries: live ride status, the ride report and the first settings rows.
     * It writes straight into the caller's map and returns nothing.
     */
    private fun part0(m: HashMap<String, String>) {
        m["현재 속도"] = "Aktuelle Geschwindigkeit"
        // The key starts with a comma and a space, so it is a fragment added to the end of another
        // phrase. The value keeps the same leading ", " so the joined text still reads correctly.
        m[", 과속"] = ", über dem Limit"
        m["위치 접근 허용"] = "Standort erlauben"
        m["설정 열기"] = "Einstellungen öffnen"
        m["위치 접근이 필요합니다"] = "Standortzugriff wird benötigt"
        m["위치 서비스가 제한되어 있습니다"] = "Ortungsdienste sind eingeschränkt"
        m["위치 접근이 꺼져 있습니다"] = "Standortzugriff ist deaktiviert"
        m["정확한 위치가 꺼져 있습니다"] = "Genauer Standort ist deaktiviert"
        m["설정을 엽니다"] = "Öffnet Einstellungen"
        m["GPS 약함"] = "Schwaches GPS"
        m["GPS 찾는 중"] = "Suche nach GPS"
        m["정확한 위치 꺼짐"] = "Genauer Standort aus"
        m["GPS 수신 양호"] = "GPS-Signal ist gut"
        m["GPS 신호가 약합니다"] = "GPS-Signal ist schwach"
        m["GPS 신호를 찾는 중입니다"] = "Suche nach GPS-Signal"
        m["설정"] = "Einstellungen"
        m["일시정지됨"] = "Pausiert"
        m["GPS 없음 · 추정"] = "Kein GPS · geschätzt"
        m["GPS 신호가 없어 센서로 추정한 속도입니다"] = "Kein GPS-Signal. Diese Geschwindigkeit wird über die Bewegungssensoren geschätzt"
        m["시작을 누르면 측정합니다"] = "Tippe auf Start zum Messen"
        m["건강 앱에 저장하는 중…"] = "Wird in Health gespeichert…"
        m["다시 저장"] = "Erneut speichern"
        m["닫기"] = "Schließen"
        m["누르면 닫힙니다"] = "Zum Schließen tippen"
        // The leading \n in both key and value keeps the line break when this sentence is added
        // after an error message. A lookup without the \n finds no entry.
        m["\n주행 기록은 지워지지 않았습니다. 다시 저장해 보세요."] = "\nDeine Fahrt wurde nicht gelöscht. Versuche es erneut zu speichern."
        m["거리"] = "Dist."
        m["시간"] = "Zeit"
        m["평균"] = "Ø"
        // In Kotlin source, \$ is a literal dollar sign, which stops %1 and %2 from being read as
        // string templates, so the stored value is %1$@ %2$@. The numbered placeholders let German
        // reorder the arguments. For example, with arguments "25" and "km", this value gives "25
        // km pro Stunde".
        m["시속 %@ %@"] = "%1\$@ %2\$@ pro Stunde"
        m["최고"] = "Max."
        m["경사"] = "Steigung"
        m["알 수 없음"] = "Unbekannt"
        m["상승"] = "Aufstieg"
        // With a single argument, the value keeps a plain %@. Only keys with two %@ use the
        // numbered form.
        m["%@ 미터"] = "%@ m"
        m["%@시간"] = "%@ Std."
        m["%@분"] = "%@ Min."
        m["%@초"] = "%@ Sek."
        m["경로"] = "Route"
        m["속도 (%@)"] = "Geschw. (%@)"
        m["고도 변화 (m)"] = "Höhenunterschied (m)"
        m["위치 기록이 없어 경로와 그래프를 표시할 수 없습니다."] = "Es liegen keine Standortdaten vor, daher können Route und Diagramme nicht angezeigt werden."
        m["날씨"] = "Wetter"
        m["Apple 건강"] = "Apple Health"
        m["주행 결과"] = "Fahrt-Ergebnis"
        m["주행 리포트"] = "Fahrt-Bericht"
        m["리포트 공유"] = "Bericht teilen"
        m["이 주행을 저장하지 않고 지울까요?"] = "Diese Fahrt ohne Speichern löschen?"
        m["저장하지 않고 닫기"] = "Schließen ohne Speichern"
        m["취소"] = "Abbrechen"
        m["이동 시간"] = "Bewegungszeit"
        m["경과 시간"] = "Verstrichene Zeit"
        m["평균 속도"] = "Ø-Geschwindigkeit"
        m["최고 속도"] = "Max. Geschwindigkeit"
        m["상승 고도"] = "Aufstieg"
        m["하강 고도"] = "Abstieg"
        m["과속 시간"] = "Zeit über Limit"
        // The key's two plain %@ are matched in order by %1 and %2, so the first argument is still
        // the number and the second is the unit.
        m["기준 %@ %@"] = "Limit %1\$@ %2\$@"
        m["출발"] = "Start"
        m["도착"] = "Ziel"
        m["주행 경로 지도"] = "Fahrtroute"
        m["시간(분)"] = "Zeit (min)"
        m["속도"] = "Geschwindigkeit"
        m["과속 기준"] = "Geschwindigkeitslimit"
        m["분"] = "min"
        m["시간에 따른 속도 그래프"] = "Diagramm der Geschwindigkeit über die Zeit"
        m["고도"] = "Höhe"
        m["시간에 따른 고도 변화 그래프. 가장 낮은 지점을 0으로 표시합니다"] = "Diagramm der Höhenänderung über die Zeit. Der tiefste Punkt wird als 0 angezeigt"
        // The %@ here takes a direction label, such as the German short forms in part1, so "N"
        // becomes "N-Wind".
        m["%@풍"] = "%@-Wind"
        m["Apple 건강에 저장됨"] = "In Apple Health gespeichert"
        m["Apple 건강에 저장되지 않음"] = "Nicht in Apple Health gespeichert"
        m["저장하는 중…"] = "Wird gespeichert…"
        m["Apple 건강에 저장"] = "In Apple Health speichern"
        m["저장"] = "Speichern"
        m["계속 달리기"] = "Weiterfahren"
        m["라이딩바이크 주행 리포트"] = "BelroDex Fahrtbericht"
        m["거리 %@ %@"] = "Distanz %1\$@ %2\$@"
        m["이동 시간 %@"] = "Bewegungszeit %@"
        m["평균 %@ %@"] = "Ø %1\$@ %2\$@"
        m["최고 %@ %@"] = "Max. %1\$@ %2\$@"
        m["상승 고도 %@ m"] = "Aufstieg %@ m"
        m["주행 기록"] = "Fahrtverlauf"
        // The Korean counting suffix has no German equivalent, so the value is the bare argument
        // with nothing added.
        m["%@건"] = "%@"
        m["과속 표시"] = "Geschwindigkeitswarnung"
        m["과속"] = "Übergeschwindigkeit"
        // The theme names in the value, Digits and Gauge, are written out in the text. They are
        // not looked up from the theme labels "숫자" and "계기판" defined in part1, which translate to
        // other words.
        m["속도가 기준을 넘으면 숫자 테마는 속도를 빨강으로 표시하고, 계기판 테마는 기준부터 끝까지를 과속 구간으로 표시합니다."] = "Wenn deine Geschwindigkeit das Limit überschreitet, zeigt das Digits-Theme die Geschwindigkeit in Rot an, und das Gauge-Theme markiert alles über dem Limit als Übergeschwindigkeitszone."
        m["단위"] = "Einheiten"
        m["기온"] = "Temperatur"
        m["섭씨 (°C)"] = "Celsius (°C)"
        m["화씨 (°F)"] = "Fahrenheit (°F)"
        m["위는 속도와 거리, 아래는 기온 표시에 적용됩니다. 풍속(m/s)과 상승 고도(m)는 바뀌지 않습니다."] = "Die erste Einstellung gilt für Geschwindigkeit und Distanz, die zweite für die Temperatur. Windgeschwindigkeit (m/s) und Höhenmeter (m) ändern sich nicht."
        m["언어"] = "Sprache"
        m["아이폰 언어 따름"] = "Wie iPhone"
        m["언어를 바꾸면 설정 화면이 닫히고 바로 적용됩니다. 권한 안내 창과 지도 글자는 아이폰 언어를 따릅니다."] = "Das Ändern der Sprache schließt die Einstellungen und wird sofort angewendet. Berechtigungsanfragen und Kartenbeschriftungen folgen der iPhone-Sprache."
        m["속도 표시"] = "Geschwindigkeitsanzeige"
        m["테마"] = "Design"
        m["나침판 표시"] = "Kompass anzeigen"
        m["북쪽을 위로 고정"] = "Norden oben halten"
        m["지도"] = "Karte"
        m["북쪽 고정을 끄면 달리는 방향이 지도 위쪽으로 옵니다. 나침판을 누르는 것과 같은 설정입니다."] = "Wenn „Norden oben“ deaktiviert ist, zeigt deine Fahrtrichtung zum oberen Rand der Karte. Dies entspricht der Einstellung beim Tippen auf den Kompass."
        m["시험용"] = "Testen"
    }

    /**
     * Holds the next 100 entries: health permissions, log settings, control buttons, compass text,
     * weather conditions and save results.
     */
    private fun part1(m: HashMap<String, String>) {
        m["로그"] = "Logs"
        m["운동 저장"] = "Trainings speichern"
        m["자전거 이동 거리"] = "Radfahr-Distanz"
        m["운동 경로"] = "Trainingsrouten"
        m["이 기기에서는 Apple 건강을 사용할 수 없습니다."] = "Apple Health ist auf diesem Gerät nicht verfügbar."
        m["Apple 건강 연동하기"] = "Apple Health verbinden"
        m["건강 앱에서 권한 켜기"] = "Zugriff in Health aktivieren"
        m["연동 상태 다시 확인"] = "Verbindung erneut prüfen"
        m["Apple 건강 연동"] = "Apple Health Verbindung"
        // The curly quotes ‘ ’ in this key are part of the match. A caller that passes straight
        // quotes finds no entry.
        m["꺼져 있는 항목은 건강 앱 > 오른쪽 위 프로필 > 앱 > 라이딩바이크에서 켤 수 있습니다. 켠 뒤 ‘연동 상태 다시 확인’을 눌러 주세요. 저장하지 못한 주행은 주행 기록에서 다시 저장할 수 있습니다."] = "Du kannst die Funktionen in der Health App > Profil (oben rechts) > Apps > BelroDex aktivieren. Tippe anschließend auf ‚Verbindung erneut prüfen‘. Nicht gespeicherte Fahrten können aus dem Fahrverlauf erneut gespeichert werden."
        m["저장하지 못한 주행은 주행 기록에서 다시 Apple 건강에 저장할 수 있습니다."] = "Nicht gespeicherte Fahrten können aus dem Fahrverlauf erneut in Apple Health gespeichert werden."
        m["위치"] = "Standort"
        m["동작 및 피트니스 (기압계)"] = "Bewegung & Fitness (Barometer)"
        m["위치 권한 요청"] = "Standortzugriff anfordern"
        m["설정 앱에서 권한 열기"] = "Berechtigungen in den Einstellungen öffnen"
        m["그 밖의 권한"] = "Weitere Berechtigungen"
        m["허용됨"] = "Erlaubt"
        m["꺼져 있음"] = "Aus"
        m["제한됨"] = "Eingeschränkt"
        m["아직 묻지 않음"] = "Noch nicht angefragt"
        m["기압계 없음"] = "Kein Barometer"
        m["첫 주행 때 묻습니다"] = "Wird bei der ersten Fahrt abgefragt"
        m["아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다."] = "Noch keine Fahrten gespeichert. Beende eine Fahrt und tippe auf ‚Speichern‘, um sie hier zu sehen."
        // The two arguments stay in their original order, %1 then %2, inside the parentheses. A
        // caller that passes them in the other order gets them swapped in the German text too.
        m["앱이 꺼져서 끝내지 못한 주행(%@ %@)을 기록으로 되살렸습니다. 누르면 닫힙니다."] = "Eine Fahrt, die beim Schließen der App unterbrochen wurde (%1\$@ %2\$@), wurde in deinem Verlauf wiederhergestellt. Zum Schließen tippen."
        m["배터리"] = "Batterie"
        m["약 %@퍼센트"] = "etwa %@ Prozent"
        m[", 충전 중"] = ", wird geladen"
        m["역풍"] = "Gegenwind"
        m["순풍"] = "Rückenwind"
        m["옆바람"] = "Seitenwind"
        m["바람 약함"] = "Leichter Wind"
        // The Korean key has no comma after the first argument, but the German value adds one. So
        // arguments "Gegenwind" and "3" give "Gegenwind, 3 Meter pro Sekunde".
        m["%@ 초속 %@ 미터"] = "%1\$@, %2\$@ Meter pro Sekunde"
        m["라이딩바이크"] = "BelroDex"
        m["자전거 속도계"] = "Fahrrad-Tacho"
        m["제작"] = "Erstellt von"
        m["페달곰 / 바퀴별"] = "PedalBear / WheelStar"
        m["라이딩바이크 시작 중. 제작 페달곰, 바퀴별"] = "BelroDex startet. Erstellt von PedalBear und WheelStar"
        m["상세 로그 기록"] = "Detaillierte Protokollierung"
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 아이폰에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다. 파일 앱 > 나의 iPhone > 라이딩바이크 > Logs 에서도 볼 수 있습니다."] = "Logs enthalten die Koordinaten deiner Route. Dateien werden nur auf diesem iPhone gespeichert und verlassen es erst, wenn du sie selbst exportierst. Du findest sie auch in der Dateien-App > Auf meinem iPhone > BelroDex > Logs."
        m["로그 파일 (%@개)"] = "Log-Dateien (%@)"
        m["저장된 로그가 없습니다."] = "Keine Logs gespeichert."
        m["지난 로그 모두 지우기"] = "Alle alten Logs löschen"
        m["숫자"] = "Ziffern"
        m["계기판"] = "Tacho"
        m["속도 표시 %@"] = "Geschwindigkeitsanzeige: %@"
        m["속도 표시 방식"] = "Stil der Geschwindigkeitsanzeige"
        m["GPS 신호 없음"] = "Kein GPS-Signal"
        m["시작"] = "Start"
        m["주행 기록을 시작합니다"] = "Aufzeichnung der Fahrt starten"
        m["일시정지"] = "Pause"
        m["주행 기록을 잠시 멈춥니다"] = "Aufzeichnung pausieren"
        m["종료"] = "Stopp"
        m["주행을 끝냅니다"] = "Fahrt beenden"
        m["재개"] = "Fortsetzen"
        m["주행 기록을 다시 시작합니다"] = "Aufzeichnung fortsetzen"
        m["현재 위치"] = "Aktueller Standort"
        m["마지막 위치"] = "Letzter Standort"
        m["현재 위치로 이동"] = "Zum aktuellen Standort"
        m["북쪽 위"] = "Norden oben"
        m["진행 방향 위"] = "Kurs oben"
        m["나침판"] = "Kompass"
        // The key puts a direction word before 쪽, but the German value drops that suffix. So a
        // direction "N" and 45 give "N, 45 Grad".
        m["%@쪽 %@도"] = "%1\$@, %2\$@ Grad"
        m["방향을 알 수 없음"] = "Richtung unbekannt"
        m["누르면 진행 방향이 위로 오게 합니다"] = "Tippen, um die Fahrtrichtung oben anzuzeigen"
        m["누르면 북쪽을 위로 고정합니다"] = "Tippen, um Norden oben anzuzeigen"
        // Eleven weather condition labels follow. Each is a one-word key with no placeholder.
        m["맑음"] = "Klar"
        m["대체로 맑음"] = "Meist klar"
        m["구름 조금"] = "Teils bewölkt"
        m["흐림"] = "Bewölkt"
        m["안개"] = "Nebel"
        m["이슬비"] = "Nieselregen"
        m["비"] = "Regen"
        m["눈"] = "Schnee"
        m["소나기"] = "Schauer"
        m["소낙눈"] = "Schneeschauer"
        m["뇌우"] = "Gewitter"
        // Eight compass points, using German letters: O for east and NO, SO for the north-east and
        // south-east points. Each key is one or two Korean syllables, so short keys like "남" and
        // "동" must be looked up exactly.
        m["북"] = "N"
        m["북동"] = "NO"
        m["동"] = "O"
        m["남동"] = "SO"
        m["남"] = "S"
        m["남서"] = "SW"
        m["서"] = "W"
        m["북서"] = "NW"
        // The trailing (%@) is kept in the value so that whatever text the caller passes still
        // appears at the end of the German sentence.
        m["주행 기록을 저장하지 못했습니다. 저장 공간을 확인한 뒤 다시 눌러 주세요. (%@)"] = "Die Fahrt konnte nicht gespeichert werden. Prüfe deinen Speicherplatz und tippe erneut. (%@)"
        m["저장 중입니다"] = "Speichern läuft"
        m["시간 %@"] = "Zeit %@"
        m["건강 앱에 자전거 타기 운동으로 저장했습니다."] = "Als Radtraining in Health gespeichert."
        m["건강 앱에 운동을 저장했습니다. (GPS 경로는 저장되지 않았습니다)"] = "Das Training wurde in Health gespeichert. (Die GPS-Route wurde nicht gespeichert)"
        m["건강 앱에 운동을 저장했지만 ‘자전거 이동 거리’ 권한이 꺼져 있어 거리는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "Das Training wurde in Health gespeichert, aber die Distanz wurde nicht gespeichert, da der Zugriff auf ‚Radfahr-Distanz‘ deaktiviert ist. Du kannst ihn unter Einstellungen > Health > Datenzugriff & Geräte > BelroDex aktivieren."
        m["건강 앱에 운동을 저장했지만 권한이 꺼져 있어 거리와 GPS 경로는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "Das Training wurde in Health gespeichert, aber Distanz und GPS-Route wurden nicht gespeichert, da der Zugriff deaktiviert ist. Du kannst ihn unter Einstellungen > Health > Datenzugriff & Geräte > BelroDex aktivieren."
        m["이동 거리가 없어 건강 앱에 저장하지 않았습니다."] = "Es wurde nichts in Health gespeichert, da keine Distanz aufgezeichnet wurde."
        m["이 기기에서는 건강 앱을 사용할 수 없어 저장하지 않았습니다."] = "Es wurde nichts gespeichert, da Health auf diesem Gerät nicht verfügbar ist."
        m["건강 앱 쓰기 권한이 없어 저장하지 못했습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 허용해 주세요."] = "Die Fahrt konnte nicht gespeichert werden, da BelroDex keine Berechtigung zum Schreiben in Health hat. Erlaube dies unter Einstellungen > Health > Datenzugriff & Geräte > BelroDex."
        m["건강 앱 저장에 실패했습니다. (%@)"] = "Speichern in Health fehlgeschlagen. (%@)"
        m["사용할 수 없음"] = "Nicht verfügbar"
        m["권한을 확인할 수 없습니다"] = "Berechtigungen konnten nicht geprüft werden"
        m["운동을 만들 수 없습니다"] = "Training konnte nicht erstellt werden"
        m["속도를 측정하려면 위치 접근을 허용해 주세요."] = "Erlaube den Standortzugriff, um deine Geschwindigkeit zu messen."
        m["‘정확한 위치’가 꺼져 있어 속도와 거리가 부정확합니다. 설정에서 정확한 위치를 켜 주세요."] = "‚Genauer Standort‘ ist deaktiviert, daher sind Geschwindigkeit und Distanz ungenau. Aktiviere den Genauen Standort in den Einstellungen."
    }

    /**
     * Holds the last 41 entries: remaining permission messages, unit names, grade and temperature
     * phrases, power saving, licences, and the rain and night speed-limit options.
     */
    private fun part2(m: HashMap<String, String>) {
        m["위치 접근이 거부되어 속도를 측정할 수 없습니다. 설정 > 라이딩바이크 > 위치에서 허용해 주세요."] = "Die Geschwindigkeit kann nicht gemessen werden, da der Zugriff auf den Standort verweigert wurde. Erlaube ihn unter Einstellungen > BelroDex > Standort."
        m["이 기기에서는 위치 서비스 사용이 제한되어 있어 속도를 측정할 수 없습니다."] = "Die Geschwindigkeit kann nicht gemessen werden, da die Ortungsdienste auf diesem Gerät eingeschränkt sind."
        // "마일 (mph)" and "마일" are separate keys with separate values. Each wording a caller uses
        // needs its own entry.
        m["마일 (mph)"] = "Meilen (mph)"
        m["킬로미터"] = "Kilometer"
        m["마일"] = "Meilen"
        m["추정"] = "gesch."
        m["앱 확인 필요"] = "App öffnen"
        m["경과"] = "Dauer"
        m["앱을 열어 확인"] = "App öffnen zum Prüfen"
        m["라이딩바이크 주행 요약"] = "BelroDex Fahrtzusammenfassung"
        // The German value moves the number ahead of "Prozent bergauf", as in "5 Prozent bergauf".
        // The single argument lets this reorder happen without numbered placeholders.
        m["오르막 %@ 퍼센트"] = "%@ Prozent bergauf"
        m["내리막 %@ 퍼센트"] = "%@ Prozent bergab"
        // The Fahrenheit and Celsius forms are separate keys. The first argument is the text that
        // comes before the temperature, and the second is the number of degrees.
        m["%@, 기온 화씨 %@도"] = "%1\$@, %2\$@ Grad Fahrenheit"
        m["%@, 기온 섭씨 %@도"] = "%1\$@, %2\$@ Grad Celsius"
        m["최고 고도"] = "Max. Höhe"
        m["날씨 정보"] = "Wetterdaten"
        m["Open-Meteo 제공 (CC BY 4.0 라이선스)"] = "Bereitgestellt von Open-Meteo (CC BY 4.0 Lizenz)"
        m["Apple 지도. 지도 자료의 출처는 지도 아래 ‘법적 정보’에서 볼 수 있습니다."] = "Apple Maps. Kartenquellen sind unter ‚Rechtliches‘ am unteren Rand der Karte aufgeführt."
        m["라이선스 안내"] = "Lizenzen"
        m["라이딩바이크 %@ · 제작 페달곰 / 바퀴별"] = "BelroDex %@ · Erstellt von PedalBear / WheelStar"
        m["안전하게 달리자, 바퀴별아!"] = "Fahr sicher, WheelStar!"
        m["절전 모드"] = "Sparmodus"
        m["지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다."] = "Die Karte ist ausgeblendet und der Bildschirm abgedunkelt. Sensoren und die Übersicht auf dem Sperrbildschirm werden ebenfalls seltener aktualisiert."
        m["배터리 아이콘을 누르면 원래대로 돌아갑니다."] = "Tippe auf das Batteriesymbol, um zum normalen Modus zurückzukehren."
        m["누르면 절전 모드를 끕니다"] = "Tippen, um den Sparmodus auszuschalten"
        m["누르면 절전 모드를 켭니다"] = "Tippen, um den Sparmodus einzuschalten"
        m[", 절전 모드 켜짐"] = ", Sparmodus an"
        m["누르면 날씨 앱을 엽니다"] = "Tippen, um die Wetter-App zu öffnen"
        // The key for "device language" sits next to the part0 key for "iPhone language". Both
        // resolve, so either wording works as a lookup key.
        m["기기 언어 따름"] = "Gerätesprache verwenden"
        // This is a separate, shorter key from the part0 sentence about closing the settings
        // screen. Each needs its own entry.
        m["언어를 바꾸면 바로 적용됩니다. 권한 안내 창과 지도 글자는 기기 언어를 따릅니다."] = "Eine Sprachänderung gilt sofort. Berechtigungsdialoge und Kartenbeschriftungen folgen der Gerätesprache."
        m["Google 지도. 지도 자료의 출처는 지도 아래에 표시됩니다."] = "Google Maps. Die Quellenangabe der Kartendaten steht am unteren Kartenrand."
        // This is the shorter log notice without the file path sentence. It uses "Protokolle",
        // while the longer part1 variant says "Logs", so the two German texts differ in wording.
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 기기에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다."] = "Protokolle enthalten die Koordinaten deiner Strecke. Die Dateien werden nur auf diesem Gerät gespeichert und verlassen es nur, wenn du sie selbst exportierst."
        m["이 주행 기록을 지울까요?"] = "Diese Fahrt löschen?"
        m["지우기"] = "Löschen"
        m["기기의 위치 기능이 꺼져 있어 속도를 측정할 수 없습니다. 설정에서 위치를 켜 주세요."] = "Die Geschwindigkeit kann nicht gemessen werden, da der Standort auf diesem Gerät deaktiviert ist. Aktiviere ihn in den Einstellungen."
        // The %@ carries the amount the limit is lowered by, already formatted by the caller. The
        // same applies to the night and rain explanation lines that follow.
        m["비 오는 날 %@ 감속"] = "Bei Regen %@ langsamer"
        m["비 오는 날 감속을 켜면 비가 올 때 과속 기준을 %@ 낮춥니다. 비가 오는지는 날씨 정보로 판단합니다."] = "Ist die Option aktiv, wird das Geschwindigkeitslimit bei Regen um %@ gesenkt. Regen wird anhand der Wetterdaten erkannt."
        m["야간 %@ 감속"] = "Nachts %@ langsamer"
        m["야간"] = "Nacht"
        m["야간 감속을 켜면 해가 진 뒤부터 해가 뜰 때까지 과속 기준을 %@ 낮춥니다."] = "Ist die Option aktiv, wird das Geschwindigkeitslimit von Sonnenuntergang bis Sonnenaufgang um %@ gesenkt."
        m["아이들과 자전거를 좋아하는 사람들이 모두 안전하게 타길 기원합니다."] = "Wir wünschen allen Kindern und allen, die gern Rad fahren, eine sichere Fahrt."
    }
}
