/*
 * Holds basic user profile flags and details; avatar_url is the only nullable field.
 */
package net.alrozo.spacebox.data

data class UserBasic (
        val avatar_url: String?,
        val is_login: Boolean,
        val is_member: Boolean,
        val is_student: Boolean,

        val is_verified: Boolean,

        val name: String,
        val school: String,
        val telephone: String,
        val student_status: Int
)
