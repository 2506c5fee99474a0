/*
 * Sends every download through one static HttpRequester, built in the static initializer. It uses
 * a 45 s connect timeout, a 3 min read timeout, 6 tries, a 2,000,000-byte body cap, followed
 * redirects and a fixed User-Agent header.
 */
package brisaZo;

import java.io.OutputStream;
import java.util.HashMap;

/*
 * Download HTTP content.
 * If an error occurs, an error string is returned, and data is set to null.
 */
public class HttpDownloader {
  private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 45 * 1000;
  private static final int READ_TIMEOUT_IN_MILLISECONDS = 3 * 60 * 1000;
  private static final int MAX_RETRIES = 6;
  private static final int TYPICAL_DOWNLOAD_SIZE = 50000;
  private static final int MAX_DOWNLOAD_SIZE = 2000000;
  private static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)";
  private static final HttpRequester requester_;
  
  static {
    HashMap<String, String> requestProperties = new HashMap<String, String>();
    requestProperties.put("User-Agent", USER_AGENT);
    requester_ = new HttpRequester(CONNECT_TIMEOUT_IN_MILLISECONDS, READ_TIMEOUT_IN_MILLISECONDS,
        MAX_RETRIES, TYPICAL_DOWNLOAD_SIZE, MAX_DOWNLOAD_SIZE, true, requestProperties);
  }
  
  public static HttpResult download(String urlStr) throws Exception {
    HttpResult result = requester_.makeHttpRequest(urlStr);
    return result;
  }

  public static String downloadToFile(String urlStr, String fileName) throws Exception {
    HttpResult result = download(urlStr);
    // Writes the file only when data arrived, through openFileOutput, which overwrites it and
    // gzips it for ".gz" names. Returns null on success, otherwise the error text.
    if (result.getData() != null) {
      OutputStream outputFile = FileHandler.openFileOutput(fileName);
      outputFile.write(result.getData());
      outputFile.close();
    }
    return result.getErrorResponse();
  }

}
