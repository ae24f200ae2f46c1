package backend;

/** Live matches, results and rewards. */
class ResultEndpoints {
    static void register(BackendServer server) {
    }
}
