// Stand-in for the Weibo SDK's text-and-picture message, which no registry serves.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
