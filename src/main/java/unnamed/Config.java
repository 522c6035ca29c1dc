package unnamed;

/**
 * Holds the skin directory name and prefix, plus the provider that resolves skin directories.
 */
public class Config {
    public static String dirName = "";
    public static String dirPrefix = "";
    public static SkinDirectoryProvider provider = new DefaultDirProvider();

    public static void setDirName(String name) {
        // A null name is stored as an empty string, so dirName is never null after this call.
        if (name == null) {
            name = "";
        }
        dirName = name;
    }
}
