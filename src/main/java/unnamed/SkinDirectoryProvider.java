/*
 * Maps a package directory name to a directory File for an Android Context.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public interface SkinDirectoryProvider
{
    public abstract File getSkinDir(Context androidContext, String pkgDirName);
}
