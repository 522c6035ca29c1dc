/*
 * Extracts a zip stream into a destination directory, limiting entry count, entry size and entry
 * names, and reports through the static success flag rather than a return value. unzip creates the
 * destination. For each entry it either creates a directory or calls ensureFile then writeEntry.
 * On a failed write or an IOException it deletes the whole destination. unzipWithTimeout clears
 * success, runs ZipExtractTask on a thread of its own and returns success after a bounded wait.
 * mkdirs and ensureFile create missing directories from the top down, with mode 509, through
 * mkdirsWithMode.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil
{
  /**
   * Static and shared by every call and thread. unzip sets it true only after the last entry.
   * unzipWithTimeout reads it when its wait ends.
   */
  public static boolean success;

  public static void unzip(File unZippedDestinationFile, ZipInputStream is)
  {
    // Counts every entry, directories included, for the 1024 limit.
    int fileNumber = 0;
    try {
      if (!unZippedDestinationFile.exists()) {
        mkdirs(unZippedDestinationFile);
      }
      // The canonical path plus "/" is the prefix joined to each entry name.
      String unZippedDestinationPath = unZippedDestinationFile.getCanonicalPath();
      String unZippedDestinationPathPerfix = new StringBuilder().append(unZippedDestinationPath).append("/").toString();
      while (true)
      {
        ZipEntry zipEntry = is.getNextEntry();
        if (zipEntry == null)
          break;
        fileNumber++;
        String filePath = zipEntry.getName();
        // Any name containing "..", such as "a/../b" or even "x..y", stops extraction with success
        // false. Entries already written stay on disk.
        if (filePath.contains(".."))
        {
          success = false;
          return;
        }
        File file = new File(new StringBuilder().append(unZippedDestinationPathPerfix).append(filePath).toString());
        // The 100 MiB size cap is applied in writeEntry as the entry is written. The 1024 cap counts
        // directory entries too.
        if ((file.length() >= 104857600L) || (fileNumber > 1024)) {
          throw new IOException("File is to Big!");
        }
        if (zipEntry.isDirectory()) {
          // On a failed mkdirs this returns without touching success.
          if (mkdirs(file)) continue; return;
        }
        // writeEntry accepts only an existing regular file, so the parent directories and an empty
        // file are made first.
        ensureFile(file);
        if (!writeEntry(file, is)) {
          deleteRecursively(unZippedDestinationFile);
          success = false;
          return;
        }
      }
      success = true;
    } catch (IOException e) {
      // Covers the size and count exceptions too. Everything extracted so far is removed, and
      // success keeps whatever value it had.
      deleteRecursively(unZippedDestinationFile);
      Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.toString()));
    }
  }

  public static void ensureFile(File file) throws IOException
  {
    File parent = file.getParentFile();
    if ((parent != null) &&
      (!parent.exists()))
      mkdirsWithMode(parent, 509);
    // When the file already exists, createNewFile returns false and that result is ignored. The
    // FileOutputStream in writeEntry then truncates the file.
    file.createNewFile();

    // 509 == 0775
    FileUtilsProxy.setPermissions(file.getPath(), 509, -1, 1023);
  }

  /**
   * Copies the rest of the current entry into file. False if file is not an existing regular file,
   * its name fails the checks below, two consecutive reads return 0, the entry reaches 104857600
   * bytes (100 MiB), or writing throws.
   */
  public static boolean writeEntry(File file, ZipInputStream zis) {
    boolean zipValidNameLength = true;

    if ((file != null) && (file.exists()) && (file.isFile())) {
      String name = file.getName();
      if (name != null)
      {
        // The name must not start with whitespace or any of \ / : * ? " < > |. Spaces are allowed
        // inside. The last character must not be whitespace, one of those characters or a dot. At
        // least two characters are needed, so "a.txt" passes while "a", "a." and " a" fail.
        if (name.length() <= 255)
          zipValidNameLength = name.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
        else {
          zipValidNameLength = false;
        }
      }

      if ((name == null) || (!zipValidNameLength)) {
        return false;
      }
      FileOutputStream fos = null;
      try
      {
        byte[] b = new byte[8192];
        long written = 0L;
        fos = new FileOutputStream(file);
        while (true) {
          int i = zis.read(b, 0, b.length);
          // a zero-length read is retried once before giving up
          if (i == 0) {
            i = zis.read(b, 0, b.length);
          }
          // A negative count marks the end of the current entry: the file is closed and true
          // returned.
          if (i < 0) {
            fos.flush();
            fos.close();
            return true;
          }
          if (i == 0) {
            fos.flush();
            fos.close();
            return false;
          }
          // written counts only this entry's bytes. After 12800 full 8192-byte reads it reaches
          // 104857600, and the chunk is not written. The exception is caught below and the method
          // returns false.
          if ((written += i) >= 104857600L) {
            throw new IOException("File is to Big!");
          }
          fos.write(b, 0, i);
        }
      } catch (Throwable localThrowable) {
        // Any throwable closes the stream and falls through to false. The partial file stays until
        // unzip deletes the destination.
        if (fos != null) {
          try {
            fos.close();
          } catch (Throwable localThrowable1) {
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", localThrowable1.getMessage()));
          }
        }
      }
    }
    return false;
  }

  public static boolean unzipWithTimeout(InputStream zip, File unZippedDestinationFile)
  {
    success = false;
    // o is the monitor waited on here and is also handed to ZipExtractTask.
    Object o = new Object();
    Thread t = new Thread(new ZipExtractTask(zip, unZippedDestinationFile, o), "unzipthread");
    t.setUncaughtExceptionHandler(new UnzipExceptionHandler());
    t.start();
    try {
      synchronized (o) {
        // A single timed wait of 4000 ms ends on a notify on o, on timeout or on a spurious
        // wakeup. The thread is not interrupted afterwards, so it may keep writing and change
        // success after this returns.
        for (int i = 0; i < 1; i++)
          o.wait(4000L);
      }
    }
    catch (InterruptedException e) {
      Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
      success = false;
    }

    return success;
  }

  public static boolean mkdirsWithMode(File file, int mode)
  {
    boolean bRet = false;
    try {
      Stack stack = new Stack();
      File f = file;
      // Walks up from file, pushing each missing directory until an existing ancestor or the root
      // is reached.
      while ((f != null) && (!f.exists())) {
        stack.push(f);
        f = f.getParentFile();
      }

      bRet = true;
      // Pops the outermost missing directory first. With /a existing and /a/b/c requested, b is
      // created before c. After the first failed mkdir the rest are skipped and false is returned.
      while (stack.size() > 0) {
        File tf = (File) stack.pop();
        if (bRet)
        {
          bRet = tf.mkdir();
          // Permissions are applied right after each mkdir attempt, whether or not that mkdir
          // succeeded.
          FileUtilsProxy.setPermissions(tf.getPath(), mode, -1, 1023);
        }
      }
    } catch (Exception e) {
      bRet = false;
      Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
    }

    // True when nothing was missing, since the stack is then empty.
    return bRet;
  }

  public static boolean mkdirs(File file)
  {
    return mkdirsWithMode(file, 509);
  }

  public static void deleteRecursively(File file)
  {
    if (!file.isDirectory()) {
      if (!file.delete()) {
        Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", "Delete file"));
      }
      return;
    }
    // When listFiles returns null, no children are visited, and the delete below fails and is
    // logged.
    File[] files = file.listFiles();
    if (files != null) {
      // Children go first, because File.delete cannot remove a non-empty directory.
      File[] arrayOfFile1 = files; int i = arrayOfFile1.length; for (int j = 0; j < i; j++) { File f = arrayOfFile1[j];
        deleteRecursively(f);
      }
    }
    if (!file.delete()) {
      Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", "Delete the file!"));
    }
  }

  /**
   * Logs only the message of the extraction thread's uncaught throwable; success is not changed.
   */
  private static final class UnzipExceptionHandler
    implements Thread.UncaughtExceptionHandler
  {
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
      Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", ex.getMessage()));
    }
  }
}
