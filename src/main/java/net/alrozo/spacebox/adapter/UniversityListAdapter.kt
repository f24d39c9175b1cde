/*
 * Lists universities by name and address and reports a tap through the default EventBus. The event
 * carries the item, the selectable flag, and the item's city and province. The rows shown come
 * from the adapter's own data, which showSearchResult replaces. The separate universities list is
 * kept apart from those rows.
 */
package net.alrozo.spacebox.adapter

import android.content.Context

import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.data.University
import net.alrozo.spacebox.event.UniversityEvent

import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus

class UniversityListAdapter(context : Context, private var selectable : Boolean) : SuperAdapter<University>(context, null , R.layout.adapter_item_university_list) {

    private val universities = ArrayList<University>()

    /**
     * Replaces the stored copy without touching the rows on screen.
     */
    fun setUniversities(universities : List<University>){
        this.universities.clear()
        this.universities.addAll(universities)
    }

    fun getUniversities() : List<University>{
        return universities
    }

    /**
     * Shows the matches of a name search as the rows, an empty list included.
     */
    fun showSearchResult(result: List<University>) {
        clear()
        addAll(result)
    }

    override fun onBind(holder: SuperViewHolder?, viewType: Int, layoutPosition: Int, item: University?) {
        holder?.setText(R.id.adapter_university_list_name,item!!.name)
        holder?.setText(R.id.adapter_university_list_address,item!!.address)

        holder?.itemView?.setOnClickListener {
            EventBus.getDefault().post(UniversityEvent(item!!, selectable, item.city, item.province))
        }
    }
}
