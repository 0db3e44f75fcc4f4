/*
 * Checks the ZNM query classes against the test backend. The tests cover a GET decoded into its
 * bean, a POST whose form field is recorded, error codes for a missing route and for an
 * unreachable server, and the cached variant's reuse of its last reply. Reply stores whichever
 * callback arrives. getWarning issues one GET, plain or cached, for the warning path of place 7
 * and waits for the outcome.
 */
package com.jalrarex.brinenex.moudles.custom.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.model.SimpleBean;
import com.jalrarex.brinenex.moudles.custom.model.WarningInfoBean;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ZNM path: ZnmHttpQuery and ZnmCachedHttpQuery at ServerConfig.serverAddress(). */
@RunWith(RobolectricTestRunner.class)
public class ZnmHttpQueryTest {

  /**
   * Collects the outcome of one query; done() is polled until either callback has set its field.
   */
  static class Reply<T> implements BaseHttpQuery.OnQueryFinishListener<T> {
    T bean;
    Integer errCode;

    @Override public void onFinish(T t) { bean = t; }

    @Override public void onError(int code, String msg) { errCode = code; }

    boolean done() { return bean != null || errCode != null; }
  }

  /**
   * The warning path formatted with place id 7; the backend routes register it under /v3/.
   */
  private static final String WARNING = String.format(ServerConfig.GET_WARNING_INFO, "7");

  private Reply<WarningInfoBean> getWarning(boolean cached) {
    Reply<WarningInfoBean> reply = new Reply<>();
    (cached ? new ZnmCachedHttpQuery<>(RuntimeEnvironment.getApplication(), WarningInfoBean.class, reply)
        : new ZnmHttpQuery<>(RuntimeEnvironment.getApplication(), WarningInfoBean.class, reply))
        .doGetQuery(ServerConfig.urlWithSuffix(WARNING));
    assertTrue(TestBackend.waitFor(reply::done));
    return reply;
  }

  @Test
  public void getAndPostReachServerAddressAndReadTheEnvelope() {
    // Both the envelope's code and its data decode into the bean.
    TestBackend.server().put("/v3/" + WARNING,
        "{\"code\":1,\"msg\":\"\",\"data\":{\"place_id\":\"7\",\"warning_level\":\"2\"}}");
    WarningInfoBean warning = getWarning(false).bean;
    assertEquals(1, warning.code);
    assertEquals("2", warning.data.warning_level);

    Reply<SimpleBean> posted = new Reply<>();
    new ZnmHttpQuery<>(RuntimeEnvironment.getApplication(), SimpleBean.class, posted)
        .doPostQuery(ServerConfig.urlWithSuffix(ServerConfig.USER_FEEDBACK), Collections.singletonMap("content", "好用"));
    assertTrue(TestBackend.waitFor(posted::done));
    assertEquals(1, posted.bean.getCode());
    JsonObject record = TestBackend.server().records("/v3/" + ServerConfig.USER_FEEDBACK).get(0).getAsJsonObject();
    assertEquals("好用", record.get("content").getAsString());
  }

  @Test
  public void errorStatusAndUnreachableServerReachOnError() {
    // No reply is registered for the warning path in this test, so the backend's 404 reaches
    // onError.
    assertEquals(404, (int) getWarning(false).errCode);
    // Changes the static server address for the rest of this test; nothing answers on port 1 of
    // the local host, so the query reports 1234.
    ServerConfig.SERVER_ADDRESS = "http://127.0.0.1:1/v3/";
    assertEquals(1234, (int) getWarning(false).errCode);
  }

  @Test
  public void cachedQueryServesItsLastReplyWhenTheServerFails() {
    TestBackend.server().put("/v3/" + WARNING, "{\"code\":1,\"msg\":\"\",\"data\":{\"warning_level\":\"3\"}}");
    assertEquals("3", getWarning(true).bean.data.warning_level);
    // With the backend cleared, the second cached GET still returns the level stored from the
    // first.
    TestBackend.server().clear();
    assertEquals("3", getWarning(true).bean.data.warning_level);
  }
}
