package stubserver;

class AdminRoutes {
	static void register(final Backend b) {
	}
}
