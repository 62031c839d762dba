package stubserver;

/** Registers every endpoint group of the replacement backend. */
class Routes {
	static void all(Backend b) {
		StartRoutes.register(b);
		LoginRoutes.register(b);
		FeedRoutes.register(b);
		PublishRoutes.register(b);
		AdminRoutes.register(b);
		GroupRoutes.register(b);
		UserRoutes.register(b);
		TripRoutes.register(b);
		VoteRoutes.register(b);
		ShopRoutes.register(b);
		SearchRoutes.register(b);
		MediaRoutes.register(b);
		MainRoutes.register(b);
		StickerRoutes.register(b);
	}
}
