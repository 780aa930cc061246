/*
 * Placeholder: to be written.
 */
package standin;

public final class VoltPaymentServer {
    public static void start() throws Exception {
        StubServer.start();
    }
}
