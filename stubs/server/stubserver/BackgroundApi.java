// Part of the stand-in backend (see StubServer): the paths that the background jobs (push, call-end ads, ad-log upload, APK download) call.
package stubserver;

class BackgroundApi {
	static void register() {
	}
}
