/*
 * Placeholder: to be written.
 */
package standin;

import android.app.Application;

public final class BillingService {
    public static void install(Application app) {
    }
}
