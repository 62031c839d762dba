package stubserver;

class VoteRoutes {
	static void register(final Backend b) {
	}
}
