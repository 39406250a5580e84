/*
 * Runs the three-step OAuth 1.0 flow and sends HMAC-SHA1 signed requests through one shared
 * instance. getRequestToken stores the consumer key, the consumer secret and the request token;
 * addOauthverifier stores the callback's verifier; generateAccessToken signs with the request
 * token and stores the access token. Every call goes through request, which splits parameters into
 * header, file and form parts and gets the Authorization value from authorization. It then writes
 * a urlencoded or multipart body and returns the reply text or throws WeiboException.
 */
package com.dorvolin.weibo.net;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 新浪微博API的入口（单例）：OAuth 1.0 授权（request token、authorize、access token）
 * 和用HMAC-SHA1签名的请求
 * @package com.dorvolin.weibo.net
 */
public class Weibo {
	/**
	 * Every endpoint URL is built from SERVER.
	 */
	public static final String SERVER = "http://api.weibo.example/";
	public static final String URL_OAUTH_TOKEN = SERVER + "oauth/request_token";
	public static final String URL_AUTHORIZE = SERVER + "oauth/authorize";
	public static final String URL_ACCESS_TOKEN = SERVER + "oauth/access_token";
	public static final String APP_KEY = "3104561920";
	public static final String APP_SECRET = "ego_weibo_secret";
	/**
	 * Written before each multipart field and before the file part, then once more with a trailing
	 * -- to close the body.
	 */
	private static final String BOUNDARY = "7cd4a6d158c";

	private static Weibo mWeiboInstance = null;
	/**
	 * Replaced by getRequestToken's arguments; authorization always signs with the values stored
	 * here.
	 */
	private String mConsumerKey = APP_KEY;
	private String mConsumerSecret = APP_SECRET;
	private RequestToken mRequestToken;
	/**
	 * Sent with every later generateAccessToken until it is replaced.
	 */
	private String mVerifier;
	private AccessToken mAccessToken;

	public synchronized static Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/**
	 * 第一步：申请request token，授权完成后服务器转到callbackUrl
	 */
	public RequestToken getRequestToken(Context context, String key, String secret,
			String callbackUrl) throws WeiboException {
		mConsumerKey = key;
		mConsumerSecret = secret;
		WeiboParameters params = new WeiboParameters();
		params.add("oauth_callback", callbackUrl);
		// No token is passed yet, so the signing key ends with an empty token secret.
		mRequestToken = new RequestToken(request(context, URL_OAUTH_TOKEN, params, "POST", null));
		return mRequestToken;
	}

	/**
	 * 回调地址带回的oauth_verifier，换取access token时使用
	 */
	public void addOauthverifier(String verifier) {
		mVerifier = verifier;
	}

	/**
	 * 第三步：用request token和verifier换取access token；requestToken为null时用保存的
	 */
	public AccessToken generateAccessToken(Context context, RequestToken requestToken)
			throws WeiboException {
		// An explicit token wins and the stored one is the fallback; this throws only when both
		// are null.
		if (requestToken == null) {
			requestToken = mRequestToken;
		}
		if (requestToken == null) {
			throw new WeiboException("request token can not be null!");
		}
		WeiboParameters params = new WeiboParameters();
		if (mVerifier != null) {
			params.add("oauth_verifier", mVerifier);
		}
		mAccessToken = new AccessToken(request(context, URL_ACCESS_TOKEN, params, "POST", requestToken));
		return mAccessToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	/**
	 * 发送签名的请求，返回服务器的应答；oauth_开头的参数放进Authorization头，
	 * 带pic参数（图片文件路径）时以multipart上传。服务器应答非200时抛出WeiboException，
	 * 消息为应答JSON里的error，不是JSON时为应答原文
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		// oauth_ names go only to the header, pic is a path whose file is uploaded, and the rest
		// become body fields; a second pic replaces the first.
		WeiboParameters oauth = new WeiboParameters();
		WeiboParameters form = new WeiboParameters();
		String pic = null;
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			if (key.startsWith("oauth_")) {
				oauth.add(key, params.getValue(i));
			} else if (key.equals("pic")) {
				pic = params.getValue(i);
			} else {
				form.add(key, params.getValue(i));
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(httpMethod);
			// multipart的参数不参加签名
			conn.setRequestProperty("Authorization",
					authorization(httpMethod, url, oauth, pic == null ? form : new WeiboParameters(), token));
			conn.setDoOutput(true);
			OutputStream out;
			if (pic == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = conn.getOutputStream();
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.size(); i++) {
					body.append(i == 0 ? "" : "&").append(encode(form.getKey(i))).append('=')
							.append(encode(form.getValue(i)));
				}
				out.write(body.toString().getBytes("UTF-8"));
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				out = conn.getOutputStream();
				// Field values are written raw, not percent-encoded.
				for (int i = 0; i < form.size(); i++) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ form.getKey(i) + "\"\r\n\r\n" + form.getValue(i) + "\r\n").getBytes("UTF-8"));
				}
				String name = new File(pic).getName();
				// The type is guessed from the file name and falls back to
				// application/octet-stream when unknown.
				String type = URLConnection.guessContentTypeFromName(name);
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
						+ name + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(pic);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			out.close();
			int code = conn.getResponseCode();
			// Any status other than 200, even another 2xx, reads the error stream, which may be
			// null.
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, bytes);
				in.close();
			}
			conn.disconnect();
			String response = new String(bytes.toByteArray(), "UTF-8");
			// The message is the JSON error field, else the raw body, else for example HTTP 500
			// when the body is empty.
			if (code != HttpURLConnection.HTTP_OK) {
				try {
					response = new JSONObject(response).getString("error");
				} catch (JSONException e) {
					// 不是JSON的错误说明，用原文
				}
				throw new WeiboException(response.length() > 0 ? response : "HTTP " + code);
			}
			return response;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		} catch (GeneralSecurityException e) {
			throw new WeiboException(e.toString());
		}
	}

	/**
	 * OAuth 1.0 的Authorization头，签名的密钥为 consumer secret & token secret
	 */
	private String authorization(String method, String url, WeiboParameters oauth,
			WeiboParameters form, Token token) throws IOException, GeneralSecurityException {
		// TreeMap keeps encoded names sorted for both the base string and the header; a repeated
		// name keeps its last value, so the fixed fields below override caller-supplied ones.
		TreeMap<String, String> header = new TreeMap<String, String>();
		for (int i = 0; i < oauth.size(); i++) {
			header.put(encode(oauth.getKey(i)), encode(oauth.getValue(i)));
		}
		header.put("oauth_consumer_key", encode(mConsumerKey));
		header.put("oauth_nonce", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
		header.put("oauth_signature_method", "HMAC-SHA1");
		header.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		header.put("oauth_version", "1.0");
		if (token != null) {
			header.put("oauth_token", encode(token.getToken()));
		}
		// The header carries only oauth_ fields; the signed set adds the form fields, which are
		// empty for multipart requests.
		TreeMap<String, String> signed = new TreeMap<String, String>(header);
		for (int i = 0; i < form.size(); i++) {
			signed.put(encode(form.getKey(i)), encode(form.getValue(i)));
		}
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			base.append(base.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		// Joins the method, the encoded URL and the sorted list encoded as one value; e.g. a=1&b=2
		// becomes a%3D1%26b%3D2.
		String text = method.toUpperCase() + "&" + encode(url) + "&" + encode(base.toString());
		// Without a token the key is the encoded consumer secret followed by a bare &.
		String key = encode(mConsumerSecret) + "&" + (token == null ? "" : encode(token.getSecret()));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		header.put("oauth_signature",
				encode(Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP)));
		// "OAuth " is six characters, so only the first pair lacks a leading comma.
		StringBuilder result = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : header.entrySet()) {
			result.append(result.length() == 6 ? "" : ", ").append(e.getKey()).append("=\"")
					.append(e.getValue()).append('"');
		}
		return result.toString();
	}

	private static String encode(String s) throws IOException {
		// Turns form encoding into percent encoding; e.g. a b*~ becomes a%20b%2A~.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * Copies in 4 KB chunks until the end of the stream; closing is left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
