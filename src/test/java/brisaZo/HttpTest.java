/*
 * Runs an in-process HTTP server on a free loopback port and drives HttpDownloader and
 * HttpRequester against it. The tests check the body, the status line, the User-Agent sent, that a
 * 404 is final while a 503 is retried, that redirects are followed and that a refused connection
 * gives a net error. They also check that long bodies are cut, that downloadToFile writes gzip
 * only on success, and that the JVM timeout defaults are set. The server and its per-path hit
 * counts are shared by all tests, so count checks use paths that only one test requests.
 */
package brisaZo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Serves /page, /redirect (to /page), /flaky (503 once, then 200) and /big on 127.0.0.1; any other path is 404. */
public class HttpTest {
  private static HttpServer server_;
  private static String base_;
  /**
   * Counts requests per path across all tests, and merge adds one atomically because the server
   * handles requests on threads other than the test's.
   */
  private static final Map<String, Integer> hits_ = new ConcurrentHashMap<String, Integer>();
  /**
   * Holds the User-Agent of the latest request, and is volatile so the test thread sees the value
   * written by the server thread.
   */
  private static volatile String userAgent_;
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system choose a free port, and base_ is built from the port actually bound
    // once the server starts.
    server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server_.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // hit is this request's count for the path, so /flaky answers 503 on its first request and
      // 200 from the second on.
      int hit = hits_.merge(path, 1, Integer::sum);
      userAgent_ = exchange.getRequestHeaders().getFirst("User-Agent");
      byte[] body = "hello".getBytes("UTF-8");
      int status = 404;
      if (path.equals("/page") || (path.equals("/flaky") && hit > 1)) {
        status = 200;
      } else if (path.equals("/flaky")) {
        status = 503;
      } else if (path.equals("/redirect")) {
        exchange.getResponseHeaders().set("Location", "/page");
        status = 302;
      } else if (path.equals("/big")) {
        body = new byte[1000];
        status = 200;
      }
      // The declared length matches the body, so /big sends all 1000 bytes and any cut happens in
      // the client.
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server_.start();
    base_ = "http://127.0.0.1:" + server_.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer() {
    server_.stop(0);
  }

  private static HttpRequester requester(int maxRetries, int typicalSize, int maxSize) {
    return new HttpRequester(2000, 2000, maxRetries, typicalSize, maxSize, true, new HashMap<String, String>());
  }

  @Test
  public void downloadGivesBodyAndHeaderAndSendsUserAgent() throws Exception {
    HttpResult result = HttpDownloader.download(base_ + "/page");
    assertEquals("hello", new String(result.getData(), "UTF-8"));
    assertNull(result.getErrorResponse());
    // The header map keeps the status line under the null key.
    assertEquals("HTTP/1.1 200 OK", result.getHeader().get(null).get(0));
    assertTrue(userAgent_.startsWith("Mozilla/4.0"));
  }

  @Test
  public void clientErrorIsFinalAndRedirectIsFollowed() throws Exception {
    HttpResult missing = HttpDownloader.download(base_ + "/missing");
    assertNull(missing.getData());
    assertEquals("404 Not Found", missing.getErrorResponse());
    // Exactly one hit shows the 404 was returned at once without a retry.
    assertEquals(1, (int) hits_.get("/missing"));
    assertEquals("hello", new String(HttpDownloader.download(base_ + "/redirect").getData(), "UTF-8"));
  }

  @Test
  public void serverErrorIsRetried() throws Exception {
    HttpResult result = requester(2, 10, 100).makeHttpRequest(base_ + "/flaky");
    assertEquals("hello", new String(result.getData(), "UTF-8"));
    // Two hits mean the first 503 was retried once and the second request got 200.
    assertEquals(2, (int) hits_.get("/flaky"));
  }

  @Test
  public void closedPortGivesNetException() throws Exception {
    // Binding port 0 and then closing the socket gives a loopback port that very likely has no
    // listener, so the connection is refused.
    ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    int port = socket.getLocalPort();
    socket.close();
    HttpResult result = requester(1, 10, 100).makeHttpRequest("http://127.0.0.1:" + port + "/");
    assertNull(result.getData());
    assertTrue(result.getErrorResponse().startsWith("Net Exception: "));
    // After a net failure there is no header map, and the error text starts with Net Exception:.
    assertNull(result.getHeader());
  }

  @Test
  public void longBodyIsCutToMaximumSize() throws Exception {
    // /big sends 1000 bytes, but the data is cut to the maximum size of 100.
    assertEquals(100, requester(1, 10, 100).makeHttpRequest(base_ + "/big").getData().length);
  }

  @Test
  public void downloadToFileWritesGzipOnlyOnSuccess() throws Exception {
    String fileName = folder_.getRoot() + "/page.gz";
    assertNull(HttpDownloader.downloadToFile(base_ + "/page", fileName));
    assertEquals((byte) 0x1f, Files.readAllBytes(new File(fileName).toPath())[0]);
    BufferedReader reader = FileHandler.openFileReader(fileName);
    assertEquals("hello", reader.readLine());
    reader.close();
    String missingName = folder_.getRoot() + "/missing.gz";
    // On failure the status text is returned and no file is left behind.
    assertEquals("404 Not Found", HttpDownloader.downloadToFile(base_ + "/gone", missingName));
    assertFalse(new File(missingName).exists());
  }

  @Test
  public void setNetDefaultsSetsJvmTimeouts() {
    HttpRequester.setNetDefaults();
    // These JVM-wide properties are in milliseconds: 45 seconds to connect and 180 seconds to
    // read.
    assertEquals("45000", System.getProperty("sun.net.client.defaultConnectTimeout"));
    assertEquals("180000", System.getProperty("sun.net.client.defaultReadTimeout"));
  }
}
