package brisaZo;

import java.util.List;
import java.util.Map;

/**
 * In every result that HttpRequester returns, exactly one of data and errorResponse is non-null.
 * The header is null when failure came before any response.
 */
public class HttpResult {
  private final byte[] data_;
  private final String errorResponse_;
  private final Map<String, List<String>> header_;

  public HttpResult(byte[] data, String errorResponse, Map<String, List<String>> header) {
    data_ = data;
    errorResponse_ = errorResponse;
    header_ = header;
  }

  public byte[] getData() {
    return data_;
  }

  public String getErrorResponse() {
    return errorResponse_;
  }

  public Map<String, List<String>> getHeader() {
    return header_;
  }

}
