/*
 * Shows Notify items in a vertical RecyclerView, or a default text view when the list is empty,
 * using the same layout as BoxReplyFragment. initView must run before showNotifies, because
 * showNotifies reads the lateinit adapter and calls requireView, and either throws if that order
 * is broken.
 */
package net.alrozo.spacebox.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.BaseFragment
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.adapter.NotifyAdapter
import net.alrozo.spacebox.data.Notify
import net.alrozo.spacebox.helper.hide
import net.alrozo.spacebox.helper.show

class MessageFragment : BaseFragment() {

    lateinit var adapter: NotifyAdapter


    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }


    override val layoutId: Int
        get() = R.layout.fragment_mine_notification


    override fun initView() {


        // The !! throws if the fragment is not attached to a context at this point.
        adapter = NotifyAdapter(context!!)
        val   layoutManager =LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ResourceIds.Id.recycle_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ResourceIds.Id.recycle_view).adapter = adapter

    }

    fun showNotifies(list: java.util.ArrayList<Notify>) {
        // This runs for every list, including an empty one, before the branch chooses which view
        // to show.
        adapter.clear()
        if(list.size!=0){
        adapter.addAll(list)
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(ResourceIds.Id.recycle_view).show()
        requireView().findViewById<TextView>(ResourceIds.Id.tv_defult).hide()
        }else{
            requireView().findViewById<RecyclerView>(ResourceIds.Id.recycle_view).hide()
            requireView().findViewById<TextView>(ResourceIds.Id.tv_defult).show()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
