/*
 * Stand-in for play-services-games (no registry serves it): the activity result codes that the
 * games screens return.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_SIGN_IN_FAILED = 10002;
	public static final int RESULT_APP_MISCONFIGURED = 10004;
	public static final int RESULT_NETWORK_FAILURE = 10006;
	public static final int RESULT_SEND_REQUEST_FAILED = 10007;

	private GamesActivityResultCodes() { }
}
