/*
 * Names the three settings pages, visible only within this module.
 */
package kr.belrodex.speedometer.ui.sheets

internal enum class SettingsPage { MAIN, HISTORY, LOGS }
