/*
 * Orders profile journal items by their discovery item's departure_date, latest date first, with
 * undated items placed before all dated ones.
 */
package com.jalrarex.brinenex.moudles.user;

import com.jalrarex.brinenex.model.VO.ProfileJournalListItemVO;
import com.jalrarex.brinenex.util.Utils;

import java.util.Comparator;
import java.util.Date;

public class JournalComparator implements Comparator<ProfileJournalListItemVO> {

    @Override
    public int compare(ProfileJournalListItemVO o1, ProfileJournalListItemVO o2) {
        if (o1.discoveryItemVO.departure_date == null
                || o1.discoveryItemVO.departure_date.length() <= 0) {
            return (o2.discoveryItemVO.departure_date == null
                    || o2.discoveryItemVO.departure_date.length() <= 0) ? 0 : -1;
        } else {
            if (o2.discoveryItemVO.departure_date == null
                    || o2.discoveryItemVO.departure_date.length() <= 0) {
                return 1;
            } else {
                // Dates are parsed as yyyy/MM/dd. Two undated items compare as 0, and so do items
                // dated the same day.
                Date date1 = Utils.getDate(o1.discoveryItemVO.departure_date, "yyyy/MM/dd");
                Date date2 = Utils.getDate(o2.discoveryItemVO.departure_date, "yyyy/MM/dd");
                if (date1.before(date2)) {
                    return 1;
                } else if (date1.after(date2)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
