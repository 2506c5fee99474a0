/*
 * Fetches a URL over HttpURLConnection with timeouts, request headers and a retry loop, and wraps
 * the outcome in an HttpResult. The loop repeats until a status code is acceptable or the tries
 * run out. The code then copies the headers, turns any non-200 status into an error result, and
 * otherwise reads the body up to a size cap. Every failure path closes the connection and reports
 * an error string instead of throwing.
 */
package brisaZo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpRequester {
  private final int connectTimeoutInMilliseconds_;
  private final int readTimeoutInMilliseconds_;
  private final int maxRetries_;
  private final int typicalOutputSize_;
  private final int maxOutputSize_;
  private final boolean followRedirects_;
  private final LinkedHashMap<String, String> requestProperties_;

  public HttpRequester(int connectTimeoutInMilliseconds, int readTimeoutInMilliseconds,
      int maxRetries, int typicalOutputSize, int maxOutputSize, boolean followRedirects,
      Map<String, String> requestProperties) {
    connectTimeoutInMilliseconds_ = connectTimeoutInMilliseconds;
    readTimeoutInMilliseconds_ = readTimeoutInMilliseconds;
    maxRetries_ = maxRetries;
    typicalOutputSize_ = typicalOutputSize;
    maxOutputSize_ = maxOutputSize;
    followRedirects_ = followRedirects;
    // Copies the caller's map, so later changes to it do not affect this requester.
    requestProperties_ = new LinkedHashMap<String, String>(requestProperties);
  }

  /*
   * Download HTTP content. If an error occurs, an error string is returned, and data is set to null.
   */
  public HttpResult makeHttpRequest(String urlStr) throws Exception {
    Map<String, List<String>> header = null;
    URL url = new URL(urlStr);
    HttpURLConnection connection = null;
    try {
      // Each pass first closes the previous try's connection before opening a new one.
      for (int retry = 0; retry < maxRetries_; ++retry) {
        try {
          closeConnection(connection);
          connection = (HttpURLConnection) url.openConnection();
          connection.setConnectTimeout(connectTimeoutInMilliseconds_);
          connection.setReadTimeout(readTimeoutInMilliseconds_);
          connection.setInstanceFollowRedirects(followRedirects_);
          for (String propertyName : requestProperties_.keySet()) {
            String propertyValue = requestProperties_.get(propertyName);
            connection.setRequestProperty(propertyName, propertyValue);
          }
          int responseCode = connection.getResponseCode();
          // Stops retrying on 200, 3xx and 4xx. Other codes, such as 5xx, wait 2 s and try again.
          // If every try returns such a code, the loop ends and the check below reports that code.
          if (responseCode == 200 || (responseCode >= 300 && responseCode < 500))
            break;
          Thread.sleep(2 * 1000);
        } catch (Exception e) {
          // An exception on the last try returns "Net Exception: ..." with a null header, because
          // no headers were captured yet.
          if (retry >= maxRetries_ - 1) {
            closeConnection(connection);
            return new HttpResult(null, "Net Exception: " + e.getMessage(), header);
          } else {
            Thread.sleep(2 * 1000);
          }
        }
      }
      // Copies the headers before the connection is closed, so the result does not depend on the
      // closed connection.
      header = cloneHeader(connection.getHeaderFields());
      int responseCode = connection.getResponseCode();
      // Any status other than 200, including unfollowed 3xx and 4xx, becomes an error like "404
      // Not Found" with no data.
      if (responseCode != 200) {
        closeConnection(connection);
        return new HttpResult(null, responseCode + " " + connection.getResponseMessage(), header);
      }
      BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
      // Starts at four times the typical size, which is 200,000 bytes for HttpDownloader. The
      // buffer grows fourfold up to the cap: 200,000, then 800,000, then 2,000,000.
      byte[] buf = new byte[typicalOutputSize_ * 4];
      int size = 0, sizeTmp;
      while (true) {
        // Bodies longer than maxOutputSize_ are cut off at that size with no error.
        if (size >= maxOutputSize_)
          break;
        if (buf.length == size)
          buf = Arrays.copyOf(buf, Math.min(buf.length * 4, maxOutputSize_));
        sizeTmp = input.read(buf, size, buf.length - size);
        assert sizeTmp != 0;
        if (sizeTmp == -1)
          break;
        size += sizeTmp;
      }
      assert size <= maxOutputSize_;
      // Trims the buffer to the number of bytes actually read.
      buf = Arrays.copyOf(buf, size);
      input.close();
      closeConnection(connection);
      return new HttpResult(buf, null, header);
    } catch (Exception e) {
      closeConnection(connection);
      return new HttpResult(null, "Exception: " + e.getMessage(), header);
    }
  }

  /**
   * Closes each stream in its own try, because getInputStream can throw on error statuses and
   * getOutputStream can throw when no output was set up.
   */
  private static void closeConnection(HttpURLConnection connection) {
    if (connection == null)
      return;
    try {
      InputStream stream = connection.getInputStream();
      if (stream != null)
        stream.close();
    } catch (Exception e) {
    }
    try {
      OutputStream stream = connection.getOutputStream();
      if (stream != null)
        stream.close();
    } catch (Exception e) {
    }
    try {
      InputStream stream = connection.getErrorStream();
      if (stream != null)
        stream.close();
    } catch (Exception e) {
    }
    connection.disconnect();
  }

  /**
   * Deep-copies the header into a new LinkedHashMap in the same order, giving each key its own
   * LinkedList of values.
   */
  private static Map<String, List<String>> cloneHeader(Map<String, List<String>> headerOrig) {
    LinkedHashMap<String, List<String>> header = new LinkedHashMap<String, List<String>>(headerOrig.size());
    Set<Map.Entry<String, List<String>>> entries = headerOrig.entrySet();
    for (Map.Entry<String, List<String>> entry : entries) {
      header.put(entry.getKey(), new LinkedList<String>(entry.getValue()));
    }
    return header;
  }

  /**
   * Sets JVM-wide system properties for default connect and read timeouts. Their values match
   * HttpDownloader's constants.
   */
  public static void setNetDefaults() {
    System.setProperty("sun.net.client.defaultConnectTimeout", "45000");
    System.setProperty("sun.net.client.defaultReadTimeout", "180000");
  }

}
