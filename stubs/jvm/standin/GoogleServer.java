/*
 * Placeholder: to be written.
 */
package standin;

public final class GoogleServer {
    public static void start() throws Exception {
        StubServer.start();
    }
}
