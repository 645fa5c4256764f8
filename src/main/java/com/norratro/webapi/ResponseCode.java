package com.norratro.webapi;

/**
 * The outcome of sending one request: a 2xx answer, a 4xx, a 5xx, any other (or none), or a
 * request that was not sent for a missing parameter or access token.
 */
public enum ResponseCode {
	RESULT_OK, HTTP_CLIENT_ERROR, HTTP_SERVER_ERROR, HTTP_OTHER_RESPONSE_CODE, PARAMETER_ERROR, ACCESS_TOKEN_ERROR
}
