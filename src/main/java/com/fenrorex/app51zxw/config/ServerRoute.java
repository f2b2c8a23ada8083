/*
 * Points each request at the server named by the app.server property; route rewrites one URL and
 * intercept applies it to every OkHttp call before it proceeds.
 */
package com.fenrorex.app51zxw.config;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器地址设置：系统属性 app.server（如 http://127.0.0.1:8080）有值时，
 * 每个请求的协议、主机和端口换成它的，路径和参数不变；没有值时用代码里的地址。
 * OkHttp 客户端加上这个拦截器，其它客户端用 route(url)。
 */
public class ServerRoute implements Interceptor {

	public static String route(String url) {
		String server = System.getProperty("app.server");
		// A null or unparsable URL or server value leaves the URL as it was.
		HttpUrl from = url == null ? null : HttpUrl.parse(url);
		HttpUrl to = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
		if (from == null || to == null) {
			return url;
		}
		return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// The property is read on each request, so a change applies from the next call.
		String url = route(request.url().toString());
		return chain.proceed(request.newBuilder().url(url).build());
	}
}
