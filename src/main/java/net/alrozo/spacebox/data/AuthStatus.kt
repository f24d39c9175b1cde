/*
 * Carries an auth check result; Gson fills auditStatus from audit_status and the other fields by
 * their names.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class AuthStatus(
        var status: Boolean,
        var msg: String,
        var isRealName: Boolean,
        var isStudent: Boolean,
        @SerializedName("audit_status") var auditStatus: Int
)
