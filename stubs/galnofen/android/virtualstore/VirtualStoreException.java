/*
 * Stand-in for the billing service (galnofen.android.virtualstore), which is not rebuilt here. It
 * answers queries from the catalogue of ids and prices that the host hands it, and answers unpaid:
 * no purchase goes through and no subscription is active.
 */
package galnofen.android.virtualstore;

public class VirtualStoreException extends Exception {
    public VirtualStoreException(String message) {
        super(message);
    }
}
