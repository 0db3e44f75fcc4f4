/*
 * Opens the lists reached from the custom tab, each against its own stub, and checks that a row
 * with the stubbed text appears; one route row is tapped through to the web screen. The pay-result
 * screen and the share screen are opened with no client installed in the test environment, and
 * each must toast and finish.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lists the custom tab opens (routes, designers, comments, articles), the pay result and the mini-program share. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Stubs the path, builds the activity and polls until the text is shown. On each poll
     * content_list is laid out at 720 by 1280, because a RecyclerView creates its row views only
     * during layout.
     */
    static <T extends Activity> T shows(Class<T> cls, Intent intent, String path, String json, String text) {
        TestBackend.server().put(path, json);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The class name is the failure message, so a failing list is named.
        assertTrue(cls.getSimpleName(), TestBackend.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.content_list);
            if (list != null) list.layout(0, 0, 720, 1280);
            return UiFind.text(root, text) != null;
        }));
        return activity;
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void routeListOpensRoute() {
        BestScheduleListActivity list = shows(BestScheduleListActivity.class, intent(BestScheduleListActivity.class),
                "/v3/tripIndex/getRecommendedRouteList?fix_data=1&page=1",
                "{\"code\":1,\"data\":[{\"route_title\":\"京都五日\",\"route_url\":\"https://m.example/route/1\",\"days_total\":\"5\"}]}", "京都五日");
        // Tapping the route title starts the web screen.
        UiFind.tap(list.getWindow().getDecorView(), "京都五日");
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void designerCommentAndArticleListsShowTheirPage() {
        shows(ExcellentDesignerListActivity.class, intent(ExcellentDesignerListActivity.class),
                "/v3/tripIndex/getRecommendedDesignerList?fix_data=1&page=1", "{\"code\":1,\"data\":[{\"name\":\"李设计\",\"designer_id\":\"7\"}]}", "李设计");
        // The id extra must match the id in the stubbed query, 2626 in both.
        shows(HomeCommentListActivity.class, intent(HomeCommentListActivity.class).putExtra("id", "2626"),
                "/v3/designerStudio/getAppraises?id=2626&page=1", "{\"code\":1,\"data\":[{\"uname\":\"小王\",\"content\":\"很满意\"}]}", "很满意");
        shows(RecommendListActivity.class, intent(RecommendListActivity.class),
                "/v3/tripIndex/getRecommendedArticleList?fix_data=1&page=1", "{\"code\":1,\"data\":[{\"type\":\"4\",\"title\":\"秋日京都\"}]}", "秋日京都");
    }

    @Test
    public void payResultAndMiniProgramShareNeedWeChat() {
        // view_order_text shows a toast and finishes the screen when the client is missing.
        PayResultActivity pay = Robolectric.buildActivity(PayResultActivity.class, intent(PayResultActivity.class)).setup().get();
        pay.findViewById(R.id.view_order_text).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        Intent share = intent(MiniProgramShareActivity.class).putExtra("path", "pages/index").putExtra("title", "京都五日");
        MiniProgramShareActivity activity = Robolectric.buildActivity(MiniProgramShareActivity.class, share).setup().get();
        // The share screen gives its toast during setup and finishes without any click.
        assertEquals("您还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
