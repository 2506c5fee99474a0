/*
 * Static helpers that open buffered file streams and add gzip compression or decompression when
 * the name ends with ".gz". Readers use a given charset, or UTF-8 by default, and one helper
 * builds a temporary file name prefix.
 */
package brisaZo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileHandler {

  public static InputStream openFileInput(String fileName) throws Exception {
    InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName),
        SystemParameters.BUFFERED_FILE_IO_SIZE);
    // Gzip decoding wraps the buffered raw stream and is buffered again, so callers read plain
    // bytes.
    if (fileName.endsWith(".gz")) {
      inputStream = new BufferedInputStream(
          new GZIPInputStream(inputStream, SystemParameters.BUFFERED_FILE_IO_SIZE),
          SystemParameters.BUFFERED_FILE_IO_SIZE);
    }
    return inputStream;
  }

  public static OutputStream openFileOutput(String fileName, boolean append) throws Exception {
    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName, append),
        SystemParameters.BUFFERED_FILE_IO_SIZE);
    if (fileName.endsWith(".gz")) {
      // Asserts that a ".gz" output is never opened for appending.
      assert !append;
      outputStream = new BufferedOutputStream(new GZIPOutputStream(outputStream,
          SystemParameters.BUFFERED_FILE_IO_SIZE), SystemParameters.BUFFERED_FILE_IO_SIZE);
    }
    return outputStream;
  }

  public static OutputStream openFileOutput(String fileName) throws Exception {
    return openFileOutput(fileName, false);
  }

  public static BufferedReader openFileReader(String fileName, String charsetName) throws Exception {
    InputStream inputStream = openFileInput(fileName);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
    return reader;
  }

  public static BufferedReader openFileReader(String fileName) throws Exception {
    return openFileReader(fileName, SystemParameters.CHARSET_UNICODE);
  }

  public static String getTempFileNamePrefix() {
    // A random number from 0 to 999999. Nothing checks that the name is not already in use.
    int seed = (int) (Math.random() * 1000000);
    // Tries TMPDIR, then TEMP, then /tmp if it is a directory. With none of these the prefix is
    // relative to the working directory.
    String tmpDir = System.getenv("TMPDIR");
    if (tmpDir == null)
      tmpDir = System.getenv("TEMP");
    if (tmpDir == null && new File("/tmp").isDirectory())
      tmpDir = "/tmp";
    if (tmpDir == null) {
      tmpDir = "";
    } else if (!tmpDir.equals("") && tmpDir.charAt(tmpDir.length() - 1) != '\\'
        && tmpDir.charAt(tmpDir.length() - 1) != '/') {
      tmpDir += "/";
    }
    String tempFileNamePrefix = tmpDir + "ExtSortTmp" + seed;
    return tempFileNamePrefix;
  }

}
