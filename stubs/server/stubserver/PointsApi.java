// Part of the stand-in backend (see StubServer): the paths that points, coins and orders call.
package stubserver;

class PointsApi {
	static void register() {
	}
}
