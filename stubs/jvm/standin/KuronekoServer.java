/*
 * Placeholder: to be written.
 */
package standin;

public final class KuronekoServer {
    public static void start() throws Exception {
        StubServer.start();
    }
}
