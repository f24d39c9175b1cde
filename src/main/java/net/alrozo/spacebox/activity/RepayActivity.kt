/*
 * Collects a refund request for a reservation: a free-text description and up to three photos,
 * each uploaded as soon as it is picked. Tapping a thumbnail sets selectedIndex and inserting,
 * then opens the photo picker. onActivityResult passes the picked path to uploadImage. On a
 * successful upload, the callback updates the parallel imagePaths/imageUrls lists and rebuilds the
 * row with refreshImages. The submit button posts the reservation number and description as JSON,
 * and on success shows a dialog whose button closes the screen.
 */
package net.alrozo.spacebox.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R

import java.io.File

import kotlinx.android.synthetic.main.activity_repay.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.ImagResponse
import net.alrozo.spacebox.helper.StorageHelper
import net.alrozo.spacebox.helper.hide
import net.alrozo.spacebox.helper.hideKeyboard
import net.alrozo.spacebox.helper.show
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.glide.GlideApp
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import net.alrozo.takephotoSdk.TakePhotoHelper
import net.alrozo.takephotoSdk.TextListener

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.layoutInflater
import org.json.JSONObject

class RepayActivity: BaseActivity(), View.OnClickListener {
    /**
     * Index of the thumbnail last tapped. The upload callback reads it when replacing a photo.
     */
    private var selectedIndex = 0
    private val maxImageCount = 3

    /**
     * Set in onCreate from the "reservation_no" extra before initViews reads it. It is sent with
     * every upload and with the refund request.
     */
    private lateinit var reservationNo: String

    // set when the empty slot was tapped: the uploaded image is inserted instead of replacing selectedIndex
    private var inserting: Boolean = false
    /**
     * Local file paths shown as thumbnails, kept index-aligned with imageUrls. An empty string
     * marks the trailing add slot, which is present only while fewer than maxImageCount photos are
     * held.
     */
    private val imagePaths = ArrayList<String>()
    /**
     * Image addresses returned by each successful upload, at the same index as their local path.
     */
    private val imageUrls = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repay)
        reservationNo = intent.getStringExtra("reservation_no")
        TakePhotoHelper.init(this@RepayActivity, StorageHelper.getImageDir(context), 0)
        initViews()
    }

    fun initViews() {
        titleBar.setTitleText("申请退款")
        bt_repay.setOnClickListener(this)
        tv_reservation_no.setText(reservationNo)
        et_text.addTextChangedListener(object : TextWatcher {//限制输入框内字数
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {

                // Shows the current length against the 520 limit on every edit. From 520
                // characters on, each further change also shows a toast.
                tv_text_num.text = editable?.length.toString() + "/520，最少输入15字"
                if (editable != null) {
                    if (editable.length >= 520) {
                        Toast.makeText(context, "意见描述请在520字以内", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        // Seeds both lists with one empty entry, so the row starts as a single add slot.
        imagePaths.add("")
        imageUrls.add("")
        refreshImages()
    }

    //上传退款申请信息
    override fun onClick(v: View?) {
        if (v == bt_repay) {//申请退款
            submitRefund()
        }
    }

    fun submitRefund() {
        val para = JSONObject()
        para.put("user_id", UserSession.userId)
        para.put("reservation_no", reservationNo)
        para.put("reason", "默认原因")
        para.put("detail", et_text.text.toString())

        // The JSON is sent as the request body; the reason is a fixed string and only the detail
        // comes from the user.
        ApiClient.getInstance().createService(ApiService::class.java).refundReservation(ApiClient.JsonBodies.createBody(para.toString())).subscribe(object : ApiCallback<JsonObject>() {
            override fun onSuccess(result: JsonObject) {
                BaseDialog.Builder(context)
                        .setTitle("提交成功")
                        .setMessage("退款审核结果将于24小时内已短信形式通知\n如有问题请联系客服" + resources.getString(R.string.app_name) + "?")
                        .setRightButton("返回订单", DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss()
                            // Dismissing and finishing returns to the previous screen once the
                            // refund is accepted.
                            finish()

                        }).create()

            }

            // A failed request is ignored, so the screen stays as it was and the user can submit
            // again.
            override fun onError(throwable: Throwable) {


            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // TakePhotoHelper reports the picked file's path through onText, which starts its upload
        // at once.
        TakePhotoHelper.handleResult(requestCode, resultCode, this, data, object : TextListener {
            override fun onText(path: String) {

                uploadImage(path)

            }
        })
    }

    //上传图片
    private fun uploadImage(path: String) {
        val file = File(path)
        val multipartUserId = RequestBody.create(MediaType.parse("text/plain"), UserSession.userId)
        val multipartReservationNo = RequestBody.create(MediaType.parse("text/plain"), reservationNo)
        val multipartType = RequestBody.create(MediaType.parse("text/plain"), "refund")

        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The image travels as the form part "file", alongside plain-text parts for user id, type
        // and reservation number.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        ApiClient.getInstance().createService(ApiService::class.java).uploadReservationImage(body, multipartUserId, multipartType, multipartReservationNo).subscribe(object : ApiCallback<ImagResponse>() {
            override fun onSuccess(result: ImagResponse) {
                Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                Log.d("http success", "result==" + result.toString())
                // Insertion goes before the last entry, the add slot. For example, with two photos
                // plus the slot (size 3), inserting gives size 4. The entry at index 3, the slot,
                // is then dropped, leaving three photos and no add slot.
                if (inserting) {
                    imagePaths.add(imagePaths.size - 1, path)
                    imageUrls.add(imageUrls.size - 1, result.img)
                    if (imagePaths.size > maxImageCount) {
                        imagePaths.remove(imagePaths.get(maxImageCount))
                        imageUrls.remove(imageUrls.get(maxImageCount))

                    }
                } else {
                    // Replacing a photo keeps the list size, so the add slot is unaffected.
                    imagePaths.set(selectedIndex, path)
                    imageUrls.set(selectedIndex, result.img)
                }
                refreshImages()
            }

            // Only logs; the lists and thumbnails keep their previous state.
            override fun onError(throwable: Throwable) {

                Log.d("http error", "throwable==" + throwable)
            }


        })


    }


    private fun refreshImages() {
        // The row is rebuilt from scratch on every change, so each view's tag matches its current
        // index.
        linear_images.removeAllViews()
        for (i in imagePaths.indices) {
            val imagePath = imagePaths[i]
            val imageView = context.layoutInflater.inflate(R.layout.item_add_image, null)
            val ivAddImage = imageView.findViewById<View>(R.id.iv_add_image) as ImageView
            val ivDelImage = imageView.findViewById<View>(R.id.iv_del) as ImageView
            if (TextUtils.isEmpty(imagePath)) {
                ivDelImage.hide()
                ivAddImage.setImageResource(R.mipmap.add_photo)
            } else {
                ivDelImage.show()
                GlideApp.with(context).load(imagePath).into(ivAddImage)
            }

            ivDelImage.tag = i
            ivAddImage.tag = i
            ivDelImage.setOnClickListener {
                selectedIndex = Integer.valueOf(it.tag.toString())
                imagePaths.removeAt(selectedIndex)
                imageUrls.removeAt(selectedIndex)
                // The add slot is re-appended only if the list is now short and ends in a photo.
                // Three photos minus one gives [p, p] plus a new slot. With a slot already at the
                // end, nothing is added.
                if (imagePaths.size < maxImageCount && !TextUtils.isEmpty(imagePaths[imagePaths.size - 1])) {
                    imagePaths.add("")
                    imageUrls.add("")
                }
                refreshImages()
            }
            ivAddImage.setTag(R.id.image_tag, imagePath)
            ivAddImage.setOnClickListener {

                selectedIndex = Integer.valueOf(it.tag.toString())
                // The path stored under image_tag is empty only for the add slot, so tapping that
                // slot inserts a photo while tapping a photo replaces it.
                inserting = it.getTag(R.id.image_tag) == ""
                hideKeyboard(this@RepayActivity)
                TakePhotoHelper.pickPhoto(this@RepayActivity);


            }
            linear_images.addView(imageView)
        }
    }
}
