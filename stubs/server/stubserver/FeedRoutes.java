package stubserver;

class FeedRoutes {
	static void register(final Backend b) {
	}
}
