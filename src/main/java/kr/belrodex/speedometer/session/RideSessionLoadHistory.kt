package kr.belrodex.speedometer.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads saved rides on the IO dispatcher; ignores the result if a newer load has started since. */
suspend fun  kr.belrodex.speedometer.session.RideSession.loadHistory(generation: Int) {
    val rides = withContext(Dispatchers.IO) { historyStore.loadAll() }
    // A newer load has started since, so these rows are stale and dropped.
    if (generation != historyGeneration) return
    history = rides
    RideLog.log(RideLog.Category.RIDE, "주행 기록 ${rides.size}건 읽음")
}
