package unnamed;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Calls the hidden android.os.FileUtils.setPermissions through reflection. Returns its result, or
 * -1 if anything throws.
 */
public class FileUtilsProxy {
    static {
        new HashMap<>();
        new HashMap<>();
    }

    /**
     * Used only to decide whether to log. A class missing from this list still gets called.
     */
    public static List<String> allowedClassNames = new ArrayList<>(
            Arrays.asList("android.os.FileUtils", "")
    );

    /**
     * Set permissions for a file through android.os.FileUtils.
     * @param absolutePath
     * @param permissionCode
     * @param uid
     * @param gid
     * @return the result of FileUtils.setPermissions, or -1 on failure
     */
    public static int setPermissions(String absolutePath, int permissionCode, int uid, int gid) {
        try {
            Class<?> wrappedClass = Class.forName("android.os.FileUtils");
            String className = wrappedClass.getName();
            if (!allowedClassNames.contains(className)) {
                Log.w("HWRender", Logger.getInstance().buildMessage("ClassProxy", "Get a invalid class name :" + wrappedClass.getName()));
            }

            Method wrappedMethod = wrappedClass.getDeclaredMethod("setPermissions", String.class, int.class, int.class, int.class);
            MethodAccessAction action = new MethodAccessAction(wrappedMethod);
            // The hidden method has to be made accessible before invoke() will run it.
            AccessController.doPrivileged(action);

            File targetFile = new File(absolutePath);
            /*
             * The file name must be at most 255 characters long, must not start with whitespace or any of
             * \ / : * ? " < > |, and must not end with those characters or a period.
             */
            boolean accessible = targetFile.exists() && targetFile.isFile();
            String fileName = targetFile.getName();
            boolean valid = fileName != null && fileName.length() <= 255 && fileName.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");

            // The existence and name checks only produce a log line. Permissions are set whatever
            // the outcome.
            if (!(accessible && valid)) {
                // CR and LF in the name are replaced so the logged name stays on one line.
                Log.w("HWRender", Logger.getInstance().buildMessage("ClassProxy", "Get a invalid file name :" + targetFile.getName().replace('\n', '_').replace('\r', '_')));
            }
            // A null receiver because the method is static; the boxed Integer result is unboxed by
            // the cast.
            return (int) wrappedMethod.invoke(null, absolutePath, permissionCode, uid, gid);
        } catch (Throwable e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("ClassProxy", e.getMessage()));
            return -1;
        }
    }
}
