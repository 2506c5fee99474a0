/*
 * Checks that the URL-to-index store kept under a root folder can be reopened with its entries
 * intact. It also checks that new indexes continue past the largest one read from docs.list.txt,
 * and that a list naming one URL twice is rejected with an AssertionError.
 */
package brisaZo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocIndexRepositoryTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  /**
   * Writes the given lines as docs.list.txt in the temporary folder and returns that folder as the
   * store root, so a test can start from a prepared list.
   */
  private String listWith(String... lines) throws Exception {
    Files.write(new File(folder_.getRoot(), "docs.list.txt").toPath(), Arrays.asList(lines));
    return folder_.getRoot().getPath();
  }

  @Test
  public void urlsSurviveReopening() throws Exception {
    String root = folder_.getRoot() + "/store";
    DocIndexRepository repository = new DocIndexRepository(root, false);
    repository.put("http://a/", repository.allocateDocIndex());
    repository.put("http://b/", repository.allocateDocIndex());
    repository.close();
    DocIndexRepository reopened = new DocIndexRepository(root, true);
    assertEquals(1, reopened.get("http://b/"));
    assertTrue(reopened.containsKey("http://a/"));
    assertFalse(reopened.containsKey("http://c/"));
    // Each list line is the index padded to nine digits, a space and the URL, in the order put was
    // called.
    assertEquals(Arrays.asList("000000000 http://a/", "000000001 http://b/"),
        Files.readAllLines(new File(root, "docs.list.txt").toPath()));
  }

  @Test
  public void numberingContinuesAfterLargestIndex() throws Exception {
    DocIndexRepository repository = new DocIndexRepository(listWith("0 http://a/", "5 http://b/"), false);
    // With indexes 0 and 5 listed, the next one is 6, not 2, because numbering goes on from the
    // largest index and not from the number of lines.
    assertEquals(6, repository.allocateDocIndex());
    repository.close();
  }

  @Test(expected = AssertionError.class)
  public void urlListedTwiceFails() throws Exception {
    new DocIndexRepository(listWith("0 http://a/", "1 http://a/"), true);
  }
}
