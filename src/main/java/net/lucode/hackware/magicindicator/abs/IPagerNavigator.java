package net.lucode.hackware.magicindicator.abs;

/**
 * What a {@link net.lucode.hackware.magicindicator.MagicIndicator} shows: it gets the pager's scroll events
 * and is told when it is put into or taken out of the indicator.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** Rebuilds the navigator's views from its adapter. */
    void notifyDataSetChanged();
}
