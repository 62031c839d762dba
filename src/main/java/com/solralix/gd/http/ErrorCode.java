/*
 * Maps status codes to messages. The map is empty until matchResultMsg adds its three entries;
 * calling it again rewrites the same keys.
 */
package com.solralix.gd.http;

import java.util.HashMap;

public class ErrorCode {
	public static HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
	
	public static void matchResultMsg() {
		resultMap.put(200, "成功");
		resultMap.put(400, "客户端参数异常");
		resultMap.put(500, "服务器异常");
	}
}
