/*
 * Keeps one shared hot-update engine per engine class, building it by reflection on first request
 * and returning that object afterwards; clearInstances empties the registry so later requests
 * build new engines.
 */
package my.alvinex.common.update.manager.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import my.alvinex.common.util.Logger;

public abstract class HotUpdateEngine {

    protected Context context;
    // One shared instance per engine class, created on first request
    private static Map<Class<? extends HotUpdateEngine>, HotUpdateEngine> instances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized static <E extends HotUpdateEngine> E getInstance(Class<E> engineClass) {
        String msg = null;
        Throwable throwable = null;
        try {
            if (instances.containsKey(engineClass))
                return (E) instances.get(engineClass);
            else {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is caught below and logged.
                E engine = engineClass.newInstance();
                instances.put(engineClass, engine);
                return engine;
            }
        } catch (InstantiationException e) {
            msg = "热更引擎构造异常";
            throwable = e;
        } catch (IllegalAccessException e) {
            msg = "热更引擎访问异常";
            throwable = e;
        }
        // Reached only after a failed construction; the null result is not stored, so the next
        // request tries again.
        Logger.error(msg, throwable);
        return null;
    }

    public synchronized static void clearInstances() {
        instances.clear();
    }
}
