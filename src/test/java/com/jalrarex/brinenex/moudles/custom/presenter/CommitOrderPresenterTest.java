/*
 * Checks the fields the order presenter sends to saveorder for different destination beans.
 * order() runs the presenter on a bare host activity with package id 8, completes sign-in through
 * the shared helper, and returns the one recorded order body. places() builds one certain place,
 * Kyoto, and one place marked with is_subject "1", which goes out as undestination. Both tests
 * mark the user as new, so trip length decides the first-order offer: six days get it, three dated
 * days do not.
 */
package com.jalrarex.brinenex.moudles.custom.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivityTest;
import com.jalrarex.brinenex.moudles.custom.model.DateBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** What the order sends: certain and uncertain places, days or dates, and the first-order offer. */
@RunWith(RobolectricTestRunner.class)
public class CommitOrderPresenterTest {

    static JsonObject order(DestinationBean bean) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // preCommitOrder starts the sign-in screen before anything is sent; signIn completes it
        // and waits for the saved order.
        new CommitOrderPresenter(host, "8", bean).preCommitOrder();
        SubmitRequirementActivityTest.signIn(host, () -> TestBackend.server().records("/v3/tripapi/saveorder").size() == 1);
        return TestBackend.server().records("/v3/tripapi/saveorder").get(0).getAsJsonObject();
    }

    static DestinationBean places() {
        DestinationBean bean = new DestinationBean();
        bean.data = new ArrayList<>();
        bean.data.add(new DestinationBean.DestinationItemBean("31", "京都"));
        DestinationBean.DestinationItemBean unsure = new DestinationBean.DestinationItemBean("3", "日本");
        // is_subject "1" makes this place uncertain, so it is sent under undestination, apart from
        // the certain ones.
        unsure.is_subject = "1";
        bean.data.add(unsure);
        return bean;
    }

    @Test
    public void newUserWithFiveDaysOrMoreGetsTheOfferAndUncertainPlacesGoApart() {
        // The new-user flag is read from preferences, so it is set before the order is built.
        PreferencesUtils.putBoolean("key_is_new_user", true);
        DestinationBean bean = places();
        bean.dayCount = "6";
        JsonObject order = order(bean);
        assertEquals("31", order.get("destination").getAsString());
        assertEquals("3", order.get("undestination").getAsString());
        assertEquals("6", order.get("day_num").getAsString());
        assertEquals("order_first_day_free", order.get("activity_key").getAsString());
    }

    @Test
    public void datesAreSentInPlaceOfDaysAndShortTripsGetNoOffer() {
        PreferencesUtils.putBoolean("key_is_new_user", true);
        DestinationBean bean = places();
        // Date counts years from 1900 and months from 0, so these three consecutive days give the
        // start and end strings checked below.
        bean.dateBean = new DateBean(Arrays.asList(new Date(2024 - 1900, 9, 1), new Date(2024 - 1900, 9, 2), new Date(2024 - 1900, 9, 3)));
        JsonObject order = order(bean);
        assertEquals("2024-10-01", order.get("start_date").getAsString());
        assertEquals("2024-10-03", order.get("end_date").getAsString());
        // With dates set, no day_num is sent, and a three-day trip gets no activity_key even for a
        // new user.
        assertFalse(order.has("day_num"));
        assertFalse(order.has("activity_key"));
    }
}
