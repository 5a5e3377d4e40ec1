// Stand-in for the Weibo SDK's share result, which no registry serves.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
