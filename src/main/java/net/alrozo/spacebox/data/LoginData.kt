/*
 * Login result with every field mutable: user id, real-name, student and login flags, message,
 * status.
 */
package net.alrozo.spacebox.data

data class LoginData(var user_id: String, var is_realname: Boolean, var is_student: Boolean,
                          var msg: String, var is_login: Boolean, var status: Boolean)
