/*
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform): a share target known by its
 * ShareSDK name ("SinaWeibo", "Wechat", "QQ", "Email" ...).
 */
package cn.sharesdk.framework;

public class Platform {

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
