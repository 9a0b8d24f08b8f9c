// Stand-in for the Sina Weibo SDK's WeiboMessage (not the real SDK): the post a share sends.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
