/*
 * Keeps a reference to each added thread in one shared list, and add is synchronized so concurrent
 * callers can use it.
 */
package my.alvinex.common.util.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录启动的下载线程
 */
public class ThreadRunner {
    private static final List<Thread> threads = new ArrayList<>();

    public static synchronized void add(Thread thread) {
        threads.add(thread);
    }
}
