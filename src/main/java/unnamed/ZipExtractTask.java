/*
 * Runnable that unzips the input stream into file through FileUtil.unzip, then closes the streams
 * and wakes every thread waiting on lock.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public final class ZipExtractTask implements Runnable {
    public final InputStream input;
    public final File file;
    public final Object lock;


    @Override
    public void run() {
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(input);
            FileUtil.unzip(file, zip);
        } catch (Throwable e) {
            // Any throwable, errors included, is recorded only by setting FileUtil.success to
            // false; nothing is logged.
            FileUtil.success = false;
        } finally {
            try {
                if (zip != null)
                    zip.close();
                if (input != null)
                    input.close();
            } catch (Throwable e) {
                Log.w("HWRender", Logger.getInstance().buildMessage("FileUtil", e.getMessage()));
            }
            // The notify sits in finally, so waiters also wake after a failure and must check
            // FileUtil.success.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public ZipExtractTask(InputStream input, File file, Object lock) {
        this.input = input;
        this.file = file;
        this.lock = lock;
    }

}
