/*
 * Pairs a settings entry's label with the string that selects its icon.
 */
package com.veltenia.Model

data class SettingModel(var name: String, var image: String)
