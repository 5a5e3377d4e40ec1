// Stand-in for the Weibo SDK's single-attachment message, which no registry serves.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public Object mediaObject;
}
