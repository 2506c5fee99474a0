/*
 * Shared constants for the file I/O buffer size in bytes and charset names.
 */
package brisaZo;

public class SystemParameters {
  public static final int BUFFERED_FILE_IO_SIZE = 100000;
  public static final String CHARSET_ASCII = "ISO-8859-1";
  public static final String CHARSET_UNICODE = "UTF-8";
  
}
