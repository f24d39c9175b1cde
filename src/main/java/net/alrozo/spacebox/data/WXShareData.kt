/*
 * Groups title, content, image_url and share_url strings for one share payload.
 */
package net.alrozo.spacebox.data

data class WXShareData(val title: String, val content: String, val image_url: String, val share_url: String) {

}
