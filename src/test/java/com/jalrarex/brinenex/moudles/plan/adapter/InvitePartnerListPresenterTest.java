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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitePartnerListPresenterTest {

    @Test
    public void aFurtherPageOfFriendsShowsBelowTheFirst() {
        TestBackend.server().put("/users/friends.json?offset=0&plan_id=5", "[{\"id\":21,\"name\":\"小林\"},{\"id\":22,\"name\":\"小川\"}]");
        TestBackend.server().put("/users/friends.json?offset=2&plan_id=5", "[{\"id\":23,\"name\":\"小野\"},{\"id\":24,\"name\":\"小池\"}]");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a list with a load-more row, which the presenter feeds as its LoadMoreCallback
        BaseRecyclerView list = new BaseRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setLoadMoreEnabled(true);
        host.setContentView(list);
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
        list.setLoadMoreCallback(presenter);

        presenter.start();
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 3));
        presenter.loadMore();
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 5));
        assertEquals("小池", ((TextView) list.getChildAt(3).findViewById(R.id.following_item_name)).getText().toString());
    }
}
