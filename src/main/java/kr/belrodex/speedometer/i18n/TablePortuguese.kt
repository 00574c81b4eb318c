/*
 * Builds a lookup table from Korean interface strings to Portuguese text. `build` creates one
 * `HashMap` and passes it to three private fill methods in turn. Each method writes its pairs into
 * that same map, and `build` then returns it typed as a read-only `Map`. The Korean source text is
 * the key, so a lookup matches only the exact string, including spaces, punctuation and any
 * leading newline. Placeholders written as `%@` stay in the values. Where a key holds two of them,
 * the Portuguese side numbers them `%1$@` and `%2$@` so each argument keeps its slot even when the
 * words around it move.
 */
package kr.belrodex.speedometer.i18n

/**
 * A stateless singleton. Nothing is cached, so every `build` call makes and fills a new map that
 * belongs to the caller.
 */
internal object TablePortuguese {
    /**
     * Produces the complete table by running the three fill methods on one shared map. The split
     * into parts changes nothing about the result except on a repeated key.
     */
    fun build(): Map<String, String> {
        // The capacity of 482 makes `HashMap` size its table to 512 buckets. At the default load
        // factor of 0.75 that gives a resize threshold of 384. The three parts write at most 241
        // entries, so filling never triggers a rehash.
        val m = HashMap<String, String>(482)
        // The fill order matters only when a key repeats. `put` replaces the earlier value, so a
        // later part would override an earlier one for an equal Korean string.
        part0(m)
        part1(m)
        part2(m)
        // Returns the same instance that was filled. The `Map` type exposes only read methods to
        // callers.
        return m
    }

    /**
     * Adds the first block of pairs by mutating the map passed in. It returns nothing and reads
     * nothing back, so running it twice would only rewrite the same values.
     */
    private fun part0(m: HashMap<String, String>) {
        m["현재 속도"] = "Velocidade atual"
        m[", 과속"] = ", acima do limite"
        m["위치 접근 허용"] = "Permitir Localização"
        m["설정 열기"] = "Abrir Ajustes"
        m["위치 접근이 필요합니다"] = "O acesso à localização é necessário"
        m["위치 서비스가 제한되어 있습니다"] = "Os Serviços de Localização estão restritos"
        m["위치 접근이 꺼져 있습니다"] = "O acesso à localização está desativado"
        m["정확한 위치가 꺼져 있습니다"] = "A Localização Precisa está desativada"
        m["설정을 엽니다"] = "Abre Ajustes"
        m["GPS 약함"] = "GPS fraco"
        m["GPS 찾는 중"] = "Buscando GPS"
        m["정확한 위치 꺼짐"] = "Localização Precisa desativada"
        m["GPS 수신 양호"] = "Sinal de GPS bom"
        m["GPS 신호가 약합니다"] = "Sinal de GPS fraco"
        m["GPS 신호를 찾는 중입니다"] = "Buscando sinal de GPS"
        m["설정"] = "Ajustes"
        m["일시정지됨"] = "Pausado"
        m["GPS 없음 · 추정"] = "Sem GPS · estimado"
        m["GPS 신호가 없어 센서로 추정한 속도입니다"] = "Sem sinal de GPS. Esta velocidade é estimada pelos sensores de movimento"
        m["시작을 누르면 측정합니다"] = "Toque em Iniciar para medir"
        m["건강 앱에 저장하는 중…"] = "Salvando no Saúde…"
        m["다시 저장"] = "Salvar Novamente"
        m["닫기"] = "Fechar"
        m["누르면 닫힙니다"] = "Toque para fechar"

        // The key starts with a newline, so a lookup matches only if the caller's string carries
        // that newline too. The value keeps the newline at the same position.
        m["\n주행 기록은 지워지지 않았습니다. 다시 저장해 보세요."] = "\nSua pedalada não foi excluída. Tente salvar novamente."
        m["거리"] = "Dist."
        m["시간"] = "Tempo"
        m["평균"] = "Média"
        // The numbered placeholders keep argument order while the words move. Arguments "25" and
        // "km" yield "25 km por hora", where the Korean puts its word before both values.
        m["시속 %@ %@"] = "%1${'$'}@ %2${'$'}@ por hora"
        m["최고"] = "Máx."
        m["경사"] = "Inclinação"
        m["알 수 없음"] = "Desconhecido"
        m["상승"] = "Subida"
        m["%@ 미터"] = "%@ metros"
        m["%@시간"] = "%@ h"
        m["%@분"] = "%@ min"
        m["%@초"] = "%@ seg"
        m["경로"] = "Rota"
        m["속도 (%@)"] = "Velocidade (%@)"
        m["고도 변화 (m)"] = "Alteração de elevação (m)"
        m["위치 기록이 없어 경로와 그래프를 표시할 수 없습니다."] = "Não há dados de localização, por isso a rota e os gráficos não podem ser exibidos."
        m["날씨"] = "Clima"
        m["Apple 건강"] = "Apple Saúde"
        m["주행 결과"] = "Resultado da pedalada"
        m["주행 리포트"] = "Relatório da pedalada"
        m["리포트 공유"] = "Compartilhar relatório"
        m["이 주행을 저장하지 않고 지울까요?"] = "Excluir esta pedalada sem salvar?"
        m["저장하지 않고 닫기"] = "Fechar sem salvar"
        m["취소"] = "Cancelar"
        m["이동 시간"] = "Tempo em movimento"
        m["경과 시간"] = "Tempo decorrido"
        m["평균 속도"] = "Vel. média"
        m["최고 속도"] = "Vel. máxima"
        m["상승 고도"] = "Ascensão"
        m["하강 고도"] = "Descida"
        m["과속 시간"] = "Tempo acima do limite"
        // Both arguments keep their order behind the lowercase word "limite". Values "30" and
        // "km/h" would read "limite 30 km/h".
        m["기준 %@ %@"] = "limite %1${'$'}@ %2${'$'}@"
        m["출발"] = "Início"
        m["도착"] = "Fim"
        m["주행 경로 지도"] = "Mapa da rota"
        m["시간(분)"] = "Tempo (min)"
        m["속도"] = "Velocidade"
        m["과속 기준"] = "Limite de velocidade"
        m["분"] = "min"
        m["시간에 따른 속도 그래프"] = "Gráfico de velocidade ao longo do tempo"
        m["고도"] = "Elevação"
        m["시간에 따른 고도 변화 그래프. 가장 낮은 지점을 0으로 표시합니다"] = "Gráfico de mudança de elevação ao longo do tempo. O ponto mais baixo é exibido como 0"
        // A single placeholder needs no number even though it moves from before the Korean suffix
        // to after "vento". An argument "NE" gives "vento NE".
        m["%@풍"] = "vento %@"

        m["Apple 건강에 저장됨"] = "Salvo no Saúde"
        m["Apple 건강에 저장되지 않음"] = "Não salvo no Saúde"
        m["저장하는 중…"] = "Salvando…"
        m["Apple 건강에 저장"] = "Salvar no Saúde"
        m["저장"] = "Salvar"
        m["계속 달리기"] = "Continuar pedalada"
        m["라이딩바이크 주행 리포트"] = "Relatório de pedalada BelroDex"
        m["거리 %@ %@"] = "Distância %1${'$'}@ %2${'$'}@"
        m["이동 시간 %@"] = "Tempo em movimento %@"
        m["평균 %@ %@"] = "Média %1${'$'}@ %2${'$'}@"
        m["최고 %@ %@"] = "Máx %1${'$'}@ %2${'$'}@"
        m["상승 고도 %@ m"] = "Ascensão %@ m"
        m["주행 기록"] = "Histórico de pedaladas"
        // The value is the bare placeholder because the Korean counter suffix has no Portuguese
        // counterpart. Only the inserted number remains.
        m["%@건"] = "%@"
        m["과속 표시"] = "Aviso de excesso de velocidade"
        m["과속"] = "Excesso de velocidade"
        m["속도가 기준을 넘으면 숫자 테마는 속도를 빨강으로 표시하고, 계기판 테마는 기준부터 끝까지를 과속 구간으로 표시합니다."] = "Quando sua velocidade ultrapassa o limite, o tema Digits mostra a velocidade em vermelho e o tema Gauge marca tudo acima do limite como zona de excesso de velocidade."
        m["단위"] = "Unidades"
        m["기온"] = "Temperatura"
        m["섭씨 (°C)"] = "Celsius (°C)"
        m["화씨 (°F)"] = "Fahrenheit (°F)"
        m["위는 속도와 거리, 아래는 기온 표시에 적용됩니다. 풍속(m/s)과 상승 고도(m)는 바뀌지 않습니다."] = "A primeira configuração se aplica à velocidade e distância, a segunda à temperatura. A velocidade do vento (m/s) e a ascensão (m) não mudam."
        m["언어"] = "Idioma"
        m["아이폰 언어 따름"] = "Igual ao iPhone"
        m["언어를 바꾸면 설정 화면이 닫히고 바로 적용됩니다. 권한 안내 창과 지도 글자는 아이폰 언어를 따릅니다."] = "Alterar o idioma fecha os Ajustes e aplica a mudança imediatamente. Avisos de permissão e rótulos de mapa seguem o idioma do iPhone."
        m["속도 표시"] = "Exibição de velocidade"
        m["테마"] = "Tema"
        m["나침판 표시"] = "Mostrar bússola"
        m["북쪽을 위로 고정"] = "Manter o norte para cima"
        m["지도"] = "Mapa"
        m["북쪽 고정을 끄면 달리는 방향이 지도 위쪽으로 옵니다. 나침판을 누르는 것과 같은 설정입니다."] = "Quando o norte para cima está desativado, sua direção de deslocamento aponta para o topo do mapa. Esta é a mesma configuração de tocar na bússola."
        m["시험용"] = "Teste"
    }

    /**
     * Adds the second block of pairs to the same map that `part0` filled. On an equal key its
     * value would replace any earlier one.
     */
    private fun part1(m: HashMap<String, String>) {
        m["로그"] = "Logs"
        m["운동 저장"] = "Salvar treinos"
        m["자전거 이동 거리"] = "Distância de ciclismo"
        m["운동 경로"] = "Rotas de treino"
        m["이 기기에서는 Apple 건강을 사용할 수 없습니다."] = "O Apple Saúde não está disponível neste dispositivo."
        m["Apple 건강 연동하기"] = "Conectar ao Apple Saúde"
        m["건강 앱에서 권한 켜기"] = "Ativar acesso no Saúde"
        m["연동 상태 다시 확인"] = "Verificar conexão novamente"
        m["Apple 건강 연동"] = "Conexão com Apple Saúde"
        m["꺼져 있는 항목은 건강 앱 > 오른쪽 위 프로필 > 앱 > 라이딩바이크에서 켤 수 있습니다. 켠 뒤 ‘연동 상태 다시 확인’을 눌러 주세요. 저장하지 못한 주행은 주행 기록에서 다시 저장할 수 있습니다."] = "Você pode ativar itens que estão desativados no app Saúde > perfil (canto superior direito) > Apps > BelroDex. Depois, toque em ‘Verificar conexão novamente’. Pedaladas que não foram salvas podem ser salvas novamente pelo Histórico de Pedaladas."
        m["저장하지 못한 주행은 주행 기록에서 다시 Apple 건강에 저장할 수 있습니다."] = "As pedaladas que não foram salvas podem ser salvas novamente no Apple Saúde pelo Histórico de Pedaladas."
        m["위치"] = "Localização"
        m["동작 및 피트니스 (기압계)"] = "Movimento e Preparo Físico (barômetro)"
        m["위치 권한 요청"] = "Solicitar acesso à localização"
        m["설정 앱에서 권한 열기"] = "Abrir permissões nos Ajustes"
        m["그 밖의 권한"] = "Outras permissões"
        m["허용됨"] = "Permitido"
        m["꺼져 있음"] = "Desativado"
        m["제한됨"] = "Restrito"
        m["아직 묻지 않음"] = "Ainda não solicitado"
        m["기압계 없음"] = "Sem barômetro"
        m["첫 주행 때 묻습니다"] = "Perguntado na sua primeira pedalada"
        m["아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다."] = "Nenhuma pedalada salva ainda. Termine uma pedalada e toque em ‘Salvar’ para guardá-la aqui."
        // Both placeholders sit inside parentheses in each language and are numbered, so the two
        // inserted values stay in their original order within the restored-ride notice.
        m["앱이 꺼져서 끝내지 못한 주행(%@ %@)을 기록으로 되살렸습니다. 누르면 닫힙니다."] = "Uma pedalada que foi interrompida quando o app fechou (%1${'$'}@ %2${'$'}@) foi restaurada ao seu histórico. Toque para descartar."
        m["배터리"] = "Bateria"
        m["약 %@퍼센트"] = "cerca de %@ por cento"
        m[", 충전 중"] = ", carregando"
        m["역풍"] = "Vento contra"
        m["순풍"] = "Vento a favor"
        m["옆바람"] = "Vento lateral"
        m["바람 약함"] = "Vento leve"
        // The Portuguese adds a comma after the first argument and the unit phrase after the
        // second. Arguments "Vento contra" and "4" give "Vento contra, 4 metros por segundo".
        m["%@ 초속 %@ 미터"] = "%1${'$'}@, %2${'$'}@ metros por segundo"
        m["라이딩바이크"] = "BelroDex"
        m["자전거 속도계"] = "Velocímetro de Bicicleta"
        m["제작"] = "Criado por"
        m["솔바람 / 달빛이"] = "Solbaram / Dalbiti"
        m["라이딩바이크 시작 중. 제작 솔바람, 달빛이"] = "O BelroDex está iniciando. Criado por Solbaram e Dalbiti"
        m["상세 로그 기록"] = "Registro detalhado"
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 아이폰에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다. 파일 앱 > 나의 iPhone > 라이딩바이크 > Logs 에서도 볼 수 있습니다."] = "Os Logs contêm as coordenadas da sua rota. Os arquivos são armazenados apenas neste iPhone e só saem dele quando você mesmo os exportar. Você também pode encontrá-los no app Arquivos > No Meu iPhone > BelroDex > Logs."
        m["로그 파일 (%@개)"] = "Arquivos de Log (%@)"
        m["저장된 로그가 없습니다."] = "Nenhum log salvo."
        m["지난 로그 모두 지우기"] = "Apagar todos os logs antigos"
        m["숫자"] = "Dígitos"
        m["계기판"] = "Medidor"
        m["속도 표시 %@"] = "Exibição de velocidade: %@"
        m["속도 표시 방식"] = "Estilo de exibição de velocidade"
        m["GPS 신호 없음"] = "Sem sinal de GPS"

        m["시작"] = "Iniciar"
        m["주행 기록을 시작합니다"] = "Inicia a gravação da pedalada"
        m["일시정지"] = "Pausar"
        m["주행 기록을 잠시 멈춥니다"] = "Pausa a gravação"
        m["종료"] = "Parar"
        m["주행을 끝냅니다"] = "Encerra a pedalada"
        m["재개"] = "Retomar"
        m["주행 기록을 다시 시작합니다"] = "Retoma a gravação"
        m["현재 위치"] = "Localização atual"
        m["마지막 위치"] = "Última localização"
        m["현재 위치로 이동"] = "Ir para localização atual"
        m["북쪽 위"] = "Norte para cima"
        m["진행 방향 위"] = "Rumo para cima"
        m["나침판"] = "Bússola"
        // The first argument is followed by a comma and the second by "graus". Values "NE" and
        // "45" read "NE, 45 graus", while the Korean attaches a direction suffix to the first
        // value.
        m["%@쪽 %@도"] = "%1${'$'}@, %2${'$'}@ graus"
        m["방향을 알 수 없음"] = "Direção desconhecida"
        m["누르면 진행 방향이 위로 오게 합니다"] = "Toque para colocar sua direção no topo"
        m["누르면 북쪽을 위로 고정합니다"] = "Toque para manter o norte no topo"
        m["맑음"] = "Céu limpo"
        m["대체로 맑음"] = "Predomínio de sol"
        m["구름 조금"] = "Parcialmente nublado"
        m["흐림"] = "Nublado"
        m["안개"] = "Neblina"
        m["이슬비"] = "Garoa"
        m["비"] = "Chuva"
        m["눈"] = "Neve"
        m["소나기"] = "Pancadas de chuva"
        m["소낙눈"] = "Pancadas de neve"
        m["뇌우"] = "Tempestade"
        // These eight compass-point keys map to Portuguese abbreviations. East becomes "L" and
        // west becomes "O", so the letters differ from English ones.
        m["북"] = "N"
        m["북동"] = "NE"
        m["동"] = "L"
        m["남동"] = "SE"
        m["남"] = "S"
        m["남서"] = "SO"
        m["서"] = "O"
        m["북서"] = "NO"

        m["주행 기록을 저장하지 못했습니다. 저장 공간을 확인한 뒤 다시 눌러 주세요. (%@)"] = "A pedalada não pôde ser salva. Verifique o espaço de armazenamento e toque novamente. (%@)"
        m["저장 중입니다"] = "Salvando"
        m["시간 %@"] = "Tempo %@"
        m["건강 앱에 자전거 타기 운동으로 저장했습니다."] = "Salvo no Saúde como um treino de ciclismo."
        m["건강 앱에 운동을 저장했습니다. (GPS 경로는 저장되지 않았습니다)"] = "O treino foi salvo no Saúde. (A rota do GPS não foi salva)"
        m["건강 앱에 운동을 저장했지만 ‘자전거 이동 거리’ 권한이 꺼져 있어 거리는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "O treino foi salvo no Saúde, mas a distância não foi salva porque o acesso a ‘Distância de Ciclismo’ está desativado. Você pode ativá-lo em Ajustes > Saúde > Acesso a Dados e Dispositivos > BelroDex."
        m["건강 앱에 운동을 저장했지만 권한이 꺼져 있어 거리와 GPS 경로는 저장되지 않았습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 켤 수 있습니다."] = "O treino foi salvo no Saúde, mas a distância e a rota do GPS não foram salvas porque o acesso está desativado. Você pode ativá-lo em Ajustes > Saúde > Acesso a Dados e Dispositivos > BelroDex."
        m["이동 거리가 없어 건강 앱에 저장하지 않았습니다."] = "Nada foi salvo no Saúde porque nenhuma distância foi registrada."
        m["이 기기에서는 건강 앱을 사용할 수 없어 저장하지 않았습니다."] = "Nada foi salvo porque o Saúde não está disponível neste dispositivo."
        m["건강 앱 쓰기 권한이 없어 저장하지 못했습니다. 설정 > 건강 > 데이터 접근 및 기기 > 라이딩바이크에서 허용해 주세요."] = "A pedalada não pôde ser salva porque o BelroDex não tem permissão para gravar no Saúde. Permita em Ajustes > Saúde > Acesso a Dados e Dispositivos > BelroDex."
        m["건강 앱 저장에 실패했습니다. (%@)"] = "Falha ao salvar no Saúde. (%@)"
        m["사용할 수 없음"] = "Indisponível"
        m["권한을 확인할 수 없습니다"] = "Não foi possível verificar as permissões"
        m["운동을 만들 수 없습니다"] = "Não foi possível criar o treino"

        m["속도를 측정하려면 위치 접근을 허용해 주세요."] = "Permita o acesso à localização para medir sua velocidade."
        m["‘정확한 위치’가 꺼져 있어 속도와 거리가 부정확합니다. 설정에서 정확한 위치를 켜 주세요."] = "A ‘Localização Precisa’ está desativada, portanto a velocidade e a distância estão imprecisas. Ative a Localização Precisa em Ajustes."
    }

    /**
     * Adds the last block of pairs and runs after the other two. For an equal key its writes would
     * be the ones left in the finished map.
     */
    private fun part2(m: HashMap<String, String>) {
        m["위치 접근이 거부되어 속도를 측정할 수 없습니다. 설정 > 라이딩바이크 > 위치에서 허용해 주세요."] = "Não é possível medir a velocidade porque o acesso à localização foi negado. Permita em Ajustes > BelroDex > Localização."
        m["이 기기에서는 위치 서비스 사용이 제한되어 있어 속도를 측정할 수 없습니다."] = "Não é possível medir a velocidade porque os Serviços de Localização estão restritos neste dispositivo."
        m["마일 (mph)"] = "Milhas (mph)"
        m["킬로미터"] = "quilômetros"
        m["마일"] = "milhas"
        m["추정"] = "est."
        m["앱 확인 필요"] = "Abrir app"
        m["경과"] = "Decorrido"
        m["앱을 열어 확인"] = "Abra o app para conferir"
        m["라이딩바이크 주행 요약"] = "Resumo da pedalada BelroDex"
        m["오르막 %@ 퍼센트"] = "%@ por cento de subida"
        m["내리막 %@ 퍼센트"] = "%@ por cento de descida"
        // The Fahrenheit and Celsius keys differ only in the unit word. Both carry two numbered
        // placeholders: the first for the preceding phrase and the second for the temperature
        // value.
        m["%@, 기온 화씨 %@도"] = "%1${'$'}@, %2${'$'}@ graus Fahrenheit"
        m["%@, 기온 섭씨 %@도"] = "%1${'$'}@, %2${'$'}@ graus Celsius"
        m["최고 고도"] = "Elev. máx."
        m["날씨 정보"] = "Dados meteorológicos"

        m["Open-Meteo 제공 (CC BY 4.0 라이선스)"] = "Fornecido por Open-Meteo (licença CC BY 4.0)"
        m["Apple 지도. 지도 자료의 출처는 지도 아래 ‘법적 정보’에서 볼 수 있습니다."] = "Apple Maps. As fontes de dados do mapa estão listadas em ‘Jurídico’ na parte inferior do mapa."
        m["라이선스 안내"] = "Licenças"
        m["라이딩바이크 %@ · 제작 솔바람 / 달빛이"] = "BelroDex %@ · Feito por Solbaram / Dalbiti"
        m["안전하게 달리자, 달빛아!"] = "Pedale com segurança, Dalbiti!"

        m["절전 모드"] = "Modo economia"
        m["지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다."] = "O mapa foi ocultado e a tela escurecida. Os sensores e o resumo da tela bloqueada também são atualizados com menos frequência."
        m["배터리 아이콘을 누르면 원래대로 돌아갑니다."] = "Toque no ícone da bateria para voltar ao normal."
        m["누르면 절전 모드를 끕니다"] = "Toque para desativar o modo economia"
        m["누르면 절전 모드를 켭니다"] = "Toque para ativar o modo economia"
        m[", 절전 모드 켜짐"] = ", modo economia ativado"
        m["누르면 날씨 앱을 엽니다"] = "Toque para abrir o app Tempo"
        m["기기 언어 따름"] = "Seguir o idioma do dispositivo"
        m["언어를 바꾸면 바로 적용됩니다. 권한 안내 창과 지도 글자는 기기 언어를 따릅니다."] = "A mudança de idioma é aplicada imediatamente. Os avisos de permissão e os textos do mapa seguem o idioma do dispositivo."
        m["Google 지도. 지도 자료의 출처는 지도 아래에 표시됩니다."] = "Google Maps. A atribuição dos dados do mapa aparece na parte inferior do mapa."
        m["로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 기기에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다."] = "Os registros contêm as coordenadas do seu percurso. Os arquivos ficam salvos apenas neste dispositivo e só saem dele quando você os exporta."
        m["이 주행 기록을 지울까요?"] = "Excluir esta pedalada?"
        m["지우기"] = "Excluir"
        m["기기의 위치 기능이 꺼져 있어 속도를 측정할 수 없습니다. 설정에서 위치를 켜 주세요."] = "Não é possível medir a velocidade porque a localização do aparelho está desativada. Ative-a em Ajustes."
        m["비 오는 날 %@ 감속"] = "Reduzir %@ na chuva"
        m["비 오는 날 감속을 켜면 비가 올 때 과속 기준을 %@ 낮춥니다. 비가 오는지는 날씨 정보로 판단합니다."] = "Com a redução na chuva ativada, o limite de velocidade diminui %@ enquanto chove. A chuva é detectada pelos dados do tempo."
        m["야간 %@ 감속"] = "Reduzir %@ à noite"
        m["야간"] = "Noite"
        m["야간 감속을 켜면 해가 진 뒤부터 해가 뜰 때까지 과속 기준을 %@ 낮춥니다."] = "Com a redução à noite ativada, o limite de velocidade diminui %@ do pôr ao nascer do sol."
        m["아이들과 자전거를 좋아하는 사람들이 모두 안전하게 타길 기원합니다."] = "Que todas as crianças e todos que amam pedalar andem sempre em segurança."
    }
}
