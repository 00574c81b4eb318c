package kr.belrodex.speedometer.ui.screens

/** Signal quality classes. */
internal enum class SignalKind { GOOD, WEAK, NONE, REDUCED }
