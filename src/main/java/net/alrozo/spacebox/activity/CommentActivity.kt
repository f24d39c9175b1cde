/*
 * Shows a summary of a reservation and collects a written review, three star ratings, an anonymous
 * flag and up to three photos, then posts them as one JSON comment. Photos travel one at a time:
 * tapping a tile records its index and mode, TakePhotoHelper picks the image, onActivityResult
 * hands the path to uploadImage, and on upload success the two parallel lists are updated and the
 * tiles are redrawn. imagePaths and imageUrls must stay the same length with matching indices, and
 * an empty string in both marks the trailing "add" tile. submitComment sends only the non-empty
 * URLs.
 */
package net.alrozo.spacebox.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.congmingzufang.spacebox.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_comment.*
import kotlinx.android.synthetic.main.item_add_image.view.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.ImagResponse
import net.alrozo.spacebox.data.OrderItem
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.StorageHelper
import net.alrozo.spacebox.helper.hide
import net.alrozo.spacebox.helper.hideKeyboard
import net.alrozo.spacebox.helper.show
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.takephotoSdk.TakePhotoHelper
import net.alrozo.takephotoSdk.TextListener

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.textColor
import org.json.JSONArray
import org.json.JSONObject

class CommentActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "reservation_detail" extra in onCreate; the cast throws if the extra is
     * missing or of another type.
     */
    private lateinit var orderItem: OrderItem
    /**
     * Index of the last tapped tile, read later in uploadImage's success callback to decide which
     * slot to overwrite or delete.
     */
    private var selectedIndex: Int = 0 // 选中的位置
    /**
     * True when the tapped tile was the empty placeholder, so the next upload is inserted before
     * it instead of replacing a slot.
     */
    private var appendMode = false //是否是追加的模式
    /**
     * Counts every tile, placeholder included, so three real photos leave no add tile.
     */
    private val maxImages = 3
    /**
     * Local file paths used to draw the thumbnails; same indices as imageUrls.
     */
    private val imagePaths = ArrayList<String>()
    /**
     * Server URLs returned by each upload, sent with the comment.
     */
    private val imageUrls = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        orderItem = intent.getSerializableExtra("reservation_detail") as OrderItem
        // Must run before pickPhoto or handleResult are used on this activity.
        TakePhotoHelper.init(this@CommentActivity,StorageHelper.getImageDir(mContext),0)
        initViews()
    }

    private fun initViews() {
        titleBar.setTitleText("评价盒子")
        bt_submit.setOnClickListener(this)
        ImageLoader2.with(mContext)
                .load(orderItem.cover)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(item_image)
        score.text = orderItem.star.toString()
        item_title.text = orderItem.title
        // 添加个性标签
        features.removeAllViews()
        for (f in orderItem.features) {
            val feature = TextView(mContext)
            val parms = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            feature.text = f
            feature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            feature.setBackgroundResource(R.drawable.item_feature_border)
            feature.includeFontPadding = false
            // These values are raw pixels, not dp.
            feature.setPadding(4, 2, 4, 2)
            feature.textColor = ContextCompat.getColor(mContext, R.color.TextHint)
            parms.setMargins(0, 0, 10, 0)
            feature.layoutParams = parms
            features.addView(feature)

        }
        item_price.text = orderItem.price
        using_time.text = orderItem.duration

        val timeFormat = SimpleDateFormat("yy/MM/dd HH:mm")
        // start_at and end_at must match this pattern or parse throws and the screen fails to
        // open; they are shown in the shorter two-digit-year form joined by a hyphen.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val start = inputFormat.parse(orderItem.start_at)
        val end = inputFormat.parse(orderItem.end_at)

        using_detail.text = "${timeFormat.format(start)}-${timeFormat.format(end)}"

        et_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts characters of the current text; a null Editable would display "null".
                tv_text_num.text = "${s?.length}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Seeds both lists with one placeholder so the first layout shows a single add tile.
        imagePaths.add("")
        imageUrls.add("")
        rebuildImageViews()
    }

    override fun onClick(v: View?) {
        when (v) {
            bt_submit -> {
                // A review shorter than 15 characters is rejected with a toast and nothing is
                // sent.
                if (et_text.text.length < 15) {
                    Toast.makeText(mContext, "请输入至少15个字评价", Toast.LENGTH_SHORT).show()
                    return
                }
                this.submitComment()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TakePhotoHelper.handleResult(requestCode,resultCode,this@CommentActivity,data,object : TextListener {
            override fun onText(path: String) {
                uploadImage(path)
            }
        });
    }

    private fun submitComment() {
        val remarkJO = JSONObject()
        // toInt truncates, so a rating of 3.5 is sent as 3.
        remarkJO.put("clean", clean_star.rating.toInt())
        remarkJO.put("design", design_star.rating.toInt())
        remarkJO.put("service", service_star.rating.toInt())
        val params = JSONObject()
        params.put("user_id", UserSession.userId)
        params.put("content", et_text.text.toString())
        params.put("anonymous", nameCheckBox.isChecked)
        params.put("remark", remarkJO)
        val imageJA = JSONArray()
        imageUrls.forEach {
            // Skips placeholders so only uploaded image URLs reach the server.
            if (it != "") {
                imageJA.put(it)
            }
        }
        params.put("images", imageJA)
        val api = ApiClient.getInstance().createService(ApiService::class.java)
        api.postComment(orderItem.reservation_no, ApiClient.JsonBodies.createBody(params.toString())).subscribe(object : ApiCallback<com.google.gson.JsonObject>() {
            override fun onSuccess(response: com.google.gson.JsonObject) {
                Toast.makeText(mContext, "评价成功", Toast.LENGTH_LONG).show()
                // Lets the order detail screen reload before this screen closes; a failed post
                // leaves the screen open with nothing shown.
                EventBus.getDefault().post(AppEvent.REFRESH_ORDERDETAIL)
                finish()
            }

            override fun onError(throwable: Throwable) {

            }
        })

    }

    //上传图片
    private fun uploadImage(imagePath: String) {
        val file = File(imagePath)
        val content = MediaType.parse("text/plain")
        // The user id, reservation number and the fixed type "comment" go as plain-text parts next
        // to the file part named "file".
        val userIdPart = RequestBody.create(content, UserSession.userId)
        val svrOrderNumPart = RequestBody.create(content, orderItem.reservation_no)
        val typePart = RequestBody.create(content, "comment")

        val picContent = MediaType.parse("multipart/form-data")
        val requestFile = RequestBody.create(picContent, file)
        val scanPicPart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val api = ApiClient.getInstance().createService(ApiService::class.java)
        api.uploadReservationImage(scanPicPart, userIdPart, typePart, svrOrderNumPart).subscribe(object : ApiCallback<ImagResponse>() {
            override fun onSuccess(response: ImagResponse) {
                Toast.makeText(mContext, response.msg, Toast.LENGTH_LONG).show()
                if (appendMode) { //是否追加到最后
                    // Inserting at size - 1 keeps the placeholder last, e.g. ["a",""] becomes
                    // ["a","b",""].
                    imagePaths.add(imagePaths.size - 1, imagePath)
                    imageUrls.add(imageUrls.size - 1, response.img)
                    // With ["a","b","c",""] the size is 4, so the entry at index 3, the
                    // placeholder, is removed and three photos remain with no add tile; remove by
                    // value takes the first equal entry, which is that placeholder since earlier
                    // entries are real paths.
                    if (imagePaths.size > maxImages) {
                        imagePaths.remove(imagePaths[maxImages])
                        imageUrls.remove(imageUrls[maxImages])
                    }
                } else {
                    // Replace mode overwrites the tapped slot in both lists, keeping them aligned.
                    imagePaths[selectedIndex] = imagePath;
                    imageUrls[selectedIndex] = response.img;
                }
                rebuildImageViews()
            }

            override fun onError(throwable: Throwable) {
                Log.d("http error", "throwable==" + throwable);
            }
        })
    }

    private fun rebuildImageViews() {
        // Tiles are rebuilt from scratch on every change, so each listener holds only the index it
        // had at build time.
        linear_images.removeAllViews()
        imagePaths.forEachIndexed { index, image ->
            val itemImage = mContext.layoutInflater.inflate(R.layout.item_add_image, null)
            val imageView = itemImage.iv_add_image
            val imageDel = itemImage.iv_del
            if (TextUtils.isEmpty(image)) {
                imageDel.hide()
                imageView.setImageResource(R.mipmap.add_photo)
            } else {
                imageDel.show()
                ImageLoader2.with(mContext).load(image).into(imageView)
            }

            // The delete icon's tag carries the list index it removes.
            imageDel.tag = index
            imageView.setTag(R.id.image_tag, image)
            /**
             * 添加
             */
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the index tag that is set on the image view after this listener is
                    // attached.
                    selectedIndex = v!!.tag.toString().toInt();
                    // An empty stored path means the placeholder tile was tapped.
                    appendMode = (v.getTag(R.id.image_tag) == "")
                    //隐藏软键盘
                    hideKeyboard(this@CommentActivity)
                    TakePhotoHelper.pickPhoto(this@CommentActivity)
                }
            })
            // Set after the image_tag key, so the plain tag holds the index while image_tag holds
            // the path.
            imageView.tag = index;
            /**
             * 删除
             */
            imageDel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectedIndex = v!!.tag.toString().toInt();
                    // Both lists drop the same index to stay aligned.
                    imagePaths.removeAt(selectedIndex)
                    imageUrls.removeAt(selectedIndex)
                    // Restores the placeholder only when it had been dropped for a full set, e.g.
                    // deleting index 1 from ["a","b","c"] leaves ["a","c"] and adds "" back;
                    // deleting from ["a","b",""] leaves a placeholder already last, so nothing is
                    // added.
                    if (imagePaths.size < maxImages && !TextUtils.isEmpty(imagePaths[imagePaths.size - 1])) {//最后一个有图
                        imagePaths.add("") //添加一个空位
                        imageUrls.add("") //添加一个辅助空图
                    }
                    rebuildImageViews()
                }
            })
            linear_images.addView(itemImage)
        }

    }
}
