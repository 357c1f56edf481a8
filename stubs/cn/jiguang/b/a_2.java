/*
 * Stand-in for a JCore internal holder (cn.jiguang.b.a_2): c_3 is the host app's own package
 * name, which cn.jiguang.e.l leaves out when it looks for other JCore apps. JPushInterface.init
 * sets it; until then it is empty.
 */
package cn.jiguang.b;

public class a_2 {

	public static String c_3 = "";

	private a_2() {
	}
}
