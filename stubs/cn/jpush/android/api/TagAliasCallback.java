/*
 * Stand-in for the JPush callback (cn.jpush.android.api.TagAliasCallback): told the result code
 * (0 = accepted) with the alias and tags of a setAliasAndTags call.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
