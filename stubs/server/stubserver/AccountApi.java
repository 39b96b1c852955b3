// Part of the stand-in backend (see StubServer): the paths that the account and More screens call.
package stubserver;

class AccountApi {
	static void register() {
	}
}
