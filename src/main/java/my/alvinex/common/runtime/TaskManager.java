/*
 * One shared semaphore that starts with zero permits, so acquire blocks until some thread calls
 * release, and each release frees one waiter or stores a permit for later.
 */
package my.alvinex.common.runtime;

import java.util.concurrent.Semaphore;

/**
 * 更新线程等待的信号量，release放行
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final Semaphore semaphore = new Semaphore(0);

    public static TaskManager getInstance() {
        return instance;
    }

    public void acquire() throws InterruptedException {
        semaphore.acquire();
    }

    public void release() {
        semaphore.release();
    }
}
