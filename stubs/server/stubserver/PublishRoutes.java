package stubserver;

class PublishRoutes {
	static void register(final Backend b) {
	}
}
