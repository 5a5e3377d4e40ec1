// Stand-in for the WeChat SDK's web page attachment, which no registry serves.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
