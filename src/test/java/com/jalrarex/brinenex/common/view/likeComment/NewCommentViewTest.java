/*
 * Binds comments to a single comment row view and checks what the row shows. It also checks that
 * taps on the place and author labels start no screen when the comment lacks the data to link to.
 * The second test binds twice to the same view, as a reused row is bound, to check that the first
 * comment's author does not linger.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.CommentVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCommentViewTest {

    @Test
    public void aPlaceWithoutImpressionLinkIgnoresTheTap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewCommentView view = new NewCommentView(host);
        CommentVO comment = new CommentVO();
        comment.from_id = 7;
        comment.from_name = "Ann";
        comment.content = "Nice";
        // Only a location name is set, with no impression link; the label shows the name with a
        // suffix added.
        comment.location_name = "西湖";
        view.setData(comment);

        TextView place = view.findViewById(R.id.comment_newest_location_name);
        assertEquals("西湖的印象", place.getText().toString());
        place.performClick();
        // No activity was started, so the tap was ignored.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aReusedRowDoesNotKeepThePreviousAuthor() {
        // NewCommentsView rebinds its rows, so one view shows comment after comment
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewCommentView view = new NewCommentView(host);
        CommentVO first = new CommentVO();
        first.from_id = 7;
        first.from_name = "Ann";
        first.content = "Nice";
        view.setData(first);
        CommentVO unnamed = new CommentVO();
        unnamed.from_id = 8;
        // from_name is left unset here, unlike in the first comment, so the name label should end
        // up empty.
        unnamed.content = "Great";
        view.setData(unnamed);

        TextView name = view.findViewById(R.id.comment_newest_name);
        assertEquals("", name.getText().toString());
        name.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
