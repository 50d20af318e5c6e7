package com.huawei.basecloud.cloudsoa.security.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * file util.
 *
 */
public final class FileUtils {

  private FileUtils() {

  }

  /**
   * locate a file: a relative or absolute file path is used when the file exists, else the path
   * is looked up on the classpath.
   *
   * @param path file path or classpath resource
   * @return url of the file
   * @throws IOException if neither a file nor a classpath resource has this path
   */
  public static URL getUrl(String path) throws IOException {
    File file = new File(path);
    if (file.isFile()) {
      return file.toURI().toURL();
    }

    // Classpath names use '/' and have no leading separator, e.g. "rk/v1/apple/a.txt".
    String resource = path.replace(File.separatorChar, '/');
    while (resource.startsWith("/")) {
      resource = resource.substring(1);
    }
    URL url = FileUtils.class.getClassLoader().getResource(resource);
    if (url == null) {
      throw new FileNotFoundException("file not found: " + path);
    }
    return url;
  }

  /**
   * join path items with the file separator, e.g. "v1", "apple", "a.txt" gives "/v1/apple/a.txt"
   * on Unix-like systems.
   *
   * @param items path items
   * @return joined path starting with a separator
   */
  public static String joinPath(List<String> items) {
    return File.separator + String.join(File.separator, items);
  }
}
