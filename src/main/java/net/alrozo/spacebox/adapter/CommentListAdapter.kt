/*
 * Binds each RoomComment into a row from adapter_item_room_comment: avatar, name, date, content,
 * an optional official reply, a membership badge and up to three picture thumbnails. Because rows
 * are recycled, every optional view is set in both directions on each bind. Tapping a thumbnail
 * opens /activity/zoom with the comment's full image list and the tapped index.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.data.RoomComment
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadCircleResource
import net.alrozo.spacebox.image.loadCircleUrl
import net.alrozo.spacebox.image.loadRoundedUrl
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder

class CommentListAdapter(context: Context) : SuperAdapter<RoomComment>(context,null, R.layout.adapter_item_room_comment) {
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: RoomComment) {
        // A comment that is anonymous or has no head image URL gets the app icon, so anonymous
        // authors never show their picture.
        if (item.headImageUrl!=null&&!item.anonymous){
            holder.findViewById<ImageView>(R.id.commentUserImage).loadCircleUrl(item.headImageUrl)
        }else{
            holder.findViewById<ImageView>(R.id.commentUserImage).loadCircleResource(R.mipmap.icon)
        }
        holder.setText(R.id.commentUserName, item.name)
        holder.setText(R.id.commentDate, item.createDate)
        holder.setText(R.id.commentContent, item.content)
        // TextUtils.isEmpty treats null and empty alike, so either one hides the reply line, and
        // its text is cleared as well.
        if (TextUtils.isEmpty(item.reply)) {
            holder.setText(R.id.commentReply, "")
            holder.setVisibility(R.id.commentReply, View.GONE)
        } else {
            holder.setText(R.id.commentReply, "官方回复：" + item.reply)
            holder.setVisibility(R.id.commentReply, View.VISIBLE)
        }
        if (item.memberShip) {
            holder.setVisibility(R.id.commentVip, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.commentVip, View.GONE)
        }
        val commentImageVIewList = arrayListOf<ImageView>()
        commentImageVIewList.add(holder.findViewById<ImageView>(R.id.commentImage1))
        commentImageVIewList.add(holder.findViewById<ImageView>(R.id.commentImage2))
        commentImageVIewList.add(holder.findViewById<ImageView>(R.id.commentImage3))
        // All three slots are hidden and emptied first, so a recycled row never keeps pictures
        // from its previous comment.
        for (i in 0 until commentImageVIewList.size) {
            ViewUtils.hide(commentImageVIewList.get(i))
            commentImageVIewList.get(i).setImageBitmap(null)
        }
        //加载图片
        if (item.imageList!=null && item.imageList.size > 0) {
            for (i in 0 until item.imageList.size) {
                // Images beyond the third are not shown but still go to the zoom screen. With five
                // URLs, slots 0 to 2 display, and tapping slot 2 opens the zoom at position 2 of
                // all five.
                if (i < commentImageVIewList.size) {
                    commentImageVIewList.get(i)
                        .loadRoundedUrl(item.imageList.get(i), 5)
                    ViewUtils.show(commentImageVIewList.get(i))
                    commentImageVIewList.get(i).setOnClickListener {
                        ARouter.getInstance().build("/activity/zoom").withStringArrayList("zoomUrlList", item.imageList)
                            .withInt("zoomUrlPosition", i)
                            .navigation()
                    }
                }
            }
        }
    }
}
