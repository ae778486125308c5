/*
 * Static HTTP helpers that subclasses call to reach the education server and get back a Gson
 * JsonElement. post and get both refuse to run without a network connection and add the tenant,
 * client and optional token headers. They send the request through HttpUtil and pass 200 or 404
 * bodies to parseResponse, which unwraps the payload or throws BizFailure. POST bodies are built
 * as flat JSON and signed into the URL. GET URLs are used as given, so callers sign them
 * beforehand with buildGetUrl, which signs its query pairs plus an empty postBody. A 401 posts
 * OnTokenExpiredEvent on the default EventBus before failing.
 */
package cn.ixvaren.edu.ytvc.biz;

import android.net.Uri;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.event.OnTokenExpiredEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MD5Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 提供通用的POST/GET业务逻辑
 */
public class EducationBiz {

	private static final String RESPONSE_ERROR = "error";
	/**
	 * JSON field names that parseResponse reads: code decides success or failure, message carries
	 * the failure text, and result holds the payload on success.
	 */
	private static final String RESPONSE_MESSAGE = "message";
	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_RESULT = "result";

	/**
	 * Shortcut for a POST with the default client and no extra headers; params alternate key and
	 * value, e.g. post("m/", "x", "a", 1).
	 */
	protected static JsonElement post(String moduleName, String methodName,
			Object... params) throws ZYException, BizFailure {
		return post(null, moduleName, methodName, null, params);
	}

	/**
	 * A caller-supplied headerMap has the auth headers added into it, so the map object that was
	 * passed in is changed.
	 */
	protected static JsonElement post(OkHttpClient customClient,
			String moduleName, String methodName,
			HashMap<String, Object> headerMap, Object... params)
			throws ZYException, BizFailure {

		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		// An odd count would leave a key without a value, so this fails with
		// IllegalArgumentException before anything is sent.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}
		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}
		headerMap.put("Auth-Tenant", AppConfig.CAMPUS_NAME);
		headerMap.put("Auth-Client-Type", "android");
		headerMap.put("Auth-Client-Id", Installation.id(App.getAppContext()));
		headerMap.put("res-version", "cmr-modern");

		// Auth-Token is sent only when a user is logged in and has a token; otherwise the request
		// goes out without it.
		if (App.getCurrentUser() != null) {
			String token = App.getCurrentUser().getToken();
			if (token != null) {
				headerMap.put("Auth-Token", token);
			}
		}

		// 键和值中的引号和反斜杠需转义，以保证生成合法的 JSON
		String bodyJson = "{";
		// Every value is written as a JSON string through String.valueOf, so numbers and null
		// become text: ("page", 1, "x", null) gives {"page":"1","x":"null"}.
		for (int i = 0; i < params.length; i += 2) {
			bodyJson += "\"" + escapeJson(params[i]) + "\"" + ":" + "\""
					+ escapeJson(params[i + 1]) + "\",";
		}

		// Drops the comma after the last pair; with no params the body stays {}.
		if (params.length > 0) {
			bodyJson = bodyJson.substring(0, bodyJson.length() - 1);
		}
		bodyJson += "}";

		// The signature covers this exact body string, so the body must not change after this
		// point.
		String url = buildPostUrl(moduleName, methodName, bodyJson);

		App.Logger.e("REQUEST_BODYPOST", "URL=>" + url);

		final String RESULT_POST = "RESULT_BODYPOST";
		try {
			Response response = HttpUtil.bodyPost(customClient, url,
					headerMap, bodyJson);
			int code = response.code();
			App.Logger.e(RESULT_POST, "RESPONSE_CODE=" + code);
			// 404 is parsed like 200, so a 404 whose body carries a code and a message surfaces as
			// BizFailure rather than as a generic error.
			if (200 == code || 404 == code) {
				String result = response.body().string();
				App.Logger.e(RESULT_POST, result);
				return parseResponse(result);
			} else if (401 == code) {
				response.close();
				EventBus.getDefault().post(new OnTokenExpiredEvent());
				throw new ZYException(
						App.getAppContext().getString(R.string.auth_failure));
			} else {
				// Any other status is closed without being read and reported as a ZYException with
				// no message.
				response.close();
				throw new ZYException();
			}
		} catch (SocketTimeoutException e) {
			App.Logger.e(RESULT_POST, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e(RESULT_POST, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e(RESULT_POST, "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e(RESULT_POST, "request exception", e);
			if (e instanceof ZYException) {
				throw (ZYException) e;
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(
						App.getAppContext().getString(R.string.opreation_failure));
			}
		}
	}

	/**
	 * Backslashes are escaped before quotes so that the backslashes added for quotes are not
	 * doubled again: a"b becomes a\"b. A null value becomes the text null.
	 */
	private static String escapeJson(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Takes a full URL, normally from buildGetUrl or buildUrl, and adds no signature.
	 */
	protected static JsonElement get(String url) throws BizFailure, ZYException {
		return get(null, url, null);
	}

	/**
	 * Uses the same network check, header filling and response handling as post, but the request
	 * has no body and the URL is used as given.
	 */
	protected static JsonElement get(OkHttpClient customClient, String url,
			HashMap<String, Object> headerMap) throws ZYException, BizFailure {

		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		App.Logger.e("REQUEST_GET", "URL=>" + url);
		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}
		headerMap.put("Auth-Tenant", AppConfig.CAMPUS_NAME);
		headerMap.put("Auth-Client-Type", "android");
		headerMap.put("Auth-Client-Id", Installation.id(App.getAppContext()));
		headerMap.put("res-version", "cmr-modern");

		if (App.getCurrentUser() != null) {
			String token = App.getCurrentUser().getToken();
			if (token != null) {
				headerMap.put("Auth-Token", token);
			}
		}

		try {
			Response response = HttpUtil.get(customClient, url, headerMap);
			int code = response.code();
			App.Logger.e("REQUET_GET", "RESPONSE_CODE=" + code);
			if (200 == code || 404 == code) {
				String result = response.body().string();
				App.Logger.e("RESULT_GET", result);
				return parseResponse(result);
			} else if (401 == code) {
				response.close();
				EventBus.getDefault().post(new OnTokenExpiredEvent());
				throw new ZYException(
						App.getAppContext().getString(R.string.auth_failure));
			} else {
				response.close();
				throw new ZYException();
			}
		} catch (SocketTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			if (e instanceof ZYException) {
				throw (ZYException) e;
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(
						App.getAppContext().getString(R.string.opreation_failure));
			}
		}
	}

	/**
	 * Plain concatenation with no separator added, so module names carry their own trailing slash:
	 * "elective/" and "add" give root + "elective/add".
	 */
	protected static String buildUrl(String moduleName, String methodName) {
		return AppConfig.EDUCATION_SERVER_ROOT_URL + moduleName + methodName;
	}

	/**
	 * Only postBody is signed, so the sign is md5 of salt=<salt>&postBody=<body>.
	 */
	protected static String buildPostUrl(String moduleName, String methodName,
			String postBody) {
		return buildUrl(moduleName, methodName) + "?sign="
				+ genSignMD5String("postBody", postBody);
	}

	protected static String buildGetUrl(String moduleName, String methodName,
			Object... params) {
		String url = buildUrl(moduleName, methodName);
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		String postUrl = "";
		if (params.length > 0) {
			for (int i = 0; i < params.length; i += 2) {
				// A pair with a null key or value is left out of the query, and genSignMD5String
				// leaves it out of the signature too. Values are URL-encoded in the query and
				// signed as they are.
				if (params[i] == null || params[i + 1] == null) {
					continue;
				}
				// The query starts with & because it follows the sign parameter; keys are appended
				// without encoding.
				postUrl += "&" + params[i] + "=" + Uri.encode(String.valueOf(params[i + 1]));
			}
		}

		// 签名时附加空的 postBody
		Object[] tempParams = Arrays.copyOf(params, params.length + 2);
		tempParams[params.length] = "postBody";
		tempParams[params.length + 1] = "{}";

		// Example: ("id", 5) returns root + module + method + "?sign=" + md5 of
		// salt=<salt>&id=5&postBody={} + "&id=5".
		return url + "?sign=" + genSignMD5String(tempParams) + postUrl;
	}

	/**
	 * 以 salt 开头，按键排序拼接参数后计算 MD5 签名
	 */
	protected static String genSignMD5String(Object... params) {

		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		// The salt comes from a string resource and always leads the signed text, ahead of the
		// sorted pairs.
		String signString = "salt="
				+ App.getAppContext().getString(R.string.salt);

		if (params.length >= 0) {
			// The HashMap keeps the last value for a repeated key.
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < params.length; i += 2) {
				if (params[i] == null || params[i + 1] == null) {
					continue;
				}
				map.put(params[i], params[i + 1]);
			}
			Object[] keys = map.keySet().toArray();
			// Keys sort by natural order, so they must be mutually comparable; Strings sort by
			// code unit, e.g. postBody, staffCode, studentCode, term, year.
			Arrays.sort(keys);

			for (Object key : keys) {
				// Values are joined in their toString form, without URL encoding.
				signString += "&" + key + "=" + map.get(key);
			}
		}
		return MD5Util.md5(signString);
	}

	/**
	 * 负责解析Response
	 *
	 * @param response
	 * @return 含 code 字段时返回 JSON 格式响应中的 result 子元素, 否则返回整个对象. 出错将抛出异常.
	 * @throws cn.ixvaren.exceptions.ZYException
	 * @throws BizFailure
	 */
	private static JsonElement parseResponse(String response)
			throws ZYException, BizFailure {
		try {
			JsonParser parser = new JsonParser();
			// A body that is not a JSON object makes getAsJsonObject throw, and the catch below
			// turns that into a ZYException.
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			JsonElement result;

			// Without a code field, the whole object is returned as the payload.
			if (!jsonObject.has(RESPONSE_CODE)) {
				result = jsonObject.getAsJsonObject();
			} else if (jsonObject.get(RESPONSE_CODE).getAsString()
					.equals(ResonseCode.SUCCESS.getCode())) {

				// On the success code only result is returned, and this is null if result is
				// absent.
				result = jsonObject.get(RESPONSE_RESULT);
			} else {
				// Any other code, FAILURE included, becomes a BizFailure carrying the server's
				// message; if message is absent, the NullPointerException path below is taken.
				String code = jsonObject.get(RESPONSE_CODE).getAsString();
				String message = jsonObject.get(RESPONSE_MESSAGE).getAsString();
				App.Logger.d("PARSE_RESPONSE", "code: " + code + " message: "
						+ message);
				throw new BizFailure(message);
			}
			return result;
		} catch (Exception e) {
			App.Logger.e("PARSE_RESPONSE", "", e);
			// A NullPointerException is wrapped in an unchecked RuntimeException, which post and
			// get turn into the opreation_failure ZYException. BizFailure passes through, and any
			// other exception becomes a ZYException.
			if (e instanceof NullPointerException) {
				throw new RuntimeException(e);
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(e);
			}
		}
	}

}
