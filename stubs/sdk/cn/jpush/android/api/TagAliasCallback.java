// Stand-in for the JPush SDK's TagAliasCallback: the answer to an alias/tag request.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/**
	 * @param responseCode 0 = done
	 * @param alias the alias that was set
	 * @param tags the tags that were set
	 */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
