/*
 * File utilities for copying, hashing and deleting files and directory trees, where each file or
 * directory created gets mode 509 through ThemeUtils.setPermissions. copyRecursively walks a tree,
 * making directories with mkdirsWithMode or mkdirWithMode and copying each leaf with copyFile.
 * copyFile first recreates the target empty through createFileWithMode. Most checked failures are
 * logged under the same tag and become a false or null result, while runtime exceptions are
 * rethrown. createFileWithMode instead rethrows an IOException unchecked, which copyFile's catch
 * of Exception then logs.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Stack;

public class FileCopyUtil
{
    /**
     * Replaces desc with a copy of src and returns true only when every byte was transferred and
     * forced to storage. Runtime exceptions propagate, and other failures are logged and return
     * false.
     */
    public static boolean copyFile(File src, File desc)
    {
        // Both channels start null so that the finally block closes only the ones actually opened.
        FileChannel channel1 = null;
        FileChannel channel2 = null;

        // 创建文件并设置相应操作权限
        try
        {
            // Deletes any existing desc and creates missing parents with mode 509, which is octal
            // 0775.
            createFileWithMode(desc);
        }
        catch (Exception e)
        {
            // A failure while preparing desc stops the copy before src is ever opened.
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
            return false;
        }

        try
        {
            // If src is missing, FileInputStream throws FileNotFoundException, which is logged
            // below and gives false. By then desc has already been recreated empty.
            channel1 = new FileInputStream(src).getChannel();
            // A FileOutputStream opened without append truncates desc, so the transfer always
            // writes into an empty file.
            channel2 = new FileOutputStream(desc).getChannel();
            // A short transfer is reported as a failure and is not retried.
            if (channel1.transferTo(0, channel1.size(), channel2) == channel1.size())
            {
                // force(true) flushes content and metadata before success is reported.
                channel2.force(true);
                return true;
            }
            return false;
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions skip the logging catch below and reach the caller, and the
            // finally block still closes both channels.
            throw e;
        }
        catch (Exception e)
        {
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
            return false;
        }
        finally
        {
            // Each close has its own guard, so a failure closing the input cannot leave the output
            // open.
            if (channel1 != null)
                try
                {
                    channel1.close();
                }
                catch (Exception e1)
                {
                    Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e1.getMessage()));
                }
            if (channel2 != null)
                try
                {
                    channel2.close();
                }
                catch (Exception e2)
                {
                    Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e2.getMessage()));
                }
        }
    }

    /**
     * Depth-first: children go before their directory, because delete fails on a non-empty
     * directory. Delete failures are ignored.
     */
    public static void deleteRecursively(File file)
    {
        File[] fileArray;
        int i, j;
        // listFiles returns null on an I/O error. The children are then skipped, and the delete
        // below fails silently on a non-empty directory.
        if (file.isDirectory() && (fileArray = file.listFiles()) != null)
        {
            j = fileArray.length;
            for (i = 0; i < j; i++)
                deleteRecursively(fileArray[i]);
        }
        if (file.exists())
            file.delete();
    }

    /**
     * Hashes a regular file with SHA-256 into lowercase hex. Null, missing, directory or
     * unreadable input gives null.
     */
    public static String sha256Hex(File file)
    {
        FileInputStream stream = null;
        if (file == null)
            return (null);
        if (file.exists() && file.isFile())
        {
            MessageDigest digest;
            byte[] b;
            int i;
            String digestStr;
            try
            {
                stream = new FileInputStream(file);
                digest = MessageDigest.getInstance("SHA-256");
                // Reads in 1024-byte chunks so a large file is never held in memory.
                b = new byte[1024];
                while (true)
                {
                    i = stream.read(b, 0, 1024);
                    if (i == -1)
                        break;
                    // Only the i bytes actually read are hashed, because the tail of b can still
                    // hold data from the previous chunk.
                    digest.update(b, 0, i);
                }
            }
            catch (RuntimeException runtimeException)
            {
                throw runtimeException;
            }
            catch (Exception exception)
            {
                Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", exception.getMessage()));
                return (null);
            }
            finally
            {
                if (stream != null)
                    try
                    {
                        stream.close();
                    }
                    catch (Exception exception2)
                    {
                        Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", exception2.getMessage()));
                    }
            }
            // Signum 1 reads the digest as unsigned so no minus sign appears, and toString drops
            // leading zero digits, which are put back up to the 64 hex digits of SHA-256.
            digestStr = new BigInteger(1, digest.digest()).toString(16);
            // Example: a digest whose first byte is 0x0a prints as 63 hex digits, so the loop must
            // supply one leading digit.
            while (digestStr.length() < 64)
                digestStr = Util.join("0", digestStr);
            return (digestStr);
        }
        return (null);
    }

    /**
     * Creates file and every missing ancestor with the given mode. Returns false if any mkdir
     * fails or an exception is thrown.
     */
    public static boolean mkdirsWithMode(File file, int mode)
    {
        try
        {
            // A LIFO stack reverses the upward walk, so the outermost missing directory is created
            // first.
            Stack stack = new Stack();
            boolean createSuccess = true;
            File tmp;
            // Walks up to the first existing ancestor, so pops create outermost first. With only a
            // existing, a/b/c creates b and then c.
            for (tmp = file; tmp != null && !tmp.exists(); tmp = tmp.getParentFile())
                stack.push(tmp);
            while (stack.size() > 0)
            {
                tmp = (File) stack.pop();
                // once one directory fails, the remaining ones are skipped
                if (createSuccess)
                {
                    createSuccess = tmp.mkdir();
                    // Permissions are applied even when mkdir returned false.
                    ThemeUtils.setPermissions(tmp.getPath(), mode, -1, 1023);
                }
            }
            // This is also true when file already existed, since nothing was pushed and no mkdir
            // ran.
            return createSuccess;
        }
        catch (Exception e)
        {
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
            return false;
        }
    }

    /**
     * Copies src into desc under fileName, skipping an existing target unless overwrite is set.
     * With recurse false, a directory's contents go straight into desc. Children keep their own
     * names. A Throwable is logged and the last result is returned.
     */
    public static boolean copyRecursively(File src, File desc, String fileName, boolean overwrite, boolean recurse)
    {
        boolean result = true;
        // The result of mkdirsWithMode is ignored here, and the isDirectory check below decides
        // instead.
        if (!desc.exists())
            mkdirsWithMode(desc, 509);
        // This is also false when desc exists as a regular file, so nothing is copied over it.
        if (!desc.isDirectory())
            return false;
        try
        {
            // The target is built on desc's canonical path. An IOException from getCanonicalPath
            // goes to the catch below.
            File target = new File((new StringBuilder()).append(desc.getCanonicalPath()).append("/").append(fileName).toString());
            // Leaf case: with overwrite false, an existing target counts as success without any
            // copying.
            if (!src.isDirectory())
                if (!overwrite && target.exists())
                    return true;
                else
                    return copyFile(src, target);
            // Example: with /a holding f, copyRecursively(/a, /b, "x", false, true) gives /b/x/f,
            // while recurse false gives /b/f and ignores fileName. An existing nested target
            // directory is reused rather than recreated.
            if (recurse)
                if (!target.exists())
                {
                    result = mkdirWithMode(target, 509);
                    if (!result)
                        return false;
                } else
                {
                    result = true;
                }
            else
            {
                target = desc;
                result = true;
            }
            // A null listing (unreadable directory) copies no children and keeps result as set
            // above.
            File[] files = src.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    // Stops at the first child that fails.
                    result = copyRecursively(file, target, file.getName(), overwrite, true);
                    if (!result)
                        return false;
                }
            }
        }
        catch (Throwable throwable)
        {
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", throwable.getMessage()));
        }
        return result;
    }

    /**
     * Recreates file as empty with mode 509. If an existing file cannot be deleted, it returns
     * without creating anything.
     */
    public static void createFileWithMode(File file)
    {
        boolean deleteSuccess = true;
        if (file.exists())
            deleteSuccess = file.delete();
        if (!deleteSuccess)
            return;
        // A failure to create the parent is not checked here. createNewFile then throws an
        // IOException, which is rethrown below.
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists())
            mkdirsWithMode(parentFile, 509);
        try
        {
            // A false return from createNewFile is ignored, and the permissions are applied either
            // way.
            file.createNewFile();
            ThemeUtils.setPermissions(file.getPath(), 509, -1, 1023);
        }
        catch (IOException ioException)
        {
            // passed on to the caller although the method declares no checked exception
            FileCopyUtil.<RuntimeException>throwUnchecked(ioException);
        }
        catch (Exception e)
        {
            // Other exceptions, runtime ones included, are logged and swallowed, so the caller
            // sees a normal return.
            Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
        }
    }

    /**
     * Single-level mkdir; permissions are set whatever the outcome.
     */
    public static boolean mkdirWithMode(File file, int mode)
    {
        // mkdir fails when the parent is missing or the path already exists, because no ancestors
        // are created here.
        boolean createSuccess = file.mkdir();
        ThemeUtils.setPermissions(file.getPath(), mode, -1, 1023);
        return createSuccess;
    }

    /**
     * Erasure makes the cast unchecked, so a checked exception can leave a method that declares
     * none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
