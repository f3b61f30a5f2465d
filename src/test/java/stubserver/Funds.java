package stubserver;

import java.math.BigDecimal;

/** Test-only: gives an account the money a user would have bought (the stand-ins hand out none). */
public final class Funds {

    private Funds() {
    }

    /** Sets the wallet that red packets spend. */
    public static void wallet(StubServer server, String userId, String amount) {
        synchronized (server) {
            server.users.get(userId).wallet = StubServer.cents(amount);
        }
    }

    /** Sets the call credit that call-back calls spend. */
    public static void callBalance(StubServer server, String mobile, String balance) {
        CallService calls = server.calls();
        synchronized (calls) {
            calls.balances.put(mobile, new BigDecimal(balance));
        }
    }
}
