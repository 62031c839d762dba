package stubserver;

/** Registers every endpoint group of the replacement backend. */
class Routes {
	static void all(Backend b) {
		StartRoutes.register(b);
	}
}
