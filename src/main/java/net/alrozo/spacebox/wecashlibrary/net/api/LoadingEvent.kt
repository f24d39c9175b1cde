/*
 * Mutable data class pairing a loading on/off flag with a string tag, compared by both values.
 */
package net.alrozo.spacebox.wecashlibrary.net.api

data class LoadingEvent(var showLoading: Boolean, var loadingTag: String)
