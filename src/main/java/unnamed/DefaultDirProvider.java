package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Resolves a skin directory with Context.getDir under the configured prefix plus the name, in
 * private mode 0.
 */
public class DefaultDirProvider implements SkinDirectoryProvider {
    @Override
    public File getSkinDir(Context context, String name) {
        return context.getDir(Config.dirPrefix + name, 0);
    }
}
