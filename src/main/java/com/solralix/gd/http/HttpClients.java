/*
 * Wraps the Apache HTTP client around one URI that a single GET and a single POST request share.
 * Each openConnection variant builds a new client with 90 s timeouts, uses the proxy from
 * Constants when one is set, runs one request and keeps the reply in mResponse. getResponseCode,
 * getDownloadLength, getDownloadUrl and getInputStream then read that reply. A caller constructs
 * with a path, opens a connection, reads the reply, closes the stream and calls disConnect. mHc
 * and downloadSize are static, so every instance shares them.
 */
package com.solralix.gd.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class HttpClients {

	private static final String TAG = "HTTPCLIENTS";
	private HttpResponse mResponse;
	private HttpPost mPost;
	private HttpGet mGet;
	private URI mUri;
	private static HttpClient mHc;
	/**
	 * 90 000 ms, used for both the connection timeout and the socket read timeout.
	 */
	private static int timeOut = 90 * 1000;
	private Context mCtx;

	FileOutputStream fos;
	BufferedInputStream bis;
	/**
	 * Static, so one value is shared by every instance; setDownloadSize and cancelDownload write
	 * it.
	 */
	public static long downloadSize;

	public void setDownloadSize(int downloadSize) {
		HttpClients.downloadSize = downloadSize;
	}

	File file = null;

	/**
	 * A path that is not a valid URI is only logged, which leaves mUri null and both requests
	 * without a URI.
	 */
	public HttpClients(String path, Context context) {
		mCtx = context;
		mPost = new HttpPost();
		mGet = new HttpGet();
		try {
			mPost.setURI(new URI(path));
			mGet.setURI(new URI(path));
			mUri = new URI(path);
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}
	}

	// 获取Http key value
	public boolean openConnection() {
		// Turns false on any exception from execute, so true means a reply arrived, whatever its
		// status code.
		boolean isNetWorkLink = true;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setTcpNoDelay(params, true);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		// Only the http scheme on port 80 is registered with this connection manager.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		mHc = new DefaultHttpClient(cm, params);
		try {
			mHc.getConnectionManager().closeExpiredConnections();
			// Gzip is requested, and getInputStream unwraps a gzip-encoded body.
			mGet.addHeader("Accept-Encoding", "gzip, deflate");
			mResponse = mHc.execute(mGet);
		} catch (Exception e) {
			isNetWorkLink = false;
			e.printStackTrace();
		}
		return isNetWorkLink;
	}

	/**
	 * Range is a raw HTTP Range header value, such as "bytes=1024-" to start after the first 1024
	 * bytes. setHeader replaces any earlier Range on the shared GET.
	 */
	public boolean openConnectionDown(String Range) {
		boolean isNetWorkLink = false;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(params);
		mGet.setHeader("Range", Range);
		try {
			mResponse = mHc.execute(mGet);
			isNetWorkLink = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isNetWorkLink;
	}

	/**
	 * Posts values as a UTF-8 form body. Errors are only logged, so success shows only through
	 * hasNoResponse and getResponseCode.
	 */
	public void openConnection(String values) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		mHc = new DefaultHttpClient(params);
		StringEntity mSe = null;
		try {
			mSe = new StringEntity(values, HTTP.UTF_8);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mPost.setEntity(mSe);
		mPost.addHeader("Accept-Encoding", "gzip, deflate");
		mPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			mResponse = mHc.execute(mPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void postRequest(String values) {
		
	}

	/**
	 * Uploads the file as the whole body with content type image/jpeg, over the same http-only
	 * setup as openConnection().
	 */
	public void openConnection(File file) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		mHc = new DefaultHttpClient(cm, params);
		FileEntity mSe = new FileEntity(file, "image/jpeg");
		mPost.setEntity(mSe);
		try {
			mResponse = mHc.execute(mPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the GET is aborted; the POST is left alone.
	 */
	public void abort() {
		try {
			if (mGet != null) {
				mGet.abort();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	public String getDownloadUrl() {
		String downloadUrl = null;
		if (mResponse != null) {
			// Expects a Location header, as a redirect reply carries one; returns null when there
			// is no reply.
			downloadUrl = mResponse.getFirstHeader("Location").getValue();
		}
		return downloadUrl;
	}

	public int getResponseCode() {
		// -1 means no reply yet.
		int responseCode = -1;
		if (mResponse != null) {
			responseCode = mResponse.getStatusLine().getStatusCode();
		}
		return responseCode;
	}

	public int getDownloadLength() {
		int length = 0;
		try {
			// Any failure gives 0: no reply, no Content-Length, or a value that parseInt rejects,
			// such as 3000000000, which is above the int range.
			length = Integer.parseInt(mResponse.getFirstHeader(
					"Content-Length").getValue());
		} catch (Exception e) {
		}
		return length;
	}

	public boolean hasNoResponse() {
		return mResponse == null;
	}

	public InputStream getInputStream() throws IllegalStateException,
			IOException {
		// Needs a reply, so check hasNoResponse() first. The encoding check ignores case, so
		// "GZIP" is unwrapped too.
		InputStream inst = mResponse.getEntity().getContent();
		Header contentEncoding = mResponse.getFirstHeader("Content-Encoding");
		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			inst = new GZIPInputStream(inst);
		}
		return inst;
	}

	public void closeInputStream(InputStream is) throws IOException {
		is.close();
	}

	public void disConnect() {
		if (mHc != null) {
			// Because mHc is static, this shuts down the connection manager of the last client
			// built by any instance.
			mHc.getConnectionManager().shutdown();
		}
	}

	public void setURL(String uri) {
		try {
			// A bad URI throws before any field changes, so mUri and both requests keep the old
			// URI.
			mUri = new URI(uri);
			mPost.setURI(mUri);
			mGet.setURI(mUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public String getURIPath() {
		return mUri.toString();
	}

	public URI getURL() {
		return mUri;
	}

	public void cancelDownload() {
		// Resets the download counter that all instances share.
		downloadSize = 0;
		if (file != null) {
			// 将当前的位置保存到SharedPreferences中
			SharedPreferences sp = mCtx.getSharedPreferences("download",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Saves the bytes written so far under "downbytes" plus downIndex. For example,
			// downIndex 2 with a 5000-byte file stores 5000 under "downbytes2".
			editor.putLong("downbytes" + downIndex, file.length());
			editor.commit();
		}
		// The GET is aborted before the streams are closed.
		if (mGet != null) {
			mGet.abort();
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	int downIndex;

}
