// Stands in for MagicIndicator's ColorTransitionPagerTitleView (net.lucode.hackware.magicindicator; not served by any registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A centred one-line tab title shown in selectedColor while its page is selected, else normalColor. */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private int mSelectedColor;
    private int mNormalColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public int getSelectedColor() { return mSelectedColor; }

    public void setSelectedColor(int selectedColor) { mSelectedColor = selectedColor; }

    public int getNormalColor() { return mNormalColor; }

    public void setNormalColor(int normalColor) { mNormalColor = normalColor; }

    @Override
    public void onSelected(int index, int totalCount) {
        // This stub switches colour at once on selection, whereas MagicIndicator's version blends
        // the two colours as the pager scrolls.
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }
}
