package stubserver;

class LoginRoutes {
	static void register(final Backend b) {
	}
}
