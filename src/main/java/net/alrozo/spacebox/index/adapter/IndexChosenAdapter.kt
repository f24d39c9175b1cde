/*
 * Binds each Tag to a row that shows its name and icon. Tapping the icon opens the search result
 * page, passing the search parameters narrowed to that tag's name along with all tag names.
 * setSearchParam must run before a tap, otherwise a null searchParam is passed.
 */
package net.alrozo.spacebox.index.adapter

import android.content.Context
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.index.data.Tag
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder

class IndexChosenAdapter(context: Context) : SuperAdapter<Tag>(context, null, R.layout.adapter_item_index_chosen) {
    private var searchParam: SearchParam? = null
    /**
     * Filled from the adapter data on the first tap and reused by every later tap.
     */
    private var tagNames: ArrayList<String>? = ArrayList()

    fun setSearchParam(param: SearchParam) {
        this.searchParam = param
    }

    override fun onBind(holder: SuperViewHolder?, viewType: Int, layoutPosition: Int, item: Tag?) {
        holder!!
        item!!
        holder.setText(R.id.adapter_item_index_chosen_text, item.name)
        with(holder.findViewById<ImageView>(R.id.adapter_item_index_chosen_image), {
            ImageLoader2.with(this)
                    .load(item.icon)
                    .into(this)
            this.setOnClickListener {
                // collect all tag names once, on the first click
                if (tagNames!!.isEmpty())
                    getData().forEach { tagNames?.add(it.name) }
                // Replaces the feature list instead of adding to it, so tapping a tag named A
                // leaves featureList as [A] on the shared searchParam.
                searchParam?.featureList?.clear()
                searchParam?.featureList?.add(item.name)
                ARouter.getInstance().build("/search/result")
                        .withParcelable("searchParam", searchParam)
                        .withStringArrayList("tagArray", tagNames)
                        .navigation()
            }
        })
    }
}
