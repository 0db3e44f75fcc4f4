/*
 * Checks that showing the publish view for a place comment whose extra info holds no images queues
 * no slide-in panel.
 */
package com.jalrarex.brinenex.common.view.poicomment;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalrarex.brinenex.model.PoiComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiCommentPublishViewTest {

    @Test
    public void aCommentWithoutImagesShowsNoPanel() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PoiCommentPublishView view = new PoiCommentPublishView(host);
        // The view is attached to the activity before the comment is set and show is called.
        host.setContentView(view);
        PoiComment comment = new PoiComment();
        // An empty JSON object gives the comment no images.
        comment.extra_info = "{}";
        view.setPoiComment(comment);

        view.show();
        assertFalse(view.handler.hasMessages(1)); // no panel is due to slide in
    }
}
