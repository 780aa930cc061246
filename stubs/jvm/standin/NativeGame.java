/*
 * Stand-in for the game's native (C++) library, which is a host and is not rebuilt. Robolectric
 * routes the Java classes' native methods here (see the Shadow* classes): it answers what Java asks
 * of it (the Adjust app token, environment and log level), records every call that Java makes into
 * it, with the thread it came on, and prints each one. Like the game, it asks the engine's plugin
 * layer for a plugin by class name.
 */
package standin;

import org.cocos2dx.plugin.PluginWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
    /** What the game answers: Adjust's app token (12 characters), 1 production, log level 0-5. */
    public static String appToken = "abcd1234efgh";
    public static int environment = 0;
    public static int logLevel = 3;

    /** One call from Java into the native side. */
    public static final class Call {
        public final String name;
        public final List<Object> args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
            this.thread = Thread.currentThread().getName();
        }

        public Object arg(int i) {
            return args.get(i);
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object a = args.get(i);
                s.append(i > 0 ? ", " : "").append(a instanceof byte[] ? new String((byte[]) a) : a);
            }
            return s.append(") on ").append(thread).toString();
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    static synchronized void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("[native] " + call);
        NativeGame.class.notifyAll();
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** Waits for the first recorded call of that name. */
    public static synchronized Call await(String name, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no native call " + name + " in " + calls);
            }
            NativeGame.class.wait(left);
        }
    }

    /** The game asks the engine for a plugin by its class name. */
    public static Object plugin(String className) throws Exception {
        return PluginWrapper.initPlugin(className);
    }
}
