/*
 * Checks how FileHandler picks plain or gzip streams from the file name and how its append mode
 * behaves. It also checks the form of its temporary-file prefix and how DocNameHandler splits a
 * document index into nested folders.
 */
package brisaZo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlerTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  @Test
  public void gzipNameIsCompressedAndReadBack() throws Exception {
    String fileName = folder_.getRoot() + "/text.gz";
    OutputStream output = FileHandler.openFileOutput(fileName);
    output.write("line\n".getBytes("UTF-8"));
    output.close();
    // 0x1f is the first byte of a gzip header, so a .gz name is written compressed, and the reader
    // then decompresses it back to the text.
    assertEquals((byte) 0x1f, Files.readAllBytes(new File(fileName).toPath())[0]);
    BufferedReader reader = FileHandler.openFileReader(fileName);
    assertEquals("line", reader.readLine());
    reader.close();
  }

  @Test
  public void appendKeepsEarlierBytesOfPlainFile() throws Exception {
    String fileName = folder_.getRoot() + "/text.txt";
    for (String part : new String[] {"ab", "cd"}) {
      // Each pass reopens the same plain file with append true, so the second write must land
      // after the first.
      OutputStream output = FileHandler.openFileOutput(fileName, true);
      output.write(part.getBytes("UTF-8"));
      output.close();
    }
    assertEquals("abcd", new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8"));
  }

  @Test(expected = AssertionError.class)
  public void appendToGzipNameFails() throws Exception {
    // Unlike the plain-file case above, append is refused for a .gz name.
    FileHandler.openFileOutput(folder_.getRoot() + "/text.gz", true);
  }

  @Test
  public void tempFileNamePrefixIsInTemporaryFolder() {
    // The prefix must be a path followed directly by ExtSortTmp and a decimal number below
    // 1000000, and group 1, the path part, must be an existing directory.
    Matcher matcher = Pattern.compile("(.*)ExtSortTmp(\\d+)").matcher(FileHandler.getTempFileNamePrefix());
    assertTrue(matcher.matches());
    assertTrue(Integer.parseInt(matcher.group(2)) < 1000000);
    assertTrue(new File(matcher.group(1)).isDirectory());
  }

  @Test
  public void docFileNameSplitsIndexIntoFolders() {
    // Index 1234567 is padded to nine digits, 001234567, and its first and second groups of three
    // digits name the two folder levels, with the root put in front when given.
    assertEquals("001/234/001234567", DocNameHandler.getFileNamePrefix(1234567));
    assertEquals("root/001/234/001234567", DocNameHandler.getFileNamePrefix("root", 1234567));
  }
}
