/*
 * Holds executors in a lazily created, process-wide instance, built once under a static lock. It
 * keeps a single-thread executor and hands out a new five-thread pool on each newImageGifPool
 * call. Each thread its pools create is named through NamedThreadFactory.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPools {
    public static Object lock = new Object();
    public static ThreadPools instance;
    public final Executor singleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("singleThread"));

    public ThreadPools() {
        Executors.newFixedThreadPool(8, new NamedThreadFactory("fixedThread"));
        new MainThreadExecutor();
        new ScheduledThreadPoolExecutor(5, new NamedThreadFactory("schedule"), new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPools getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }

        return instance;
    }

    public ExecutorService newImageGifPool() {
        StringBuilder name = new StringBuilder();
        name.append("Image-Gif");
        name.append(System.currentTimeMillis());
        // Each call builds a separate pool that nothing here keeps, so the caller owns it and must
        // shut it down. Its threads get names such as Image-Gif<millis>-1-Thread.
        return Executors.newFixedThreadPool(5, new NamedThreadFactory(name.toString()));
    }

    class NamedThreadFactory implements ThreadFactory {
        public int count = 0;
        public final String prefix;

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            StringBuilder name = new StringBuilder();
            name.append(this.prefix);
            name.append("-");
            // Numbering starts at 1 and rises per thread, so the single-thread executor's first
            // thread is named singleThread-1-Thread.
            int next = this.count + 1;
            this.count = next;
            name.append(next);
            name.append("-");
            name.append("Thread");
            return new Thread(runnable, name.toString());
        }
    }

    /**
     * Runs tasks on the main looper by posting them, so execution is always deferred, even when
     * called from the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        public Handler handler;

        private MainThreadExecutor() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable runnable) {
            this.handler.post(runnable);
        }
    }
}
