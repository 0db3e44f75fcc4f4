/*
 * Calls BaseVolleyHttpClient.httpGet directly, without the task queue, and captures the listener's
 * exception and result in a two-slot array. The first test expects a JSON array reply to arrive as
 * a List of LikesUser objects in server order. The second sends a GET parameter full of reserved
 * characters in JSON mode and then String mode, and expects both requests to match the registered
 * encoded query.
 */
package com.jalrarex.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.LikesUser.LikesUser;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Volley client's JSON-array mode: an array reply read as a list of the task's class; and GET
 * parameters in the JSON and string modes.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVolleyHttpClientTest {

  @Test
  public void jsonArrayReplyIsReadAsListOfTheTaskClass() {
    TestBackend.server().put("/pois/comments/u1/likes.json", "[{\"id\":3,\"name\":\"小林\"},{\"id\":4,\"name\":\"阿木\"}]");
    // Slot 0 holds the exception and slot 1 the result; the array lets the anonymous listener hand
    // values back to the test thread.
    final Object[] reply = new Object[2];
    HttpTask<LikesUser> task = HttpTask.optTask(1, "httpGet", LikesUser.class, new BaseTaskListener() {
      @Override public void onComplate(BaseTask task, Exception e, Object retObj) { reply[0] = e; reply[1] = retObj; }
    }, "https://api.app.example/pois/comments/u1/likes.json");
    task.httpmodel = BaseTask.HTTPMODEL.JSONArray;
    BaseVolleyHttpClient.httpGet(task);
    // The wait watches only the result, so a failure without a result shows up as a waitFor
    // timeout rather than through reply[0].
    assertTrue(TestBackend.waitFor(() -> reply[1] != null));
    assertNull(reply[0]);
    List<?> likes = (List<?>) reply[1];
    assertEquals("阿木", ((LikesUser) likes.get(1)).getName());
  }

  @Test
  public void getParameterValuesWithReservedCharactersReachTheServerWhole() {
    // Uri.encode escapes &, = and #, so this query matches only if the client encodes the whole
    // value; sent raw, the server would see name=a, a second parameter b and a fragment.
    TestBackend.server().put("/topic.json?name=" + Uri.encode("a&b=c#d"), "{\"title\":\"海边\"}");
    for (BaseTask.HTTPMODEL mode : new BaseTask.HTTPMODEL[] {BaseTask.HTTPMODEL.JSON, BaseTask.HTTPMODEL.String}) {
      // A fresh array each round keeps the JSON round's result from satisfying the String round's
      // wait.
      final Object[] reply = new Object[2];
      HttpTask<String> task = HttpTask.optTask(2, "httpGet", String.class, new BaseTaskListener() {
        @Override public void onComplate(BaseTask task, Exception e, Object retObj) { reply[0] = e; reply[1] = retObj; }
      }, "https://api.app.example/topic.json");
      task.params.put("name", "a&b=c#d");
      task.httpmodel = mode;
      BaseVolleyHttpClient.httpGet(task);
      assertTrue(TestBackend.waitFor(() -> reply[0] != null || reply[1] != null));
      assertNull(reply[0]);
      assertTrue(reply[1].toString().contains("海边"));
    }
  }
}
