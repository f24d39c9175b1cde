/*
 * Lists the notification event kinds, each with a Chinese description that the constructor stores.
 * The activity Switch classes index arrays by these constants' ordinals. So each constant's
 * position in this list sets its slot in those arrays.
 */
package net.alrozo.spacebox.event;

/**
 * 枚举-通知事件
 */
public enum AppEvent {
    //优惠券领取成功
    COUPON_TAKE_SUCSSES("优惠券领取成功"),
    //刷新收藏列表
    REFRESH_FAVOR_LIST("刷新收藏列表"),
    //用户登录
    USER_LOGIN("用户登录"),
    //用户退出
    USER_LOGOUT("用户登出"),
    //消息已读
    MESSAGE_CHEAKED("消息已读"),
    //请求切换主页面Tab
    TO_POSITION("请求切换主界面标签"),
    //切换主页面到首页
    TAB_HOME("切换到首页"),
    //切换主页面到商城
    TAB_SHOP("切换到商城"),
    //切换主页面到我的
    TAB_MINE("切换到我的"),
    //通知刷新订单页
    REFREASH_ORDERLIST("刷新订单页"),
    //通知刷新详情页
    REFRESH_ORDERDETAIL("刷新详情页"),
    //定位成功之后通知
    LOCATION_SUCCESS("请求定位成功"),
    //Vip支付成功状态改变
    VIP_STATUS_CHANGE("Vip充值成功，"),
    /*************************猛犸*************************/
    //查询猛犸指纹ID或提交数据
    QUERY_MAXENT_ID_OR_UPLOAD("查询猛犸指纹ID或提交数据"),

    /**************************************通知webView重新加载指定的url******************************************/
    WEBVIEW_RELOAD_URL("通知webView重新加载指定的url"),

    /*************************************************************************************/
    //信用贷起跑线授权认证成功
    START_LINE_AUTH_SUCCESS("信用起跑线认证成功"),
    //实名认证授权中
    IDENTITY_AUTH_ING("实名认证授权中..."),
    /**
     * Counterpart of IDENTITY_AUTH_ING whose description marks it as coming from an h5 page.
     */
    IDENTITY_AUTH_ING_H5("实名认证授权中(h5页面)..."),
    //授权认证倒计时结束
     GRANT_TIMES_UP("授权认证倒计时结束"),
    //微信支付状态变更
    WECHAT_PAY_CHANGE("微信支付状态变更"),
    /**
     * Its description covers a withdrawal with an interest-free coupon, then reading the message.
     */
    NOTICE_LOAN_DRAW_SUCCESS("提现(使用免息券)，提零钱成功，阅读消息"),
    //积分任务状态变更
    NOTICE_SCRORE_TASK_CHANGE("云舟积分任务状态变更"),
    //授权认证成功
    NOTICE_GRANT_SUCCESS("授权认证成功"),
    NOTICE_REFRESH_WEBVIEW("特定情况下需要刷新webView"),
    /**
     * h5-page counterpart of NOTICE_GRANT_SUCCESS, going by its description.
     */
    NOTICE_GRANT_SUCCESS_H5("授权认证成功(h5页面)"),
    NOTICE_RELOAD_WEBVIEW("刷新webView页面"),
    /****************************************************/
    //极光推送注册成功获取ID
    JPUSH_REGIST_SUCCESS("极光推送注册成功，获取到openDeviceId"),

    //分享
    SHARE_SUCCESS("分享成功"),

    DATA_CHANGE_ALIPAY("淘宝支付宝授权"),//支付宝授权
    DOWNLOAD_ALROZO_NEWVESION("下载云舟新版本"),
    READ_SMS_LIST("读取短信"),
    DOWNLOAD_PROGRESS("下载进度变更"),

    /****************************************************/
    //还款成功
    NOTICE_RETURN_MONEY_SUCCESS("还款成功"),
    NOTICE_RELOAD_LOAN_SHOP("商城"),

    /**
     * Last constant; the semicolon after the trailing comma ends the constant list before the
     * field.
     */
    UN_KNOW(  "未知"),;

    private String description;

    /**
     * Enum constructors are implicitly private, and each constant passes its description here.
     */
    AppEvent(String description) {
        this.description = description;
    }

}
