package kr.belrodex.speedometer.ui.screens

/** Weather display styles. */
internal enum class WeatherStyle { FULL, COMPACT, HIDDEN }
