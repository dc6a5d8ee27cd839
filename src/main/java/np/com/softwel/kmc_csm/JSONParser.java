/*
 * Sends one HTTP request with form parameters and parses the response body into a JSONObject. A
 * POST sends the parameters as a URL-encoded body, and a GET appends them to the URL as a UTF-8
 * query string. The stream, the text and the result live in static fields shared by all instances.
 * A failure at any step leaves a null result.
 */
package np.com.softwel.kmc_csm;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * These fields are static, so each call overwrites the values left by the previous call on any
	 * instance.
	 */
	static InputStream inputStream = null;
	static JSONObject jsonObject = null;
	static String json = "";

	public JSONObject makeHttpRequest(final String url, final String method,
			final List<NameValuePair> params) {

		// Reset first so a failed request reads no earlier call's stream.
		inputStream = null;
		try {
			// With any method value other than these two, nothing is sent, inputStream stays null,
			// and the call ends with a null result.
			if (method == "POST") {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			} else if (method == "GET") {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String paramString = URLEncodedUtils.format(params, "utf-8");
				final String getUrl = url + "?" + paramString;
				HttpGet httpGet = new HttpGet(getUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			}

		} catch (UnsupportedEncodingException e) {
			// Network errors are only printed; inputStream then stays null, and the read below
			// fails into its catch block.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reset so that a read failure leaves an empty string, which fails to parse and yields
		// null instead of an older response.
		json = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			// Drops anything before the first brace. With no brace, indexOf gives -1, substring
			// throws, and json stays empty.
			int index = sb.indexOf("{");
			json = sb.toString().substring(index);
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			// Cleared first, so a parse failure returns null and not the previous call's object.
			jsonObject = null;
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jsonObject;

	}
}
