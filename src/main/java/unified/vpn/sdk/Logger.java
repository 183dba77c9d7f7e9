/*
 * Thin logger over android.util.Log. It also keeps the latest 500 formatted lines from every
 * instance in one shared in-memory buffer, which getLogDump writes to a file.
 */
package unified.vpn.sdk;

import android.util.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;

public record Logger(String tag) {
  private static final Deque<String> LINES = new ArrayDeque<>();

  public static Logger create(String tag) { return new Logger(tag); }
  public void debug(String format, Object... args) { log(Log.DEBUG, format, args); }
  public void info(String format, Object... args) { log(Log.INFO, format, args); }
  public void warning(String format, Object... args) { log(Log.WARN, format, args); }
  public void error(String format, Object... args) { log(Log.ERROR, format, args); }
  public void error(Throwable e) { log(Log.ERROR, Log.getStackTraceString(e)); }

  private void log(int priority, String format, Object... args) {
    // Formats only when arguments are given, so an argument-free message with a percent sign, such
    // as a stack trace, is printed as it is instead of throwing.
    String message = args.length == 0 ? format : String.format(format, args);
    Log.println(priority, tag, message);
    synchronized (LINES) {
      LINES.add(tag + ": " + message);
      // Bounded at 500 lines: adding the 501st removes the oldest.
      if (LINES.size() > 500) {
        LINES.removeFirst();
      }
    }
  }

  public File getLogDump(File dir) {
    File file = new File(dir, "log_dump.txt");
    // Holds the lock while writing so no line is added mid-dump; overwrites log_dump.txt in dir
    // and returns null if writing fails.
    synchronized (LINES) {
      try {
        Files.write(file.toPath(), LINES);
        return file;
      } catch (IOException e) {
        return null;
      }
    }
  }
}
