/*
 * Supplies the Spanish side of a lookup from source strings to display strings. A call to build
 * creates one HashMap and passes it through part0, part1 and part2 in that order, then returns it.
 * The three parts only put entries and never read the map back, so the map is the only state they
 * share. Keys and values are plain literals, and any %@ placeholders in them are left untouched
 * for whatever later formats the looked-up text.
 */
package kr.belrodex.speedometer.i18n

// Spanish strings, keyed by the Korean source text.
internal object TableSpanish {

    /**
     * Nothing is cached in the object, so every call builds and fills a new map with 241 puts; a
     * caller that looks strings up often should keep the result. Lookups match keys exactly, so
     * spaces, punctuation and leading newlines in a key all count.
     */
    fun build(): Map<String, String> {
        // The capacity of 482 is twice the 241 entries put below. HashMap rounds it up to 512
        // buckets, and with the default load factor of 0.75 the resize threshold is 384, so the
        // map never rehashes while it is being filled.
        val m = HashMap<String, String>(482)
        // All three parts write into the same map in sequence. If a key were ever put twice, the
        // later put would replace the earlier value without warning, so moving an entry between
        // parts could change which translation wins.
        part0(m)
        part1(m)
        part2(m)
        // The map is returned through the read-only Map type, so callers get lookups but no put
        // through this signature.
        return m
    }

    /**
     * Puts the first 100 entries: speed and GPS status, location prompts, ride summary labels and
     * charts, saving to the health app, and most of the settings screen.
     */
    private fun part0(m: HashMap<String, String>) {
        m["현재 속도"] = "Velocidad actual"
        // The key begins with a comma and a space, and the value keeps the same leading ", ". Text
        // built by appending this fragment to another string therefore keeps its separator in both
        // languages.
        m[", 과속"] = ", exceso de velocidad"
        m["위치 접근 허용"] = "Permitir ubicación"
        m["설정 열기"] = "Abrir Ajustes"
        m["위치 접근이 필요합니다"] = "Se necesita acceso a la ubicación"
        m["위치 서비스가 제한되어 있습니다"] = "La localización está restringida"
        m["위치 접근이 꺼져 있습니다"] = "El acceso a la ubicación está desactivado"
        m["정확한 위치가 꺼져 있습니다"] = "La ubicación exacta está desactivada"
        m["설정을 엽니다"] = "Abre Ajustes"
        m["GPS 약함"] = "GPS débil"
        m["GPS 찾는 중"] = "Buscando GPS"
        m["정확한 위치 꺼짐"] = "Ubicación exacta desactivada"
        m["GPS 수신 양호"] = "Buena señal GPS"
        m["GPS 신호가 약합니다"] = "La señal GPS es débil"
        m["GPS 신호를 찾는 중입니다"] = "Buscando señal GPS"
        m["설정"] = "Ajustes"
        m["일시정지됨"] = "En pausa"
        m["GPS 없음 · 추정"] = "Sin GPS · estimada"
        m["GPS 신호가 없어 센서로 추정한 속도입니다"] = "Sin señal GPS. La velocidad se estima con los sensores"
        m["시작을 누르면 측정합니다"] = "Pulsa Iniciar para medir"
        m["건강 앱에 저장하는 중…"] = "Guardando en Salud…"
        m["다시 저장"] = "Guardar de nuevo"
        m["닫기"] = "Cerrar"
        m["누르면 닫힙니다"] = "Pulsa para cerrar"
        // The key starts with a newline, so a lookup only hits if the caller's string starts with
        // that same newline. The value starts with one too, which keeps the line break when the
        // text is translated.
        m["\n주행 기록은 지워지지 않았습니다. 다시 저장해 보세요."] = "\nEl recorrido no se ha borrado. Intenta guardarlo de nuevo."
        m["거리"] = "Dist."
        m["시간"] = "Tiempo"
        m["평균"] = "Media"
        // The ${'$'} template puts a literal dollar sign into the string, so the stored value is
        // "%1$@ %2$@ por hora". Each %N$@ names its argument by position, so the Spanish wording
        // can place the arguments anywhere. For example, the arguments "25" and "km" format to "25
        // km por hora".
        m["시속 %@ %@"] = "%1${'$'}@ %2${'$'}@ por hora"
        m["최고"] = "Máx."
        m["경사"] = "Pend."
        m["알 수 없음"] = "Desconocido"
        m["상승"] = "Subida"
        m["%@ 미터"] = "%@ metros"
        m["%@시간"] = "%@ h"
        m["%@분"] = "%@ min"
        m["%@초"] = "%@ s"
        m["경로"] = "Ruta"
        m["속도 (%@)"] = "Velocidad (%@)"
        m["고도 변화 (m)"] = "Cambio de altitud (m)"
        m["위치 기록이 없어 경로와 그래프를 표시할 수 없습니다."] = "No hay datos de ubicación, así que no se pueden mostrar la ruta ni los gráficos."
        // This key and two others map to the same value "Tiempo". Inverting the map to recover a
        // key from a value would therefore lose entries.
        m["날씨"] = "Tiempo"
        m["Apple 건강"] = "Salud de Apple"
        m["주행 결과"] = "Resultado"
        m["주행 리포트"] = "Informe del recorrido"
        m["리포트 공유"] = "Compartir informe"
        m["이 주행을 저장하지 않고 지울까요?"] = "¿Borrar este recorrido sin guardarlo?"
        m["저장하지 않고 닫기"] = "Cerrar sin guardar"
        m["취소"] = "Cancelar"
        m["이동 시간"] = "Tiempo en movimiento"
        m["경과 시간"] = "Tiempo total"
        m["평균 속도"] = "Velocidad media"
        m["최고 속도"] = "Velocidad máxima"
        m["상승 고도"] = "Ascenso"
        m["하강 고도"] = "Descenso"
        m["과속 시간"] = "Tiempo en exceso"
        m["기준 %@ %@"] = "límite %1${'$'}@ %2${'$'}@"
        m["출발"] = "Salida"
        m["도착"] = "Llegada"
        m["주행 경로 지도"] = "Mapa de la ruta"
        m["시간(분)"] = "Tiempo (min)"
        m["속도"] = "Velocidad"
        m["과속 기준"] = "Límite de velocidad"
        m["분"] = "min"
        m["시간에 따른 속도 그래프"] = "Gráfico de velocidad a lo largo del tiempo"
        m["고도"] = "Altitud"
        m["시간에 따른 고도 변화 그래프. 가장 낮은 지점을 0으로 표시합니다"] = "Gráfico del cambio de altitud a lo largo del tiempo. El punto más bajo se muestra como 0"
        // The key has one unnumbered placeholder and the value moves it to the end. An unnumbered
        // %@ takes the next argument in order, so a single placeholder needs no index.
        m["%@풍"] = "viento del %@"
        m["Apple 건강에 저장됨"] = "Guardado en Salud de Apple"
        m["Apple 건강에 저장되지 않음"] = "No guardado en Salud de Apple"
        m["저장하는 중…"] = "Guardando…"
        m["Apple 건강에 저장"] = "Guardar en Salud de Apple"
        m["저장"] = "Guardar"
        m["계속 달리기"] = "Seguir pedaleando"
        m["라이딩바이크 주행 리포트"] = "Informe de recorrido de BelroDex"
        m["거리 %@ %@"] = "Distancia %1${'$'}@ %2${'$'}@"
        m["이동 시간 %@"] = "Tiempo en movimiento %@"
        m["평균 %@ %@"] = "Media %1${'$'}@ %2${'$'}@"
        m["최고 %@ %@"] = "Máx. %1${'$'}@ %2${'$'}@"
        m["상승 고도 %@ m"] = "Ascenso %@ m"
        m["주행 기록"] = "Historial de recorridos"
        // The value keeps only the placeholder and drops the rest of the key, so the formatted
        // result is the bare argument. For example, "3" stays "3".
        m["%@건"] = "%@"
        m["과속 표시"] = "Aviso de exceso de velocidad"
        m["과속"] = "Exceso de velocidad"
        m["속도가 기준을 넘으면 숫자 테마는 속도를 빨강으로 표시하고, 계기판 테마는 기준부터 끝까지를 과속 구간으로 표시합니다."] = "Cuando superas el límite, el tema Dígitos muestra la velocidad en rojo y el tema Indicador marca como zona de exceso todo lo que queda por encima del límite."
        m["단위"] = "Unidades"
        m["기온"] = "Temperatura"
        m["섭씨 (°C)"] = "Celsius (°C)"
        m["화씨 (°F)"] = "Fahrenheit (°F)"
        m["위는 속도와 거리, 아래는 기온 표시에 적용됩니다. 풍속(m/s)과 상승 고도(m)는 바뀌지 않습니다."] = "El primer ajuste se aplica a la velocidad y la distancia, y el segundo a la temperatura. La velocidad del viento (m/s) y el ascenso (m) no cambian."
        m["언어"] = "Idioma"
        m["아이폰 언어 따름"] = "Igual que el iPhone"
        m["언어를 바꾸면 설정 화면이 닫히고 바로 적용됩니다. 권한 안내 창과 지도 글자는 아이폰 언어를 따릅니다."] = "Al cambiar el idioma, Ajustes se cierra y el cambio se aplica al instante. Los avisos de permisos y los textos del mapa usan el idioma del iPhone."
        m["속도 표시"] = "Visualización de velocidad"
        m["테마"] = "Tema"
        m["나침판 표시"] = "Mostrar brújula"
        m["북쪽을 위로 고정"] = "Mantener el norte arriba"
        m["지도"] = "Mapa"
        m["북쪽 고정을 끄면 달리는 방향이 지도 위쪽으로 옵니다. 나침판을 누르는 것과 같은 설정입니다."] = "Si lo desactivas, tu dirección de marcha queda arriba en el mapa. Es el mismo ajuste que al pulsar la brújula."
        m["시험용"] = "Pruebas"
    }

    /**
     * Puts the next 100 entries: permission and health-app connection states, ride history,
     * battery, wind, the compass, weather conditions, compass points, and messages about how
     * saving turned out.
     */
    private fun part1(m: HashMap<String, String>) {
        m["로그"] = "Registros"
        m["운동 저장"] = "Guardar entrenos"
        m["자전거 이동 거리"] = "Distancia en bicicleta"
        m["운동 경로"] = "Rutas de entreno"
        m["이 기기에서는 Apple 건강을 사용할 수 없습니다."] = "Salud de Apple no está disponible en este dispositivo."
        m["Apple 건강 연동하기"] = "Conectar con Salud de Apple"
        m["건강 앱에서 권한 켜기"] = "Activar permisos en Salud"
        m["연동 상태 다시 확인"] = "Comprobar conexión de nuevo"
        m["Apple 건강 연동"] = "Conexión con Salud de Apple"
        m["꺼져 있는 항목은 건강 앱 > 오른쪽 위 프로필 > 앱 > 라이딩바이크에서 켤 수 있습니다. 켠 뒤 ‘연동 상태 다시 확인’을 눌러 주세요. 저장하지 못한 주행은 주행 기록에서 다시 저장할 수 있습니다."] = "Puedes activar los elementos desactivados en la app Salud > perfil (arriba a la derecha) > Apps > BelroDex. Después pulsa ‘Comprobar conexión de nuevo’. Los recorridos no guardados se pueden volver a guardar desde el historial."
        m["저장하지 못한 주행은 주행 기록에서 다시 Apple 건강에 저장할 수 있습니다."] = "Los recorridos no guardados se pueden volver a guardar en Salud de Apple desde el historial."
        m["위치"] = "Ubicación"
        m["동작 및 피트니스 (기압계)"] = "Actividad física y movimiento (barómetro)"
        m["위치 권한 요청"] = "Solicitar acceso a la ubicación"
        m["설정 앱에서 권한 열기"] = "Abrir permisos en Ajustes"
        m["그 밖의 권한"] = "Otros permisos"
        m["허용됨"] = "Permitido"
        m["꺼져 있음"] = "Desactivado"
        m["제한됨"] = "Restringido"
        m["아직 묻지 않음"] = "Aún no solicitado"
        m["기압계 없음"] = "Sin barómetro"
        m["첫 주행 때 묻습니다"] = "Se pedirá en el primer recorrido"
        m["아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다."] = "Aún no hay recorridos guardados. Termina un recorrido y pulsa ‘Guardar’ para que aparezca aquí."
        // There are two positional placeholders, so the first argument still lands before the
        // second even if a future edit reorders the sentence around them.
        m["앱이 꺼져서 끝내지 못한 주행(%@ %@)을 기록으로 되살렸습니다. 누르면 닫힙니다."] = "Se ha recuperado en el historial un recorrido interrumpido al cerrarse la app (%1${'$'}@ %2${'$'}@). Pulsa para cerrar."
        m["배터리"] = "Batería"
        m["약 %@퍼센트"] = "alrededor del %@ por ciento"
        m[", 충전 중"] = ", cargando"
        m["역풍"] = "Viento en contra"
        m["순풍"] = "Viento a favor"
        m["옆바람"] = "Viento lateral"
        m["바람 약함"] = "Poco viento"
        // The Spanish value places a comma between the two arguments. For example, "Viento en
        // contra" and "3" give "Viento en contra, 3 metros por segundo".
        m["%@ 초속 %@ 미터"] = "%1${'$'}@, %2${'$'}@ metros por segundo"
        m["라이딩바이크"] = "BelroDex"
        m["자전거 속도계"] = "Velocímetro para bicicleta"
        m["제작"] = "Creado por"
        m["홍길동 / 김철수"] = "Hong Gildong / Kim Cheolsu"
        m["라이딩바이크 시작 중. 제작 홍길동, 김철수"] = "Iniciando BelroDex. Creado por Hong Gildong y Kim Cheolsu"
        m["상세 로그 기록"] = "Registro detallado"
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 아이폰에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다. 파일 앱 > 나의 iPhone > 라이딩바이크 > Logs 에서도 볼 수 있습니다."] = "Los registros contienen las coordenadas de tu ruta. Los archivos se guardan solo en este iPhone y solo salen de él cuando los exportas tú. También están en la app Archivos > En mi iPhone > BelroDex > Logs."
        m["로그 파일 (%@개)"] = "Archivos de registro (%@)"
        m["저장된 로그가 없습니다."] = "No hay registros guardados."
        m["지난 로그 모두 지우기"] = "Borrar todos los registros antiguos"
        m["숫자"] = "Dígitos"
        m["계기판"] = "Indicador"
        m["속도 표시 %@"] = "Visualización de velocidad: %@"
        m["속도 표시 방식"] = "Estilo de visualización de velocidad"
        m["GPS 신호 없음"] = "Sin señal GPS"
        m["시작"] = "Iniciar"
        m["주행 기록을 시작합니다"] = "Empieza a registrar el recorrido"
        m["일시정지"] = "Pausa"
        m["주행 기록을 잠시 멈춥니다"] = "Pausa el registro"
        m["종료"] = "Terminar"
        m["주행을 끝냅니다"] = "Termina el recorrido"
        m["재개"] = "Reanudar"
        m["주행 기록을 다시 시작합니다"] = "Reanuda el registro"
        m["현재 위치"] = "Ubicación actual"
        m["마지막 위치"] = "Última ubicación"
        m["현재 위치로 이동"] = "Ir a la ubicación actual"
        m["북쪽 위"] = "Norte arriba"
        m["진행 방향 위"] = "Rumbo arriba"
        m["나침판"] = "Brújula"
        // The value drops the text that follows the first placeholder in the key and adds a comma.
        // For example, the arguments "NE" and "45" give "NE, 45 grados".
        m["%@쪽 %@도"] = "%1${'$'}@, %2${'$'}@ grados"
        m["방향을 알 수 없음"] = "Dirección desconocida"
        m["누르면 진행 방향이 위로 오게 합니다"] = "Pulsa para poner tu rumbo arriba"
        m["누르면 북쪽을 위로 고정합니다"] = "Pulsa para mantener el norte arriba"
        m["맑음"] = "Despejado"
        m["대체로 맑음"] = "Mayormente despejado"
        m["구름 조금"] = "Parcialmente nublado"
        m["흐림"] = "Nublado"
        m["안개"] = "Niebla"
        m["이슬비"] = "Llovizna"
        m["비"] = "Lluvia"
        m["눈"] = "Nieve"
        m["소나기"] = "Chubascos"
        m["소낙눈"] = "Chubascos de nieve"
        m["뇌우"] = "Tormenta"
        // These eight compass-point entries map to one- or two-letter Spanish abbreviations. The
        // western points use O rather than W, so "SO", "O" and "NO" appear where an English table
        // would have SW, W and NW.
        m["북"] = "N"
        m["북동"] = "NE"
        m["동"] = "E"
        m["남동"] = "SE"
        m["남"] = "S"
        m["남서"] = "SO"
        m["서"] = "O"
        m["북서"] = "NO"
        // The single %@ inside the parentheses takes one argument, which is inserted as it is. The
        // text before it only asks the user to check free space and press again.
        m["주행 기록을 저장하지 못했습니다. 저장 공간을 확인한 뒤 다시 눌러 주세요. (%@)"] = "No se pudo guardar el recorrido. Comprueba el espacio disponible y vuelve a pulsar. (%@)"
        m["저장 중입니다"] = "Guardando"
        m["시간 %@"] = "Tiempo %@"
        m["건강 앱에 자전거 타기 운동으로 저장했습니다."] = "Guardado en Salud como entreno de ciclismo."
        m["건강 앱에 운동을 저장했습니다. (GPS 경로는 저장되지 않았습니다)"] = "El entreno se guardó en Salud. (La ruta GPS no se guardó)"
        m["건강 앱에 운동을 저장했지만 ‘자전거 이동 거리’ 권한이 꺼져 있어 거리는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "El entreno se guardó en Salud, pero la distancia no se guardó porque el permiso ‘Distancia en bicicleta’ está desactivado. Puedes activarlo en Ajustes > Salud > Acceso a datos y dispositivos > BelroDex."
        m["건강 앱에 운동을 저장했지만 권한이 꺼져 있어 거리와 GPS 경로는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "El entreno se guardó en Salud, pero la distancia y la ruta GPS no se guardaron porque los permisos están desactivados. Puedes activarlos en Ajustes > Salud > Acceso a datos y dispositivos > BelroDex."
        m["이동 거리가 없어 건강 앱에 저장하지 않았습니다."] = "No se guardó en Salud porque no se registró distancia."
        m["이 기기에서는 건강 앱을 사용할 수 없어 저장하지 않았습니다."] = "No se guardó porque Salud no está disponible en este dispositivo."
        m["건강 앱 쓰기 권한이 없어 저장하지 못했습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 허용해 주세요."] = "No se pudo guardar porque BelroDex no tiene permiso para escribir en Salud. Permítelo en Ajustes > Salud > Acceso a datos y dispositivos > BelroDex."
        m["건강 앱 저장에 실패했습니다. (%@)"] = "No se pudo guardar en Salud. (%@)"
        m["사용할 수 없음"] = "No disponible"
        m["권한을 확인할 수 없습니다"] = "No se pudieron comprobar los permisos"
        m["운동을 만들 수 없습니다"] = "No se pudo crear el entreno"
        m["속도를 측정하려면 위치 접근을 허용해 주세요."] = "Permite el acceso a la ubicación para medir tu velocidad."
        m["‘정확한 위치’가 꺼져 있어 속도와 거리가 부정확합니다. 설정에서 정확한 위치를 켜 주세요."] = "‘Ubicación exacta’ está desactivada, así que la velocidad y la distancia no son precisas. Actívala en Ajustes."
    }

    /**
     * Puts the remaining 41 entries: denied, restricted and disabled location messages, unit
     * names, summary texts, slope and temperature readouts, license notes, power-saving mode and
     * the rain and night speed-limit reductions.
     */
    private fun part2(m: HashMap<String, String>) {
        m["위치 접근이 거부되어 속도를 측정할 수 없습니다. 설정 > 라이딩바이크 > 위치에서 허용해 주세요."] = "No se puede medir la velocidad porque se denegó el acceso a la ubicación. Permítelo en Ajustes > BelroDex > Ubicación."
        m["이 기기에서는 위치 서비스 사용이 제한되어 있어 속도를 측정할 수 없습니다."] = "No se puede medir la velocidad porque la localización está restringida en este dispositivo."
        m["마일 (mph)"] = "Millas (mph)"
        m["킬로미터"] = "kilómetros"
        m["마일"] = "millas"
        m["추정"] = "est."
        m["앱 확인 필요"] = "Abre la app"
        m["경과"] = "Tiempo"
        m["앱을 열어 확인"] = "Abre la app para comprobar"
        m["라이딩바이크 주행 요약"] = "Resumen del recorrido de BelroDex"
        // Uphill and downhill use separate keys, each with one placeholder for the number. The
        // direction is chosen by which key is looked up, not by the sign of the argument.
        m["오르막 %@ 퍼센트"] = "subida del %@ por ciento"
        m["내리막 %@ 퍼센트"] = "bajada del %@ por ciento"
        // Fahrenheit and Celsius are separate entries with the same two positional placeholders.
        // The temperature scale is chosen by which key is looked up, not by an argument.
        m["%@, 기온 화씨 %@도"] = "%1${'$'}@, %2${'$'}@ grados Fahrenheit"
        m["%@, 기온 섭씨 %@도"] = "%1${'$'}@, %2${'$'}@ grados Celsius"
        m["최고 고도"] = "Alt. máx."
        m["날씨 정보"] = "Datos meteorológicos"
        m["Open-Meteo 제공 (CC BY 4.0 라이선스)"] = "Proporcionados por Open-Meteo (licencia CC BY 4.0)"
        m["Apple 지도. 지도 자료의 출처는 지도 아래 ‘법적 정보’에서 볼 수 있습니다."] = "Apple Maps. Las fuentes de los datos del mapa aparecen en ‘Legal’, en la parte inferior del mapa."
        m["라이선스 안내"] = "Licencias"
        m["라이딩바이크 %@ · 제작 홍길동 / 김철수"] = "BelroDex %@ · Creado por Hong Gildong / Kim Cheolsu"
        m["안전하게 달리자, 철수야!"] = "¡Pedalea seguro, Cheolsu!"
        m["절전 모드"] = "Modo ahorro"
        m["지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다."] = "Se ha ocultado el mapa y atenuado la pantalla. Los sensores y el resumen de la pantalla bloqueada también se actualizan con menos frecuencia."
        m["배터리 아이콘을 누르면 원래대로 돌아갑니다."] = "Pulsa el icono de la batería para volver al modo normal."
        m["누르면 절전 모드를 끕니다"] = "Pulsa para desactivar el modo ahorro"
        m["누르면 절전 모드를 켭니다"] = "Pulsa para activar el modo ahorro"
        m[", 절전 모드 켜짐"] = ", modo ahorro activado"
        m["누르면 날씨 앱을 엽니다"] = "Pulsa para abrir la app Tiempo"
        m["기기 언어 따름"] = "Seguir el idioma del dispositivo"
        m["언어를 바꾸면 바로 적용됩니다. 권한 안내 창과 지도 글자는 기기 언어를 따릅니다."] = "El cambio de idioma se aplica al instante. Los avisos de permisos y los textos del mapa siguen el idioma del dispositivo."
        m["Google 지도. 지도 자료의 출처는 지도 아래에 표시됩니다."] = "Google Maps. La atribución de los datos del mapa se muestra en la parte inferior del mapa."
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 기기에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다."] = "Los registros contienen las coordenadas de tu ruta. Los archivos se guardan solo en este dispositivo y solo salen de él cuando tú los exportas."
        m["이 주행 기록을 지울까요?"] = "¿Eliminar este recorrido?"
        m["지우기"] = "Eliminar"
        m["기기의 위치 기능이 꺼져 있어 속도를 측정할 수 없습니다. 설정에서 위치를 켜 주세요."] = "No se puede medir la velocidad porque la ubicación del dispositivo está desactivada. Actívala en Ajustes."
        m["비 오는 날 %@ 감속"] = "Reducir %@ con lluvia"
        // The value puts "un" before the placeholder, so the argument reads as an amount of
        // reduction. The same placeholder value appears in the matching short label, "Reducir %@
        // con lluvia".
        m["비 오는 날 감속을 켜면 비가 올 때 과속 기준을 %@ 낮춥니다. 비가 오는지는 날씨 정보로 판단합니다."] = "Con la reducción por lluvia activada, el límite de velocidad baja un %@ mientras llueve. La lluvia se detecta con los datos del tiempo."
        m["야간 %@ 감속"] = "Reducir %@ de noche"
        m["야간"] = "Noche"
        // Like the rain entry, the night entry has one placeholder for the amount. The hours it
        // names, from sunset to sunrise, are only text here; the code that applies the reduction
        // is elsewhere.
        m["야간 감속을 켜면 해가 진 뒤부터 해가 뜰 때까지 과속 기준을 %@ 낮춥니다."] = "Con la reducción nocturna activada, el límite de velocidad baja un %@ desde la puesta hasta la salida del sol."
        m["아이들과 자전거를 좋아하는 사람들이 모두 안전하게 타길 기원합니다."] = "Que todos los niños y quienes aman la bicicleta pedaleen siempre seguros."
    }
}
