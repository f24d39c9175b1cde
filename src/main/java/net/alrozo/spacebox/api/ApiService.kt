/*
 * Declares the app's HTTP endpoints for Retrofit to turn into calls, covering account, content,
 * reservation, payment, coupon and room-search requests. Most methods send one prebuilt
 * RequestBody as the whole body, a few GET methods carry a user or reservation id in the path or
 * query, and two uploads are multipart. Every method returns RequestBuilder, so the Retrofit
 * instance must have a call adapter that can produce that type, and a converter that can build
 * each typed response.
 */
package net.alrozo.spacebox.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import com.google.gson.JsonObject

import net.alrozo.spacebox.data.AddressData
import net.alrozo.spacebox.data.AuthStatus
import net.alrozo.spacebox.data.CancleData
import net.alrozo.spacebox.data.CommentInfo
import net.alrozo.spacebox.data.CouponsData
import net.alrozo.spacebox.data.DepositInfo
import net.alrozo.spacebox.data.DepositRepayData
import net.alrozo.spacebox.data.DynamicPasswordData
import net.alrozo.spacebox.data.FavorData
import net.alrozo.spacebox.data.ImagResponse
import net.alrozo.spacebox.data.LoginData
import net.alrozo.spacebox.data.MallPayData
import net.alrozo.spacebox.data.NotificationData
import net.alrozo.spacebox.data.OrderDetail
import net.alrozo.spacebox.data.OrderExtendResult
import net.alrozo.spacebox.data.OrderListData
import net.alrozo.spacebox.data.PayDepositData
import net.alrozo.spacebox.data.PersonStatusData
import net.alrozo.spacebox.data.PhoneData
import net.alrozo.spacebox.data.PickDate
import net.alrozo.spacebox.data.PriceDetail
import net.alrozo.spacebox.data.RecommendRoomData
import net.alrozo.spacebox.data.RoomDetail
import net.alrozo.spacebox.data.RoomPayData
import net.alrozo.spacebox.data.SearchFilter
import net.alrozo.spacebox.data.SearchResult
import net.alrozo.spacebox.data.ShareData
import net.alrozo.spacebox.data.UserData
import net.alrozo.spacebox.data.VipData
import net.alrozo.spacebox.data.WXShareData
import net.alrozo.spacebox.index.data.IndexHome
import net.alrozo.spacebox.index.data.IndexHomePromotion
import net.alrozo.spacebox.index.data.IndexMall
import net.alrozo.spacebox.wecashlibrary.rx.RequestBuilder

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Api接口
 */
interface ApiService {

    @POST("v1/upload")
    @Multipart
    fun uploadImage(@Part partList: MultipartBody.Part, @Part("user_id") userid: RequestBody):
            RequestBuilder<ImagResponse>

    //上传图片
    @POST("v1/upload/img")
    @Multipart
    fun uploadReservationImage(@Part partList: MultipartBody.Part,
                               @Part("user_id") userId: RequestBody,
                               @Part("type") type: RequestBody,
                               @Part("reservation_no") reservationNo: RequestBody):
            RequestBuilder<ImagResponse>


    /**
     * Returns a raw JsonObject, so callers read fields by name instead of through a data class.
     */
    @POST("v1/version_info")
    fun getVersionInfo(@Body requestBody: RequestBody): RequestBuilder<JsonObject>

    @POST("v2/sms")
    fun sendSms(@Body requestBody: RequestBody): RequestBuilder<JsonObject>

    @POST("v2/login")
    fun login(@Body requestBody: RequestBody): RequestBuilder<LoginData>

    @POST("v1/home")
    fun getHome(@Body requestBody: RequestBody):
            RequestBuilder<IndexHome>

    @POST("v2/promotions")
    fun getPromotions(@Body requestBody: RequestBody):
            RequestBuilder<IndexHomePromotion>

    /**
     * Student and real-name submissions both answer with AuthStatus, and the current status is
     * read through getIdentityStatus.
     */
    @POST("v1/student_authentication")
    fun submitStudentAuth(@Body requestBody: RequestBody): RequestBuilder<AuthStatus>

    //实名认证
    @POST("v1/realname")
    fun submitRealNameAuth(@Body requestBody: RequestBody): RequestBuilder<AuthStatus>

    @POST("v1/identity")
    fun getIdentityStatus(@Body requestBody: RequestBody):
            RequestBuilder<PersonStatusData>


    @POST("v2/mall")
    fun getMall(@Body requestBody: RequestBody):
            RequestBuilder<IndexMall>


    @POST("v2/reservation/purchase")
    fun payMall(@Body requestBody: RequestBody):
            RequestBuilder<MallPayData>


    @GET("v1/notification/{user_id}")
    fun getNotifications(@Path("user_id") userId: String):
            RequestBuilder<NotificationData>

    /**
     * Marks notifications by posting a body, while fetching them uses getNotifications with the id
     * in the path.
     */
    @POST("v1/notification/check")
    fun checkNotification(@Body requestBody: RequestBody):
            RequestBuilder<JsonObject>

    /**
     * Both values go into the query string, with page written as its decimal text; for example,
     * user 42 and page 2 give v1/favorites?user_id=42&page=2.
     */
    @GET("v1/favorites")
    fun getFavorites(@Query("user_id") userId: String, @Query("page") page: Int):
            RequestBuilder<FavorData>


    /**
     * Two endpoints share the v1/share path: this GET takes the user id in the path, while
     * getWxShareData posts a body and returns WXShareData.
     */
    @GET("v1/share/{user_id}")
    fun getShareData(@Path("user_id") userId: String):
            RequestBuilder<ShareData>

    @GET(" v1/del_reservation/{reservation_no}")
    fun getCancelInfo(@Path("reservation_no") reservationNo: String):
            RequestBuilder<CancleData>

    @POST("v1/share")
    fun getWxShareData(@Body requestBody: RequestBody):
            RequestBuilder<WXShareData>

    @POST("v1/customer_service")
    fun getCustomerServicePhone(@Body requestBody: RequestBody):
            RequestBuilder<PhoneData>

    @POST("v1/dynamic_password")
    fun getDynamicPassword(@Body requestBody: RequestBody):
            RequestBuilder<DynamicPasswordData>

    @POST("v2/reservation_mine")
    fun getMyOrders(@Body requestBody: RequestBody):
            RequestBuilder<OrderListData>

    @POST("v1/reservation/detail")
    fun getOrderDetail(@Body requestBody: RequestBody):
            RequestBuilder<OrderDetail>

    /**
     * Cancels by POST with a body and gets back only a raw JsonObject, with no typed data.
     */
    @POST("v1/del_reservation")
    fun cancelReservation(@Body requestBody: RequestBody):
            RequestBuilder<JsonObject>

    //延订
    @POST("v1/reservation/extend")
    fun extendReservation(@Body requestBody: RequestBody):
            RequestBuilder<PayDepositData>

    //延订
    @POST("v1/reservation/extend_batch")
    fun extendReservationsBatch(@Body requestBody: RequestBody):
            RequestBuilder<OrderExtendResult>

    //取消延订
    @POST("v1/reservation/del_extend")
    fun cancelExtendReservation(@Body requestBody: RequestBody):
            RequestBuilder<JsonObject>

    //退款
    @POST("v1/reservation/refund")
    fun refundReservation(@Body requestBody: RequestBody):
            RequestBuilder<JsonObject>

    //支付押金
    @POST("v2/deposit")
    fun payDeposit(@Body requestBody: RequestBody):
            RequestBuilder<PayDepositData>

    /**
     * Deposit refund answers with DepositRepayData, whereas payDeposit, extendReservation and
     * payMember all share PayDepositData.
     */
    @POST("v1/del_deposit")
    fun refundDeposit(@Body requestBody: RequestBody):
            RequestBuilder<DepositRepayData>

    @POST("v1/member")
    fun getVipInfo(@Body requestBody: RequestBody):
            RequestBuilder<VipData>

    //支付VIP
    @POST("v1/member/pay")
    fun payMember(@Body requestBody: RequestBody):
            RequestBuilder<PayDepositData>


    /**
     * Deposit info is fetched by the user id in the path, while paying and refunding go through
     * payDeposit and refundDeposit.
     */
    @GET("v1/deposit/{user_id}")
    fun getDepositInfo(@Path("user_id") userId: String):
            RequestBuilder<DepositInfo>

    @POST(" v1/comment/{reservation_no}")
    fun postComment(@Path("reservation_no") resNo: String, @Body reqData: RequestBody):
            RequestBuilder<JsonObject>

    //优惠卷.
    @POST("v2/coupons/add")
    fun addCoupon(@Body requestBody: RequestBody):
            RequestBuilder<JsonObject>

    /**
     * queryCoupons posts a body, while getCoupons and getAddableCoupons fetch by the user id in
     * the path; all three yield CouponsData.
     */
    @POST("v2/coupons")
    fun queryCoupons(@Body requestBody: RequestBody):
            RequestBuilder<CouponsData>

    @GET("v2/coupons/{user_id}")
    fun getCoupons(@Path("user_id") userId: String):
            RequestBuilder<CouponsData>

    /**
     * As a GET, v2/coupons/add lists the coupons that can be added, while the same path as a POST
     * in addCoupon adds one.
     */
    @GET("v2/coupons/add/{user_id}")
    fun getAddableCoupons(@Path("user_id") userId: String):
            RequestBuilder<CouponsData>

    @GET("v1/personal/{user_id}")
    fun getUserProfile(@Path("user_id") userId: String):
            RequestBuilder<UserData>

    //预约房间-保存预定房间信息
    @PUT("v2/reservation")
    fun updateReservation(@Body requestBody: RequestBody): RequestBuilder<RoomPayData>

    /**
     * The response is typed as a list of PickDate, unlike the single-object responses elsewhere.
     */
    @POST("v1/room/calendar")
    fun getRoomCalendar(@Body requestBody: RequestBody):
            RequestBuilder<List<PickDate>>

    //预约房间-保存预定房间信息
    @POST("v2/reservation")
    fun createReservation(@Body requestBody: RequestBody): RequestBuilder<RoomPayData>


    /**
     * The path starts with a slash, so Retrofit resolves it against the host root and drops any
     * path in the base URL; the same holds for searchRooms and getRoomDetail. Longitude, latitude
     * and city travel as query parameters, with the doubles written as their decimal text.
     */
    @GET("/v1/room/filters")
    fun getRoomFilters(@Query("longitude") longitude: Double,
                       @Query("latitude") latitude: Double,
                       @Query("city") city: String):
            RequestBuilder<SearchFilter>

    /**
     * The search criteria go in the body, and the result is parsed into SearchResult.
     */
    @POST("/v1/rooms")
    fun searchRooms(@Body requestBody: RequestBody): RequestBuilder<SearchResult>

    @POST("/v1/room/details")
    fun getRoomDetail(@Body requestBody: RequestBody): RequestBuilder<RoomDetail>

    /**
     * Adding and removing a favorite use two POST paths with the same body type and a raw
     * JsonObject reply.
     */
    @POST("v1/room/favorite")
    fun addFavorite(@Body requestBody: RequestBody): RequestBuilder<JsonObject>

    @POST("v1/room/del_favorite")
    fun removeFavorite(@Body requestBody: RequestBody): RequestBuilder<JsonObject>

    @POST("v1/room/recommend")
    fun getRecommendRooms(@Body requestBody: RequestBody): RequestBuilder<RecommendRoomData>

    /**
     * Room comments are read by POST, while writing a comment uses postComment with the
     * reservation number in the path.
     */
    @POST("v1/room/comments")
    fun getRoomComments(@Body requestBody: RequestBody):
            RequestBuilder<CommentInfo>

    @POST("v1/room/real_time_price")
    fun getRealTimePrice(@Body requestBody: RequestBody):
            RequestBuilder<PriceDetail>

    @POST("v1/recommendation")
    fun getAddressRecommendation(@Body requestBody: RequestBody):
            RequestBuilder<AddressData>


}
