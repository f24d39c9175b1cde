// Stands in for org.byteam.superadapter.SuperViewHolder (byteam SuperAdapter; not served by any registry).
package org.byteam.superadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/** A row's holder: child views looked up by id once and cached, plus the setters the adapters call. */
public class SuperViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> childViews = new SparseArray<>();

    SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View childView = childViews.get(id);
        if (childView == null) {
            childView = itemView.findViewById(id);
            if (childView != null) childViews.put(id, childView);
        }
        return (T) childView;
    }

    /** The library's older name for {@link #findViewById(int)}. */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public SuperViewHolder setText(int viewId, CharSequence text) {
        TextView textView = findViewById(viewId);
        textView.setText(text);
        return this;
    }

    public SuperViewHolder setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
        return this;
    }

    public SuperViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
