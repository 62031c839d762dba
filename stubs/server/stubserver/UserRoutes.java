package stubserver;

class UserRoutes {
	static void register(final Backend b) {
	}
}
