// Stand-in for the WeChat open SDK.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
