/*
 * UI tests of the consultation order screens. TestBackend's server answers exact request paths
 * with canned JSON and records what was posted. TestBackend.waitFor polls until a condition holds,
 * because responses arrive asynchronously. SubmitRequirementActivityTest.next builds the activity
 * that the previous screen started. The tests cover the list loading page 1 for the stored uid, a
 * row opening the detail and rating screens, the rule and guide screens closing on tap, and a
 * pull-up appending page 2.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivityTest;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.SharePreferencesTag;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvisoryListActivityTest {
    /**
     * One order with service_status "3", which the list shows as 服务待评价 with a 评价 action; its
     * question supplies the destination the detail screen shows.
     */
    static final String ORDER = "{\"order_id\":\"9\",\"service_status\":\"3\",\"orderQuestion\":{\"place_names\":\"京都\",\"travel_days\":\"5天\"}}";

    @Test
    public void listsOrdersAndOpensDetailAndRating() {
        // The uid stored under KEY_UID becomes the user_id query parameter, so the registered
        // paths must match these URLs exactly or the list stays empty.
        PreferencesUtils.putString(SharePreferencesTag.KEY_UID, "5");
        TestBackend.server().put("/v3/consultOrder/userOrderPages?page=1&user_id=5", "{\"code\":1,\"data\":{\"list\":[" + ORDER + "]}}");
        TestBackend.server().put("/v3/consultOrder/orderDetail?order_id=9", "{\"code\":1,\"data\":" + ORDER + "}");
        AdvisoryListActivity list = Robolectric.buildActivity(AdvisoryListActivity.class).setup().get();
        // With one order, the adapter's count is above 1, and the order's row is read at position
        // 1 below.
        assertTrue(TestBackend.waitFor(() -> list.findViewById(R.id.advisory_list) != null
                && ((PullToRefreshListView) list.findViewById(R.id.advisory_list)).getRefreshableView().getAdapter().getCount() > 1));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.advisory_list)).getRefreshableView();
        // getView builds the row directly from the adapter, independent of what the ListView has
        // laid out.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("服务待评价", ((TextView) row.findViewById(R.id.order_status_text)).getText().toString());
        // Clicking the row opens the detail screen, which fetches orderDetail for order 9 and
        // shows 京都 once that answer arrives.
        row.performClick();
        AdvisoryDetailActivity detail = SubmitRequirementActivityTest.next(list, AdvisoryDetailActivity.class);
        assertTrue(TestBackend.waitFor(() -> detail.findViewById(R.id.destination_text) != null
                && "京都".contentEquals(((TextView) detail.findViewById(R.id.destination_text)).getText())));

        // The same row's operator button reads 评价 for a status-3 order and opens the rating
        // screen.
        assertEquals("评价", ((TextView) row.findViewById(R.id.operator_text)).getText().toString());
        row.findViewById(R.id.operator_text).performClick();
        CommentAdvisoryActivity comment = SubmitRequirementActivityTest.next(list, CommentAdvisoryActivity.class);
        // Choosing 不满意 without a reason leaves submit disabled; switching to 满意 lets it submit.
        comment.findViewById(R.id.bad_layout).performClick();
        assertFalse("不满意 needs a chosen reason", comment.findViewById(R.id.submit_text).isEnabled());
        comment.findViewById(R.id.good_layout).performClick();
        comment.findViewById(R.id.submit_text).performClick();
        // Waits for exactly one appraise request and a dialog; the posted appraise_level is 满意.
        assertTrue(TestBackend.waitFor(() -> TestBackend.server().records("/v3/consultOrder/appraise").size() == 1 && ShadowDialog.getLatestDialog() != null));
        assertEquals("满意", TestBackend.server().records("/v3/consultOrder/appraise").get(0).getAsJsonObject().get("appraise_level").getAsString());
        // Tapping 知道了 and idling the main looper lets the dismissal finish the rating screen.
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了");
        ShadowLooper.idleMainLooper();
        assertTrue(comment.isFinishing());
    }

    @Test
    public void ruleAndGuideScreensCloseOnTap() {
        // The process image on the edit screen opens the rule screen, titled with the
        // advisory_process_rule string, and a tap anywhere on its content closes it.
        EditAdvisoryActivity edit = Robolectric.buildActivity(EditAdvisoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.advisory_process_image).performClick();
        AdvisoryRuleDescActivity rule = SubmitRequirementActivityTest.next(edit, AdvisoryRuleDescActivity.class);
        assertEquals(edit.getString(R.string.advisory_process_rule), ((TextView) rule.findViewById(R.id.title_text)).getText().toString());
        rule.findViewById(R.id.content_layout).performClick();
        assertTrue(rule.isFinishing());
        AdvisoryGuideActivity guide = Robolectric.buildActivity(AdvisoryGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvisoryGuideActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.known_text).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullUpAppendsTheNextPage() throws Exception {
        PreferencesUtils.putString(SharePreferencesTag.KEY_UID, "5");
        TestBackend.server().put("/v3/consultOrder/userOrderPages?page=1&user_id=5", "{\"code\":1,\"data\":{\"list\":[" + ORDER + "]}}");
        // Page 2 returns the same order with order_id 10, so exactly one more row shows that it
        // was appended.
        TestBackend.server().put("/v3/consultOrder/userOrderPages?page=2&user_id=5", "{\"code\":1,\"data\":{\"list\":[" + ORDER.replace("\"9\"", "\"10\"") + "]}}");
        AdvisoryListActivity list = Robolectric.buildActivity(AdvisoryListActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> list.findViewById(R.id.advisory_list) != null
                && ((PullToRefreshListView) list.findViewById(R.id.advisory_list)).getRefreshableView().getAdapter().getCount() > 1));
        PullToRefreshListView pull = list.findViewById(R.id.advisory_list);
        // Row count after page 1, the baseline for the append check.
        int rowsOfPage1 = pull.getRefreshableView().getAdapter().getCount();

        // the user pulls up at the end of the list
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        // The listener field is private in the pull-to-refresh library, so it is read by
        // reflection and its onPullUpToRefresh callback is called directly.
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
        assertTrue(TestBackend.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == rowsOfPage1 + 1));
    }
}
