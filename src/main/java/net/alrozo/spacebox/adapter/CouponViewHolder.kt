/*
 * Plain ViewHolder that only carries the inflated coupon row view.
 */
package net.alrozo.spacebox.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class CouponViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)
