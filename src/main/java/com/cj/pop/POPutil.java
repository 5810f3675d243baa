package com.cj.pop;

import java.io.File;
import java.util.Random;
import java.util.StringTokenizer;

public class POPutil {
  // Create a random string generator
  private static Random rand = new Random();
  private static Object SessionIdLock = new Object();

  // Number of random digits appended to a generated name
  private static final int HOW_LONG = 9;

  /**
   * Creates every missing directory on the path, one level at a time. Both / and \ split elements,
   * which are rejoined with the platform separator. For example, "/tmp/a/b" checks /tmp/, then
   * /tmp/a/, then /tmp/a/b/. Existing levels are accepted, and the first failure returns false.
   */
  public boolean createDirectory(String name) {
    StringBuffer dir = new StringBuffer();
    String       spa = System.getProperty("file.separator");
    StringTokenizer st = new StringTokenizer(name,"/\\");

    // A name with no elements, such as "/" or "", gets a single mkdir on the name as given.
    if (!st.hasMoreTokens()) {
      try {
        if (new java.io.File(name).mkdir())
          return true;
      } catch(Exception e) {
      }
      return false;
    }

    // Starting folder.
    String first = st.nextToken();
    // A leading "/" is kept so absolute paths stay absolute.
    if (name.startsWith("/")) {
      dir.append("/").append(first).append(spa);
    } else {
      dir.append(first).append(spa);
    }

    try {
      File drc = new File(dir.toString());
      if (!drc.isDirectory() && !drc.mkdir())
        return false;
    } catch(Exception e) {
      return false;
    }

    while (st.hasMoreTokens()) {
      // Append the next path element and create it if missing
      dir.append(st.nextToken()).append(spa);
      try {
        File drc = new File(dir.toString());
        if (!drc.isDirectory() && !drc.mkdir())
          return false;
      } catch(Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Build a directory name from the current time followed by random digits.
   */
  public String getName() {
    String key;
    // Serializes name generation across threads.
    synchronized(SessionIdLock) {
      // based on current time
      key = String.valueOf(System.currentTimeMillis());
      for (int i = 1; i <= HOW_LONG; i++) {
        // Each appended digit is 1 to 9, never 0. The key is the current milliseconds followed by
        // nine such digits.
        key += 1 + (int) (9 * rand.nextDouble());
      }
    }
    return key;
  }
}
