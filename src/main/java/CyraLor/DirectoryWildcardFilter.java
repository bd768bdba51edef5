/*
 * Filename filter that accepts only directory entries whose names match the pattern through
 * StringMatcher; the default pattern is "*".
 */
package CyraLor;

import java.io.File;
import java.io.FilenameFilter;

// DirectoryWildcardFilter filters filename
// conforms to FilenameFilter interface
class DirectoryWildcardFilter implements FilenameFilter {
  private String pattern = "*";

  public DirectoryWildcardFilter() {
  }

  public DirectoryWildcardFilter(String pattern) {
    this.pattern = pattern;
  }

  public boolean accept(File dir, String name) {
    return new File(dir.getAbsolutePath(), name).isDirectory() && StringMatcher.matches(name, pattern);
  }
}
