// Stand-in for the WeChat SDK's BaseResp (vendor SDK, not served by any registry): the error code
// of an answer (0 paid, -1 error, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
