/*
 * Shared fragment base. onCreateView inflates layoutId, and onViewCreated runs initView and then
 * registers on the EventBus when needed. onDestroyView unregisters, so the subscription lasts
 * exactly as long as the view.
 */
package net.alrozo.spacebox

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the tab and message fragments: inflates layoutId, then calls initView. A fragment with
 * @Subscribe methods is registered on the default EventBus while its view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int

    /**
     * Runs once the view exists, so requireView() works here.
     */
    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Registered after initView, because the subscribers use the views it sets up.
        if (javaClass.declaredMethods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Throws before onCreateView has returned a view and after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view yet")
}
