// Stand-in for the Weibo SDK's text attachment, which no registry serves.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
