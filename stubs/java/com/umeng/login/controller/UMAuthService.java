// Stand-in for the Umeng login SDK's UMAuthService: a named login implementation for the community.
package com.umeng.login.controller;

public class UMAuthService {
	public final String name;

	public UMAuthService(String name) {
		this.name = name;
	}
}
