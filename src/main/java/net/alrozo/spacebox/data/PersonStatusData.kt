package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * Only status and name have no c_2 annotation; the other fields name snake_case keys.
 */
data class PersonStatusData(
        @c_2(a = "is_student")
        var isStudent: Boolean,
        @c_2(a = "is_realname")
        var isRealName: Boolean,
        var status: Boolean,
        @c_2(a = "student_status")
        var studentStatus: Int,
        @c_2(a = "is_member")
        var isMember: Boolean,
        @c_2(a = "is_blocked")
        var isBlocked: Boolean,
        @c_2(a = "school_name")
        var schoolName: String,
        var name:String//真实姓名

)
