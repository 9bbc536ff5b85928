// Plain stand-in of the platform's thread pools (daemon threads).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gives a fixed pool of daemon threads, all named poolName.
 */
public final class ThreadPools {

    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String poolName, int threads) {
        return Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, poolName);
            t.setDaemon(true);
            return t;
        });
    }
}
