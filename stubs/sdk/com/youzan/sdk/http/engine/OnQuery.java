// Stand-in for the Youzan shop SDK's OnQuery: the answer to a shop query, on the main thread.
package com.youzan.sdk.http.engine;

public abstract class OnQuery<T> {

	public abstract void onFailed(QueryError error);

	public abstract void onSuccess(T data);
}
