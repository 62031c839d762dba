package stubserver;

class MediaRoutes {
	static void register(final Backend b) {
	}
}
