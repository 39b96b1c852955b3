// Part of the stand-in backend (see StubServer): the paths that earning and news call.
package stubserver;

class EarnApi {
	static void register() {
	}
}
