package backend;

/** Upcoming matches: list, create, registration, live status, details, room, participants. */
class MatchEndpoints {
    static void register(BackendServer server) {
    }
}
