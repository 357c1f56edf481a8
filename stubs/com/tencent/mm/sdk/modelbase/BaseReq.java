/*
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): a request
 * the app sends to WeChat, which checks its own fields before it is sent.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Whether every field the request needs is filled. */
	public abstract boolean checkArgs();
}
