// Part of the stand-in backend (see StubServer): the paths that the exchange mall call.
package stubserver;

class ExchangeApi {
	static void register() {
	}
}
