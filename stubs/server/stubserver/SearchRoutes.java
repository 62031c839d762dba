package stubserver;

class SearchRoutes {
	static void register(final Backend b) {
	}
}
