/*
 * Keeps a lasting map from URL to document index, backed by the append-only text file
 * docs.list.txt under the root directory. The constructor replays that file to rebuild the map and
 * sets the next free index one past the largest index it read. Callers then take an index from
 * allocateDocIndex and record it with put, which updates the map and appends one line to the file.
 * All public methods except close are synchronized on the instance, so threads share the map and
 * counter under one lock.
 */
package brisaZo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocIndexRepository {
  private static final Pattern docListPattern_ = Pattern.compile("^(\\d+) (.+)$");
  /**
   * When the file holds the same URL twice, the later line's index replaces the earlier one.
   */
  private final LinkedHashMap<String, Integer> processedUrls_ = new LinkedHashMap<String, Integer>();
  private final PrintStream docsOut_;
  private int nextDoc_ = 0;
  private final boolean readOnly_;
  
  public DocIndexRepository(String rootDir, boolean readOnly) throws Exception {
    String docsFileName = rootDir + "/docs.list.txt";
    // Creates the root directory so that the append-mode FileOutputStream below can create the
    // file there.
    new File(docsFileName).getParentFile().mkdirs();
    loadProcessedResults(docsFileName);
    if (readOnly) {
      docsOut_ = null;
    } else {
      // Opens in append mode with autoflush on, so each println reaches the file and earlier lines
      // are kept.
      docsOut_ = new PrintStream(new FileOutputStream(docsFileName, true), true, SystemParameters.CHARSET_UNICODE);
    }
    readOnly_ = readOnly;
  }

  private synchronized void loadProcessedResults(String fileName) throws Exception {
    if (!new File(fileName).exists()) return;
    BufferedReader input = FileHandler.openFileReader(fileName);
    int lastDoc = 0;
    while (true) {
      String line = input.readLine();
      if (line == null) break;
      Matcher matcher = docListPattern_.matcher(line);
      // Each line must be digits, a space, then the URL. If assertions are off, a malformed line
      // makes group(1) throw IllegalStateException.
      boolean matches = matcher.matches(); assert matches;
      int docIndex = Integer.parseInt(matcher.group(1));
      String url = matcher.group(2);
      if (processedUrls_.containsKey(url)) {
        System.out.println("duplicate document for url " + url + " old=" + processedUrls_.get(url) + " new=" + docIndex);
        assert false;
      }
      processedUrls_.put(url, docIndex);
      lastDoc = Math.max(lastDoc, docIndex);
    }
    input.close();
    // For indices 0..41, nextDoc_ becomes 42. A file that exists but is empty gives 1, while a
    // missing file returns early and leaves 0.
    nextDoc_ = lastDoc + 1;
  }
  
  public synchronized boolean containsKey(String url) {
    return processedUrls_.containsKey(url);
  }
  
  public synchronized int allocateDocIndex() {
    assert !readOnly_;
    // Post-increment gives consecutive indices. An allocated index is stored only when put records
    // it.
    return nextDoc_++;
  }
  
  public synchronized void put(String url, int docIndex) {
    assert !readOnly_;
    assert docIndex < nextDoc_;
    processedUrls_.put(url, docIndex);
    // Zero-pads to nine digits, so index 42 becomes "000000042 url", which the load pattern reads
    // back.
    docsOut_.println(String.format("%09d", docIndex) + " " + url);
    assert !docsOut_.checkError();
  }

  public synchronized int get(String url) {
    // An unknown URL unboxes null and throws NullPointerException, so check containsKey first.
    return processedUrls_.get(url);
  }
  
  public void close() {
    // a read-only repository has no output stream to close
    if (docsOut_ == null) return;
    assert !docsOut_.checkError();
    docsOut_.close();
  }
  
}
