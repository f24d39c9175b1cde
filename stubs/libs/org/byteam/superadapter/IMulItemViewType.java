// Stands in for org.byteam.superadapter.IMulItemViewType (byteam SuperAdapter; not served by any registry).
package org.byteam.superadapter;

/** Picks a row layout per item, for adapters with several kinds of rows. */
public interface IMulItemViewType<T> {

    /** Kept for ListView parity; a RecyclerView does not ask for it. */
    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);
}
