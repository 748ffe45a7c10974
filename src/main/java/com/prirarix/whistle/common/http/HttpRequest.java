/*
 * Holds only the method choice that HttpRequestQueue reads to send form data in the URL or in the
 * body.
 */
package com.prirarix.whistle.common.http;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
