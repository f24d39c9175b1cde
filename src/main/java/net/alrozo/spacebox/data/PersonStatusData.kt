package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

/**
 * Only status and name have no SerializedName annotation; the other fields name snake_case keys.
 */
data class PersonStatusData(
        @SerializedName("is_student")
        var isStudent: Boolean,
        @SerializedName("is_realname")
        var isRealName: Boolean,
        var status: Boolean,
        @SerializedName("student_status")
        var studentStatus: Int,
        @SerializedName("is_member")
        var isMember: Boolean,
        @SerializedName("is_blocked")
        var isBlocked: Boolean,
        @SerializedName("school_name")
        var schoolName: String,
        var name:String//真实姓名

)
