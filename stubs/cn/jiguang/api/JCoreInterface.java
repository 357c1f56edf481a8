/*
 * Stand-in for the JCore SDK's entry class (cn.jiguang.api.JCoreInterface), holding only the
 * intent action that JCore's service answers to, which cn.jiguang.e.l looks up in other apps.
 */
package cn.jiguang.api;

public class JCoreInterface {

	/** The action of JCore's daemon service. */
	public static final String a_4 = "cn.jpush.android.intent.DaemonService";

	private JCoreInterface() {
	}
}
