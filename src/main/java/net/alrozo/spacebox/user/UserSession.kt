/*
 * Keeps the logged-in user's profile in memory, backed by SPHelper storage. loadPreferences must
 * run first, because it creates the storage handle and fills the backing fields. Every property
 * setter writes through to storage, so setting a property before loading throws while preferences
 * is still uninitialized. Getters read only the in-memory fields. clear resets them and removes
 * the stored keys in a single commit.
 */
package net.alrozo.spacebox.user

import android.content.Context
import android.text.TextUtils

/**
 * 用户信息
 */
object UserSession {

    private lateinit var preferences: net.alrozo.spacebox.helper.SPHelper

    // 当前值；加载和清除时直接赋值，不写回存储
    private var _userId: String = ""
    private var _phoneNum: String = ""
    private var _isRealNameVerified: Boolean = false
    private var _isStudent: Boolean = false
    private var _school: String = ""
    private var _auditState: Int = 0
    private var _serviceNumber: String = "13000000000"
    private var _icon: String = ""
    /**
     * Starts as null, but both loadPreferences and clear set it to an empty string.
     */
    private var _userName: String? = null
    private var _isVip: Boolean = false

    var userId: String
        get() = _userId
        set(value) {
            _userId = value
            this.preferences.put("user_Id", value)
        }

    /**
     * Login depends only on a non-empty user id. For example, after clear sets the id to "", this
     * is false.
     */
    val isLoggedIn: Boolean
        get() = !TextUtils.isEmpty(userId)

    var phoneNum: String
        get() = _phoneNum
        set(value) {
            _phoneNum = value
            this.preferences.put("phone_num", value)
        }
    var isRealNameVerified: Boolean
        get() = _isRealNameVerified
        set(value) {
            _isRealNameVerified = value
            this.preferences.put("user_real_name", value)
        }
    var isStudent: Boolean
        get() = _isStudent
        set(value) {
            _isStudent = value
            this.preferences.put("user_student", value)
        }

    var school: String//学校
        get() = _school
        set(value) {
            _school = value
            this.preferences.put("user_school", _school)

        }

    /**
     * Unlike the other properties, code is never written to storage. It lives only in memory and
     * is reset by clear.
     */
    var code: String = ""

    var auditState: Int
        get() = _auditState
        set(value) {
            _auditState = value
            this.preferences.put("user_audit_state", _auditState)
        }

    var serviceNumber: String
        get() = _serviceNumber
        set(value) {
            _serviceNumber = value
            this.preferences.put("service_phone", _serviceNumber)
        }

    var icon: String
        get() = _icon
        set(value) {
            _icon = value
            this.preferences.put("user_icon", _icon)
        }

    var userName: String?
        get() = _userName
        set(value) {
            _userName = value
            this.preferences.put("user_info", _userName)
        }

    var isVip: Boolean
        get() = _isVip
        set(value) {
            _isVip = value
            this.preferences.put("user_is_vip", _isVip)
        }

    /**
     * When a key is missing, each value falls back to the same default as its field, so empty
     * storage reads as logged out.
     */
    fun loadPreferences(context: Context) {
        preferences = net.alrozo.spacebox.helper.SPHelper.obtain(context)
        _userId = preferences.get("user_Id", "")
        _userName = preferences.get("user_info", "")
        _phoneNum = preferences.get("phone_num", "")
        _isRealNameVerified = preferences.get("user_real_name", false)
        _isStudent = preferences.get("user_student", false)
        _school = preferences.get("user_school", "")
        this._isVip = this.preferences.get("user_is_vip", false)
        this._icon = this.preferences.get("user_icon", "")
        this._auditState = this.preferences.get("user_audit_state", 0)
        this._serviceNumber = this.preferences.get("service_phone", "13000000000")
    }

    /**
     * Resets the backing fields directly instead of through the setters, which would write each
     * key back before it is removed. serviceNumber is not reset in memory, but its stored key is
     * removed, so the next load falls back to the default.
     */
    fun clear() {
        _userId = ""
        _isVip = false
        _userName = ""
        _phoneNum = ""
        _isStudent = false
        _isRealNameVerified = false
        _school = ""
        _auditState = 0
        _icon = ""
        code = ""
        preferences.remove("user_Id").remove("phone_num").remove("user_real_name").remove("user_student").
                remove("user_is_vip").remove("user_icon").remove("user_audit_state").remove("user_info").remove("user_school")
                .remove("service_phone").commit()
    }
}
