// Stand-in for the JPush push service SDK (cn.jpush.android.api); not the real one.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
