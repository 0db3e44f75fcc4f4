/*
 * Exercises the HTTP path the connection managers share, against the local test backend. A like
 * request gets a count back, and a comment-reply request with no registered reply fails with 404.
 * A like with no registered reply fails with 404, and a like to a server that cannot be reached
 * fails with code 0. Callbacks arrive asynchronously, so each test waits until a response code has
 * been recorded before asserting.
 */
package com.jalrarex.brinenex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loopj path: connection managers' requests at HttpClient.HOST_URL. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

  /**
   * Records the last callback; code is written last in both methods and is the field the tests
   * wait on.
   */
  static class Reply implements HttpResponseHandler<Integer> {
    Integer code;
    Integer likes;
    Throwable error;

    @Override public void onSuccess(int responseCode, Integer rt) { likes = rt; code = responseCode; }

    @Override public void onFailure(int responseCode, Throwable throwable) { error = throwable; code = responseCode; }
  }

  private Reply like() {
    Reply reply = new Reply();
    // Sends the like for the event path with token tk; the backend answers on that path with
    // like.json appended.
    LikeConnectionManager.like(RuntimeEnvironment.getApplication(), "/events/6", "tk", reply);
    assertTrue(TestBackend.waitFor(() -> reply.code != null));
    return reply;
  }

  @Test
  public void getReachesHostUrlAndHandsOnTheParsedCount() {
    // The likes field of the reply is what reaches onSuccess as the parsed count.
    TestBackend.server().put("/events/6/like.json", "{\"status\":\"ok\",\"likes\":5}");
    Reply reply = like();
    assertEquals(200, (int) reply.code);
    assertEquals(5, (int) reply.likes);
  }

  @Test
  public void repliesOfAMissingCommentReachOnFailure() {
    Integer[] failed = new Integer[1];
    PcCommentConnectionManager.getPcCommentsOfPoiComment(RuntimeEnvironment.getApplication(), "pc-9", 0,
        new HttpResponseHandler<List<CommentVO>>() {
          @Override public void onSuccess(int responseCode, List<CommentVO> rt) { }

          @Override public void onFailure(int responseCode, Throwable throwable) { failed[0] = responseCode; }
        });
    // No reply is registered for this comment, and the failure arrives with code 404.
    assertTrue(TestBackend.waitFor(() -> failed[0] != null));
    assertEquals(404, (int) failed[0]);
  }

  @Test
  public void errorStatusAndUnreachableServerReachOnFailure() {
    // Nothing is registered for the like path in this test, so the same call fails with 404 and an
    // error.
    Reply missing = like();
    assertEquals(404, (int) missing.code);
    assertNotNull(missing.error);

    // Port 1 on the loopback address is expected to refuse the connection, which the handler sees
    // as code 0.
    HttpClient.HOST_URL = "http://127.0.0.1:1";
    ConnectionManager.mClient.setMaxRetriesAndTimeout(0, 0); // the client's 5 retries take 7.5 s
    try {
      Reply unreachable = like();
      assertEquals(0, (int) unreachable.code);
      assertNotNull(unreachable.error);
    } finally {
      // mClient is static and shared by the managers, so its retry settings are restored even if
      // an assertion fails.
      ConnectionManager.mClient.setMaxRetriesAndTimeout(5, 1500);
    }
  }
}
