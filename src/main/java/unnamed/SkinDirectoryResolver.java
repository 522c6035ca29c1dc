/*
 * Resolves skin directories from a root given at construction. The lockscreen, wallpaper and
 * loading names map to fixed paths under that root, and every other name maps to an app-private
 * directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class SkinDirectoryResolver
        implements SkinDirectoryProvider
{
    public String lockscreenDir;
    public String homeDir;

    @Override
    public File getSkinDir(Context context, String pkgDirName)
    {
        File dir;
        if ("lockscreen".equals(pkgDirName))
            dir = new File(lockscreenDir);
        else if ("wallpaper".equals(pkgDirName))
            dir = new File(homeDir);
        else if ("loading".equals(pkgDirName))
            return (new File(lockscreenDir));
        else
            return (context.getDir(Config.dirPrefix + pkgDirName, 0));
        // Only the lockscreen and wallpaper cases reach this mkdirs; loading returns the
        // lockscreen path without creating it, and other names come from Context.getDir, which
        // creates the directory itself.
        FileUtil.mkdirs(dir);
        return (dir);
    }

    public SkinDirectoryResolver(String skinRootDir)
    {
        super();
        lockscreenDir = "data/skin/unlock/lockscreen/";
        homeDir = "data/skin/unlock/home/";
        // skinRootDir must be non-null; a slash is joined on when missing so that the home path
        // appended below nests under the root.
        if (!skinRootDir.endsWith("/"))
            skinRootDir = Util.join(skinRootDir, "/");
        // The lockscreen skin is the root itself (the theme folder that is loaded); home is under it.
        lockscreenDir = skinRootDir;
        homeDir = Util.join(skinRootDir, "home/");
    }
}
