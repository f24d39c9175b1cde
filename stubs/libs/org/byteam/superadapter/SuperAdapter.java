// Stands in for org.byteam.superadapter.SuperAdapter (byteam SuperAdapter; not served by any registry).
package org.byteam.superadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: one item layout (or an {@link IMulItemViewType}), an optional
 * header and footer view, and the list edits the app makes. Subclasses fill rows in {@link #onBind}.
 * As in the library, onBind's position counts the header row, if there is one.
 */
public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private static final int TYPE_HEADER = -0x100;
    private static final int TYPE_FOOTER = -0x101;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<T> mData;
    private final int mLayoutResId;
    private final IMulItemViewType<T> mMulItemViewType;
    private View mHeader;
    private View mFooter;

    /**
     * This stub is only a RecyclerView adapter, whereas the library's SuperAdapter also serves
     * ListView and GridView.
     */
    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this(context, items, layoutResId, null);
    }

    public SuperAdapter(Context context, List<T> items, IMulItemViewType<T> mulItemViewType) {
        this(context, items, 0, mulItemViewType);
    }

    private SuperAdapter(Context context, List<T> items, int layoutResId, IMulItemViewType<T> mulItemViewType) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = items == null ? new ArrayList<T>() : items;
        mLayoutResId = layoutResId;
        mMulItemViewType = mulItemViewType;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasHeaderView() ? 1 : 0) + (hasFooterView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeaderView() && position == 0) return TYPE_HEADER;
        if (hasFooterView() && position == getItemCount() - 1) return TYPE_FOOTER;
        if (mMulItemViewType == null) return 0;
        int index = hasHeaderView() ? position - 1 : position;
        return mMulItemViewType.getItemViewType(index, mData.get(index));
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) return new SuperViewHolder(mHeader);
        if (viewType == TYPE_FOOTER) return new SuperViewHolder(mFooter);
        int layout = mMulItemViewType != null ? mMulItemViewType.getLayoutId(viewType) : mLayoutResId;
        return new SuperViewHolder(mLayoutInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) return;
        onBind(holder, viewType, position, mData.get(hasHeaderView() ? position - 1 : position));
    }

    // ---------------------------------- header / footer ----------------------------------

    public void addHeaderView(View header) {
        if (hasHeaderView()) throw new IllegalStateException("You have already added a header view.");
        mHeader = withRowParams(header);
        notifyDataSetChanged();
    }

    public boolean removeHeaderView() {
        if (!hasHeaderView()) return false;
        mHeader = null;
        notifyDataSetChanged();
        return true;
    }

    public boolean hasHeaderView() {
        return mHeader != null;
    }

    public void addFooterView(View footer) {
        if (hasFooterView()) throw new IllegalStateException("You have already added a footer view.");
        mFooter = withRowParams(footer);
        notifyDataSetChanged();
    }

    public boolean removeFooterView() {
        if (!hasFooterView()) return false;
        mFooter = null;
        notifyDataSetChanged();
        return true;
    }

    public boolean hasFooterView() {
        return mFooter != null;
    }

    private static View withRowParams(View view) {
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    // ---------------------------------- list edits ----------------------------------

    public void add(T item) {
        mData.add(item);
        // The library notifies only the inserted position for a RecyclerView, but this stub
        // refreshes every row.
        notifyDataSetChanged();
    }

    /** As in the library, a null or empty list changes nothing. */
    public void addAll(List<? extends T> items) {
        if (items == null || items.isEmpty()) return;
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /** As in the library, a null or empty list changes nothing (the old rows stay). */
    public void replaceAll(List<? extends T> items) {
        if (items == null || items.isEmpty()) return;
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        if (mData.isEmpty()) return;
        mData.clear();
        notifyDataSetChanged();
    }
}
