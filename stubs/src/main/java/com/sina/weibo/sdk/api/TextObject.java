// Stand-in for the Sina Weibo SDK's TextObject (not the real SDK): the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
