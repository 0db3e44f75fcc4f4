package com.jalrarex.brinenex.common.interfaces;

import java.util.List;

/**
 * An adapter whose rows fall into sections, for an index bar beside its list.
 */
public interface BrinenexSectionIndexer {

    /**
     * The section labels, in order.
     */
    Object[] getSections();

    /**
     * The section that the row at the given position belongs to.
     */
    int getSectionIndexByListViewPosition(int listViewPosition);

    /**
     * The row position where the section starts.
     */
    int getListViewPositionBySectionIndex(int sectionIndex);

    /**
     * The place names shown for the sections.
     */
    List<String> getLocations();
}
