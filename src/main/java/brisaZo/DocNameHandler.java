/*
 * Maps a document index to a relative path of two three-digit directory levels, with 1000 indices
 * per leaf directory.
 */
package brisaZo;

public class DocNameHandler {
  private static final int NUM_OF_FILES_IN_SUBDIR = 1000;

  public static String getFileNamePrefix(int docIndex) {
    assert docIndex >= 0;
    // For docIndex 1234567, subdir1 = 1 and subdir2 = 234, giving "001/234/001234567". The assert
    // keeps the index below one billion.
    int subdir1 = (docIndex / NUM_OF_FILES_IN_SUBDIR) / NUM_OF_FILES_IN_SUBDIR;
    assert subdir1 < NUM_OF_FILES_IN_SUBDIR;
    int subdir2 = (docIndex / NUM_OF_FILES_IN_SUBDIR) % NUM_OF_FILES_IN_SUBDIR;
    String path = String.format("%03d/%03d", subdir1, subdir2);
    String fileNamePrefix = path + String.format("/%09d", docIndex);
    return fileNamePrefix;
  }
  
  public static String getFileNamePrefix(String rootDir, int docIndex) {
    String fileNamePrefix = rootDir + "/" + getFileNamePrefix(docIndex);
    return fileNamePrefix;
  }
  
}
