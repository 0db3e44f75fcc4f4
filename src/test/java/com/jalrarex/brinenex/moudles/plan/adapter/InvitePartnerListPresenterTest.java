/*
 * Robolectric tests of InvitePartnerListPresenter for plan 5. The presenter is both the adapter
 * and the load-more callback of a BaseRecyclerView, and it pages friends and search results from
 * TestBackend's canned responses. presenter() builds a fresh activity, list and presenter with a
 * callback that ignores every event. Each test primes the server paths, drives start, loadMore,
 * switchMode, searchSubmit or clearAndReloadData, and then waits on the list's child count or
 * text. The load-more row adds one child after the data rows, so two friends show as 3 children.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitePartnerListPresenterTest {

    /**
     * The first friends page asks from offset 0; the next page asks from the number already shown,
     * as the offset=2 path below shows.
     */
    private static final String FRIENDS = "/users/friends.json?offset=0&plan_id=5";

    /**
     * presenter() sets this field, and name() reads rows from it.
     */
    private BaseRecyclerView list;

    /** The presenter of plan 5 feeding a list with a load-more row, as its LoadMoreCallback. */
    private InvitePartnerListPresenter presenter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        list = new BaseRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Enabling load-more adds the trailing row that every child count here includes.
        list.setLoadMoreEnabled(true);
        host.setContentView(list);
        // None of the callbacks act, and interceptInvitationForUser returns false.
        InvitePartnerListPresenter presenter = new InvitePartnerListPresenter(host, 5, new InvitePartnerListPresenter.InvitationPartnerViewCallback() {
            public void onLoadingDataStatus(int status) {
            }

            public void onInviteFail(UserVO userVO) {
            }

            public void onUserInvited(UserVO userVO) {
            }

            public boolean interceptInvitationForUser(UserVO userVO) {
                return false;
            }
        });
        list.setAdapter(presenter);
        // Scrolling to the end makes the list call back into the same presenter that feeds it.
        list.setLoadMoreCallback(presenter);
        return presenter;
    }

    /**
     * Row 0 is the first data row, and the name sits in following_item_name.
     */
    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.following_item_name)).getText().toString();
    }

    @Test
    public void aFurtherPageOfFriendsShowsBelowTheFirst() {
        TestBackend.server().put(FRIENDS, "[{\"id\":21,\"name\":\"小林\"},{\"id\":22,\"name\":\"小川\"}]");
        TestBackend.server().put("/users/friends.json?offset=2&plan_id=5", "[{\"id\":23,\"name\":\"小野\"},{\"id\":24,\"name\":\"小池\"}]");
        InvitePartnerListPresenter presenter = presenter();

        presenter.start();
        // Two friends plus the load-more row make 3 children.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 3));
        presenter.loadMore();
        // Four friends plus the row make 5, and row 3 is the fourth friend from the second page.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 5));
        assertEquals("小池", name(3));
    }

    @Test
    public void aReloadWhileAPageIsLoadingShowsTheListAnew() {
        TestBackend.server().put(FRIENDS, "[{\"id\":21,\"name\":\"小林\"},{\"id\":22,\"name\":\"小川\"}]");
        InvitePartnerListPresenter presenter = presenter();
        presenter.start();
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 3));

        // the next page is still on its way when the list is reloaded
        presenter.loadMore();
        // offset 0 now answers with one friend, and no response is primed for the pending offset=2
        // request.
        TestBackend.server().put(FRIENDS, "[{\"id\":23,\"name\":\"小野\"}]");
        presenter.clearAndReloadData();
        // Two children, with the new friend first, means no rows of the old list or of the pending
        // page remain.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 2 && "小野".equals(name(0))));
    }

    @Test
    public void friendsStillLoadingStayOutOfTheSearchResults() {
        TestBackend.server().put(FRIENDS, "[{\"id\":21,\"name\":\"小林\"},{\"id\":22,\"name\":\"小川\"}]");
        TestBackend.server().put("/search.json?keyword=小海&offset=0&plan_id=5&type=3", "{\"total\":1,\"items\":[{\"id\":31,\"name\":\"小海\"}]}");
        InvitePartnerListPresenter presenter = presenter();

        presenter.start();
        // The switch happens while the first friends page may still be arriving.
        presenter.switchMode(InvitePartnerListPresenter.MODE_SEARCH);
        presenter.searchSubmit("小海");
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "小海") != null));
        // One search result plus the load-more row; the friends that arrive late add no rows.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aSecondSearchShowsOnlyItsOwnResults() {
        TestBackend.server().put("/search.json?keyword=小海&offset=0&plan_id=5&type=3", "{\"total\":1,\"items\":[{\"id\":31,\"name\":\"小海\"}]}");
        TestBackend.server().put("/search.json?keyword=小林&offset=0&plan_id=5&type=3", "{\"total\":2,\"items\":[{\"id\":21,\"name\":\"小林\"},{\"id\":32,\"name\":\"林一\"}]}");
        InvitePartnerListPresenter presenter = presenter();
        presenter.switchMode(InvitePartnerListPresenter.MODE_SEARCH);

        presenter.searchSubmit("小海");
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "小海") != null));
        presenter.searchSubmit("小林");
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "林一") != null));
        // The second search's two results plus the row make 3, and none of the first search's
        // results stay.
        assertEquals(3, list.getChildCount());
        assertEquals("小林", name(0));
    }
}
