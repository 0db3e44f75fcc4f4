/*
 * Checks that ChatAllHistoryFragment, added to a host through commitNow, clears its swipe-refresh
 * spinner when onHiddenChanged(false) reports it shown again. The spinner is set to refreshing by
 * hand first, as if the user had pulled down.
 */
package com.jalrarex.brinenex.moudles.chat.fragment;

import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatAllHistoryFragmentTest {

    @Test
    public void showingTheHistoryAgainEndsTheRefresh() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatAllHistoryFragment history = ChatAllHistoryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
        SwipeRefreshLayout refresh = history.getView().findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true); // pulled down
        history.onHiddenChanged(false);
        assertFalse(refresh.isRefreshing());
    }
}
