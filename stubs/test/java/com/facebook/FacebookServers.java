/*
 * Stand-in for Facebook's servers, a sign-in service that is not rebuilt; for tests only. The
 * Facebook SDK itself is the real one. It holds the user and friends that a test gives it and
 * answers for them:
 * - its login page answers the SDK's web login dialog the way Facebook's redirect does, with a
 *   token that it issues for its user;
 * - its Graph API (https://graph.facebook.com, reached through a URLStreamHandlerFactory for https,
 *   which a JVM takes only once) answers "me", "me/friends" and "POST me/achievements" for the
 *   token's owner, and a Graph error for an unknown token or path. Any other https host fails as it
 *   does with no network.
 */
package com.facebook;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FacebookServers
{
	private static final String GRAPH_HOST = "graph.facebook.com";
	private static final long TOKEN_SECONDS = 60L * 24 * 60 * 60;

	/** The servers that answer https now; the JVM's handler factory is set once and asks this. */
	private static FacebookServers sInstalled;

	private final JSONObject mUser = new JSONObject();
	private final List<JSONObject> mFriends = new ArrayList<JSONObject>();
	private final Set<String> mTokens = new HashSet<String>();
	private final List<String> mAchievements = new ArrayList<String>();
	private final byte[] mSecret = new byte[32];

	public FacebookServers(String userId, String name, String firstName) throws JSONException
	{
		mUser.put("id", userId).put("name", name).put("first_name", firstName);
		new SecureRandom().nextBytes(mSecret);
	}

	public void addFriend(String id, String name, String firstName) throws JSONException
	{
		mFriends.add(new JSONObject().put("id", id).put("name", name).put("first_name", firstName));
	}

	/** The achievements posted for the user with this id. */
	public List<String> achievementsOf(String userId)
	{
		return userId.equals(mUser.optString("id")) ? mAchievements : new ArrayList<String>();
	}

	/** Makes these servers answer the JVM's https connections. */
	public void install()
	{
		synchronized (FacebookServers.class)
		{
			if (sInstalled == null)
			{
				URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
			}
			sInstalled = this;
		}
	}

	/**
	 * The login page: answers the SDK's login dialog address with Facebook's redirect to its
	 * redirect_uri, granting the asked scope with a token issued for the user.
	 */
	public synchronized String answerLoginDialog(String dialogUrl) throws JSONException
	{
		Uri dialog = Uri.parse(dialogUrl);
		String token = UUID.randomUUID().toString();
		mTokens.add(token);
		String payload = base64Url(new JSONObject().put("algorithm", "HMAC-SHA256")
				.put("user_id", mUser.getString("id")).toString().getBytes(StandardCharsets.UTF_8));
		return dialog.getQueryParameter("redirect_uri") + "#access_token=" + token + "&expires_in=" + TOKEN_SECONDS
				+ "&granted_scopes=" + dialog.getQueryParameter("scope") + "&signed_request=" + sign(payload) + "." + payload;
	}

	private String sign(String payload)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
			return base64Url(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String base64Url(byte[] data)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	/** The Graph API: a path with or without its version, and the request's parameters. */
	private synchronized JSONObject graph(String method, String path, Map<String, String> params) throws GraphError, JSONException
	{
		if (!mTokens.contains(params.get("access_token")))
			throw new GraphError(400, 190, "OAuthException", "Invalid OAuth access token.");

		String node = path.replaceAll("/+", "/").replaceAll("^/(v\\d+\\.\\d+/)?", "").replaceAll("/$", "");
		if ("GET".equals(method) && "me".equals(node))
			return fields(mUser, params.get("fields"));
		if ("GET".equals(method) && "me/friends".equals(node))
		{
			JSONArray friends = new JSONArray();
			for (JSONObject friend : mFriends)
				friends.put(fields(friend, params.get("fields")));
			return new JSONObject().put("data", friends);
		}
		if ("POST".equals(method) && "me/achievements".equals(node))
		{
			mAchievements.add(params.get("achievement"));
			return new JSONObject().put("success", true);
		}
		throw new GraphError(400, 2500, "OAuthException", "Unknown path components: /" + node);
	}

	/** The id and those of the asked fields that the profile holds; id and name when none are asked. */
	private static JSONObject fields(JSONObject profile, String fields) throws JSONException
	{
		JSONObject answer = new JSONObject().put("id", profile.getString("id"));
		for (String field : (fields == null ? "name" : fields).split(","))
		{
			String name = field.replaceAll("[.{(].*", "").trim();
			if (profile.has(name))
				answer.put(name, profile.get(name));
		}
		return answer;
	}

	private static final class GraphError extends Exception
	{
		final int mStatus;
		final JSONObject mBody;

		GraphError(int status, int code, String type, String message) throws JSONException
		{
			super(message);
			mStatus = status;
			mBody = new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
		}
	}

	private static final class Handler extends URLStreamHandler
	{
		@Override
		protected URLConnection openConnection(URL url)
		{
			return new GraphConnection(url);
		}
	}

	/** An https connection: the Graph host answers from the installed servers, other hosts are unreachable. */
	private static final class GraphConnection extends HttpURLConnection
	{
		private final ByteArrayOutputStream mRequestBody = new ByteArrayOutputStream();
		private int mStatus;
		private byte[] mAnswer;

		GraphConnection(URL url)
		{
			super(url);
		}

		/** Leaves "connected" unset, so that the request's properties stay readable. */
		@Override
		public void connect() throws IOException
		{
			if (!GRAPH_HOST.equals(url.getHost()))
				throw new UnknownHostException(url.getHost());
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			connect();
			return mRequestBody;
		}

		@Override
		public int getResponseCode() throws IOException
		{
			answer();
			return mStatus;
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			answer();
			if (mStatus >= 400)
				throw new IOException("HTTP " + mStatus + " from " + url);
			return new ByteArrayInputStream(mAnswer);
		}

		@Override
		public InputStream getErrorStream()
		{
			return mAnswer != null && mStatus >= 400 ? new ByteArrayInputStream(mAnswer) : null;
		}

		@Override
		public void disconnect()
		{
		}

		@Override
		public boolean usingProxy()
		{
			return false;
		}

		private void answer() throws IOException
		{
			if (mAnswer != null)
				return;
			connect();
			Map<String, String> params = new HashMap<String, String>();
			addQuery(params, url.toString());
			readForm(params);
			JSONObject body;
			try
			{
				body = sInstalled.graph(getRequestMethod(), url.getPath(), params);
				mStatus = HTTP_OK;
			}
			catch (GraphError e)
			{
				body = e.mBody;
				mStatus = e.mStatus;
			}
			catch (JSONException e)
			{
				throw new IOException(e);
			}
			mAnswer = body.toString().getBytes(StandardCharsets.UTF_8);
		}

		/** Adds the fields of a request body of application/x-www-form-urlencoded, gzipped or not. */
		private void readForm(Map<String, String> params) throws IOException
		{
			if (mRequestBody.size() == 0 || !"application/x-www-form-urlencoded".equals(getRequestProperty("Content-Type")))
				return;
			InputStream in = new ByteArrayInputStream(mRequestBody.toByteArray());
			if ("gzip".equals(getRequestProperty("Content-Encoding")))
				in = new GZIPInputStream(in);
			addQuery(params, "?" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		private static void addQuery(Map<String, String> params, String address)
		{
			Uri uri = Uri.parse(address);
			for (String name : uri.getQueryParameterNames())
				params.put(name, uri.getQueryParameter(name));
		}
	}
}
