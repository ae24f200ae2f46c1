package backend;

/** Users, withdrawals, deposits and wallet history. */
class WalletEndpoints {
    static void register(BackendServer server) {
    }
}
