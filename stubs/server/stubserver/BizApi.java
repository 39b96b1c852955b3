// Part of the stand-in backend (see StubServer): the paths that the merchant screens call.
package stubserver;

class BizApi {
	static void register() {
	}
}
