// Stands in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator; not served by any registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title; the navigator tells it when its page is selected or left. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    /**
     * MagicIndicator also declares onEnter and onLeave.
     */
    void onDeselected(int index, int totalCount);
}
