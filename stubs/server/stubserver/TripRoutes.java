package stubserver;

class TripRoutes {
	static void register(final Backend b) {
	}
}
