// Stand-in for the SKY framework's jc.sky.modules.methodProxy.SKYMethods (not served by any registry):
// the method proxies SKY puts between a screen and its biz.
package jc.sky.modules.methodProxy;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SKYMethods {
    public interface Alive {
        boolean isAlive();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sky-biz");
            t.setDaemon(true);
            return t;
        }
    });

    /** Void calls run on a background thread; calls returning a value run at once on the caller's thread. */
    public <T> T background(Class<T> type, final Object target) {
        return proxy(type, new InvocationHandler() {
            @Override
            public Object invoke(Object p, final Method m, final Object[] args) throws Throwable {
                if (m.getReturnType() != void.class) {
                    return call(target, m, args);
                }
                background.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            call(target, m, args);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
        });
    }

    /** Every call runs on the main thread while alive says so; later calls are dropped. */
    public <T> T mainThread(Class<T> type, final Object target, final Alive alive) {
        return proxy(type, new InvocationHandler() {
            @Override
            public Object invoke(Object p, final Method m, final Object[] args) throws Throwable {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    return alive.isAlive() ? call(target, m, args) : defaultValue(m.getReturnType());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (alive.isAlive()) call(target, m, args);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return defaultValue(m.getReturnType());
            }
        });
    }

    /** A stand-in whose every call answers 0, false or null. */
    public <T> T empty(Class<T> type) {
        return proxy(type, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) {
                return defaultValue(m.getReturnType());
            }
        });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == int.class) return 0;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    public static class Builder {
        public SKYMethods build() {
            return new SKYMethods();
        }
    }
}
