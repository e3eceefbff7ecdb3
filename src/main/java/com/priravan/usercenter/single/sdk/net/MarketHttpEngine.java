/*
 * Sends gzip-compressed requests to the market server and downloads files. executePost compresses
 * the request with zipData, posts it through an AdvancedHttpClient, and inflates a 200 reply with
 * unZipData into a UTF-8 string. A failure, any other status or a cancellation gives null. cancel
 * sets a flag that executePost checks before sending and after the reply arrives, and the flag is
 * never cleared. downloadGet and download hand back an open stream and its length.
 */
package com.priravan.usercenter.single.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class MarketHttpEngine {

	private Context mContext;
	private boolean isCanceled = false;
	private HttpPost httpPost;

	private final static String PHP_FILE = "/ucsdk.php";
	private static final String PROP_HOST = "Host";
	private static boolean DEBUG_MODEL = false;
	private static final String MAIN_URL = DEBUG_MODEL ? "http://api.test.market.example"
			: "http://api.market.example";

	public MarketHttpEngine(Context context) {
		mContext = context;
	}

	public String executePost(String request) {
		String url = RequestAddressUtil.getMarketUrl(mContext) + PHP_FILE;

		String response = null;
		httpPost = new HttpPost(url);
		try {
			byte[] zipData = zipData(request);
			HttpResponse httpResponse = null;
			try {
				// The Host header is fixed, so it stays the same whatever base address
				// RequestAddressUtil returns.
				httpPost.addHeader(PROP_HOST, "api.market.example");

				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(zipData);
				httpPost.setEntity(byteArrayEntity);

				AdvancedHttpClient httpClient;
				if (url.startsWith("https://")) {
					httpClient = AdvancedHttpClient.createSSLHttpClient(mContext);
				} else {
					httpClient = AdvancedHttpClient.createDefaultClient(mContext);
				}

				LogUtils.v("request ==================>> " + url);
				LogUtils.v(request);
				LogUtils.v("request <<================== " + url);
				LogUtils.v(" ");

				if (isCanceled()) {
					LogUtils.w("http request canceled !!");
					return null;
				}
				httpResponse = httpClient.executeWithRetry(httpPost);
			} catch (Exception e) {
				LogUtils.e(e);
			}

			if (isCanceled()) {
				LogUtils.w("http request canceled !!");
				return null;
			}

			if (httpResponse == null || httpResponse.getStatusLine() == null) {
				return null;
			}

			try {
				int httpCode = httpResponse.getStatusLine().getStatusCode();
				LogUtils.v("httpCode = " + httpCode + ", url = " + url);
				if (httpCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inStream = httpEntity.getContent();

					// buffer and baf are reused by unZipData. This works because toByteArray has
					// already copied the compressed bytes out of baf before unZipData clears it.
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					byte[] buffer = new byte[1024];
					int len;
					try {
						while ((len = inStream.read(buffer)) != -1) {
							baf.append(buffer, 0, len);
						}
					} finally {
						inStream.close();
					}

					byte[] readByteArray = baf.toByteArray();

					// A body that is not valid gzip makes unZipData return null, so the method
					// returns null. An empty body comes back unchanged and becomes an empty
					// string.
					readByteArray = unZipData(readByteArray, buffer, baf);

					if (readByteArray != null) {
						response = new String(readByteArray, "UTF-8");

						LogUtils.v("response =================>> " + url);
						LogUtils.v(response);
						LogUtils.v("response <<================= " + url);
					}
				} else if (httpResponse.getEntity() != null) {
					// Non-200 replies are drained with consumeContent so the connection can be
					// released.
					httpResponse.getEntity().consumeContent();
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return response;
	}

	/**
	 * Sets DEFAULT_PROXY in params only on an available mobile network whose system default proxy
	 * host is non-null; every other case leaves params untouched.
	 */
	private void detectProxy(HttpParams params) {
		try {
			ConnectivityManager cm = ((ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.isAvailable()
						&& ni.getType() == ConnectivityManager.TYPE_MOBILE) {
					String proxyHost = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					if (proxyHost != null) {
						HttpHost httpHost = new HttpHost(proxyHost, port);
						params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
								httpHost);
						LogUtils.e("Use proxy host= " + proxyHost + " port= "
								+ port);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 使用gzip压缩字符串
	 * 
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public static byte[] zipData(String src) throws IOException {
		byte[] zipBytes = null;
		// Null or empty input returns null, not an empty gzip stream. The stream must be closed
		// before toByteArray, because close writes the final block and the gzip trailer.
		if (src != null && src.length() > 0) {
			byte[] srcBytes = src.getBytes("UTF-8");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outStream);
			gzipOutputStream.write(srcBytes);
			gzipOutputStream.close();
			zipBytes = outStream.toByteArray();
		}
		return zipBytes;
	}

	/**
	 * 解压缩
	 * 
	 * @param srcBytes
	 * @param buffer
	 * @param byteBuffer
	 * @return
	 * @throws IOException
	 */
	private static byte[] unZipData(byte[] srcBytes, byte[] buffer, ByteArrayBuffer byteBuffer) throws IOException {
		// Clearing drops the compressed bytes the caller left in byteBuffer, so only decompressed
		// output remains.
		byteBuffer.clear();
		if (srcBytes != null && srcBytes.length > 0) {

			try {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(srcBytes);
				GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

				while (true) {
					int readCnt = gzipInputStream.read(buffer);
					if (readCnt == -1) {
						break;
					}
					byteBuffer.append(buffer, 0, readCnt);
				}

				gzipInputStream.close();

				srcBytes = byteBuffer.toByteArray();
			} catch (Exception e) {
				LogUtils.e(e);
				srcBytes = null;
			}
		}
		return srcBytes;
	}

	/***
	 * 根据地址,下载文件,并返回下载链接的inputstrem
	 * 
	 * @param ctx
	 * @param url
	 * @return Object[0] inputstream
	 * @return Object[1] long 数据流的大小
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Object[] downloadGet(Context ctx, String url) throws ClientProtocolException, IOException {
		LogUtils.e("downloadGet url:" + url);
		// Without a usable network the method logs and returns null instead of throwing.
		if (!hasNetwork(ctx)) {
			LogUtils.e("downloadGet net is unavailable!");
		} else {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			httpGet.setParams(params);

			HttpResponse httpResponse = httpclient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				long len = httpResponse.getEntity().getContentLength();
				LogUtils.e("downloadGet -->response  len:" + len);
				// On 200 the stream is returned open, and the caller must read and close it. The
				// length is negative when the server gives none.
				return new Object[] { is, len };
			} else {
				LogUtils.e("downloadGet -->response  code"
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				// Other statuses drain the body and shut the client down before returning null.
				// Exceptions from execute propagate to the caller.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable()) {
			LogUtils.e("hasNetwork 网络异常");
			return false;
		} else {
			LogUtils.e("hasNetwork 网络良好");
			return true;
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param httpClient
	 * @param url
	 * @param retry
	 */
	public Object[] download(AdvancedHttpClient httpClient, String url,
			int retry) {
		InputStream inputStream = null;
		Integer contentLength = null;
		// Tries the GET up to retry + 1 times: the body runs once, then while retry-- > 0 repeats
		// it, so retry = 2 gives three attempts. A 200 with an entity ends the loop early. Other
		// statuses, a 200 without an entity and exceptions move on to the next attempt.
		do {
			try {
				// A null client, and below it a null response or status line, breaks out of the
				// do-while at once with no further attempts.
				if (httpClient == null) {
					break;
				}

				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.executeWithRetry(httpGet);

				if (httpResponse == null
						|| httpResponse.getStatusLine() == null) {
					break;
				}

				int httpCode = httpResponse.getStatusLine().getStatusCode();
				if (httpCode == HttpStatus.SC_OK) {
					// The length comes from the header. If the header is missing, not numeric or
					// beyond int range, the length stays null but the stream is still returned.
					Header header = httpResponse.getFirstHeader("Content-Length");
					if (header != null) {
						String contentLengthStr = header.getValue();
						try {
							contentLength = Integer.parseInt(contentLengthStr);
						} catch (Exception e) {
							LogUtils.e("", e);
						}
					}

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						inputStream = httpEntity.getContent();
						break;
					}
				} else {
					LogUtils.w("Download httpCode = " + httpCode);
				}
			} catch (Exception e) {
				LogUtils.e("", e);
			}
		} while (retry-- > 0);
		// Always two elements: element 0 is null when no attempt produced a stream, otherwise it
		// is an open stream the caller must close.
		return new Object[] { inputStream, contentLength };
	}

	/**
	 * 取消http请求
	 */
	public void cancel() {
		// Does not interrupt a request already inside executeWithRetry; executePost discards its
		// result afterward.
		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}
}
