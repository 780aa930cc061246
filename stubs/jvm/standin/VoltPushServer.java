/*
 * Placeholder: to be written.
 */
package standin;

public final class VoltPushServer {
    public static void start() throws Exception {
        StubServer.start();
    }
}
