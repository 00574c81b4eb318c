package kr.belrodex.speedometer.session

/** Recovers the draft ride. */
suspend fun  kr.belrodex.speedometer.session.RideSession.recovered() = recoverDraft()
