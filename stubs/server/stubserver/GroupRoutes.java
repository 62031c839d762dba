package stubserver;

class GroupRoutes {
	static void register(final Backend b) {
	}
}
