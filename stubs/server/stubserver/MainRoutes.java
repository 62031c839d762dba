package stubserver;

class MainRoutes {
	static void register(final Backend b) {
	}
}
