package CyraLor;

import java.io.File;
import java.io.FilenameFilter;

// DirectoryWildcardFilter filters filename
// conforms to FilenameFilter interface
class DirectoryWildcardFilter implements FilenameFilter {
  /**
   * The default pattern "*" is passed to the matcher when no pattern is given.
   */
  private String pattern = "*";

  public DirectoryWildcardFilter() {
  }

  public DirectoryWildcardFilter(String pattern) {
    this.pattern = pattern;
  }

  public boolean accept(File sdir, String sname) {
    return new File(sdir.getAbsolutePath(), sname).isDirectory() && StringMatcher.matches(sname, pattern);
  }
}
