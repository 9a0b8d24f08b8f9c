// Stand-in for the Sina Weibo SDK's SendMessageToWeiboResponse (not the real SDK): the answer to a share.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
