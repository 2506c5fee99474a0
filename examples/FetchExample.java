import brisaZo.DocIndexRepository;
import brisaZo.DocNameHandler;
import brisaZo.HttpDownloader;
import brisaZo.HttpRequester;
import java.io.File;

/**
 * Stores each URL given after the root folder as ROOT/xxx/yyy/INDEX.gz and lists it in
 * ROOT/docs.list.txt; a URL already listed is left as it is.
 */
public class FetchExample {
  public static void main(String[] args) throws Exception {
    String root = args[0];
    HttpRequester.setNetDefaults();
    DocIndexRepository repository = new DocIndexRepository(root, false);
    for (int i = 1; i < args.length; ++i) {
      String url = args[i];
      if (repository.containsKey(url)) {
        System.out.println(repository.get(url) + " " + url + " already stored");
        continue;
      }
      int docIndex = repository.allocateDocIndex();
      String fileName = DocNameHandler.getFileNamePrefix(root, docIndex) + ".gz";
      new File(fileName).getParentFile().mkdirs();
      String error = HttpDownloader.downloadToFile(url, fileName);
      if (error == null) repository.put(url, docIndex);
      System.out.println(docIndex + " " + url + " " + (error == null ? fileName : error));
    }
    repository.close();
  }
}
