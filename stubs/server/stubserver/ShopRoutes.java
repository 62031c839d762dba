package stubserver;

class ShopRoutes {
	static void register(final Backend b) {
	}
}
