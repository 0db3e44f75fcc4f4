/*
 * Runs HttpTask requests end to end by queuing them with BaseApplication.app.addTask against the
 * TestBackend server, and records the listener callbacks in Reply. One test expects a plain GET's
 * reply parsed into the task's bean. One test expects a ZNM-mode POST's recorded body to carry its
 * fields, a refer value and an MD5 sign over the sorted fields. The last test expects a 404, an
 * unreachable host and an unknown method name to each reach onComplate as the exception with a
 * null result.
 */
package com.jalrarex.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.baseEntity.BaseEntity;
import com.jalrarex.brinenex.moudles.custom.model.SimpleBean;
import com.jalrarex.common.http.BaseVolleyHttpClient;
import com.jalrarex.common.utils.Utils;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpTask and BaseTask queued by BaseApplication.addTask, sent by Volley to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

  /**
   * Records what the task reported; the test thread reads these fields only after waitFor has seen
   * done set.
   */
  static class Reply extends BaseTaskListener {
    boolean started;
    boolean done;
    Exception error;
    Object result;

    @Override public void onStart(BaseTask task) { started = true; }

    @Override public void onComplate(BaseTask task, Exception e, Object retObj) { done = true; error = e; result = retObj; }
  }

  /**
   * Builds a task for the client method named by method (for example "httpGet") and sets ZNM mode,
   * which also switches replies to the String model. It adds params as alternating key and value,
   * so their count must be even, then queues the task and waits until onComplate has run.
   */
  private static <T> Reply run(String method, Class<T> cls, String url, boolean znm, String... params) {
    Reply reply = new Reply();
    HttpTask<T> task = HttpTask.optTask(1, method, cls, reply, url);
    task.setZNM(znm);
    if (znm) task.httpmodel = BaseTask.HTTPMODEL.String;
    for (int i = 0; i < params.length; i += 2) task.addParam(params[i], params[i + 1]);
    BaseApplication.app.addTask(task);
    assertTrue(TestBackend.waitFor(() -> reply.done));
    return reply;
  }

  @Test
  public void getOfAFixedHostReachesTheStandInAndHandsOnTheBean() {
    // Only the path and query are registered; the test expects the request for the full URL below
    // to be answered with this body.
    TestBackend.server().put("/v2/users/quan_code?code=A1", "{\"status\":\"ok\"}");
    Reply reply = run("httpGet", BaseEntity.class, "https://api.travelplanner.example/v2/users/quan_code?code=A1", false);
    assertTrue(reply.started);
    assertNull(reply.error);
    assertEquals("ok", ((BaseEntity) reply.result).getStatus());
  }

  @Test
  public void znmPostIsSignedOverItsFieldsAndAnswered() {
    // Nothing is put for this path in this test; the assertions expect code 1 in the parsed
    // SimpleBean and a request body recorded by the backend.
    Reply reply = run("httpPost", SimpleBean.class, "https://api.travel-app.example/v3/userapi/login", true,
        "account", "13800000000", "type", "3");
    assertEquals(1, ((SimpleBean) reply.result).getCode());
    JsonObject record = TestBackend.server().records("/v3/userapi/login").get(0).getAsJsonObject();
    assertEquals("13800000000", record.get("account").getAsString());
    assertEquals("brinenex_android", record.get("refer").getAsString());
    // Rebuilds the expected sign from every recorded field except sign and id, written as
    // key=value and sorted by TreeSet in string order. Example:
    // account=13800000000&refer=brinenex_android&type=3, plus any other fields sent. The pairs are
    // joined with &, prefixed with the sign key and hashed with Utils.md5.
    TreeSet<String> pairs = new TreeSet<>();
    for (Map.Entry<String, ?> e : record.entrySet()) {
      if (!e.getKey().equals("sign") && !e.getKey().equals("id")) pairs.add(e.getKey() + "=" + record.get(e.getKey()).getAsString());
    }
    assertEquals(Utils.md5("YOUR_SIGN_KEY" + String.join("&", pairs)), record.get("sign").getAsString());
  }

  @Test
  public void errorStatusUnreachableServerAndUnknownMethodCompleteWithTheError() {
    // No reply is registered for this path, so the test expects a 404 reported as a VolleyError
    // that carries the network response, with no result.
    Reply missing = run("httpGet", BaseEntity.class, "https://api.example/v1/android_update", false);
    assertTrue(missing.error instanceof VolleyError);
    assertEquals(404, ((VolleyError) missing.error).networkResponse.statusCode);
    assertNull(missing.result);

    // Nothing listens on port 1 of localhost, so after this change the next GET is expected to
    // fail to connect and report a VolleyError.
    BaseVolleyHttpClient.HOST_URL = "http://127.0.0.1:1";
    assertTrue(run("httpGet", BaseEntity.class, "https://api.example/v1/android_update", false).error instanceof VolleyError);
    // A method name the client has no handler for is expected to arrive through onComplate as an
    // IllegalArgumentException, so run's wait still ends.
    assertTrue(run("httpPatch", BaseEntity.class, "https://api.example/v1/android_update", false).error
        instanceof IllegalArgumentException);
  }
}
