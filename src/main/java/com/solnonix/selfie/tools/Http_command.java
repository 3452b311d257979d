/*
 * HTTP methods that a request can use; RequestThread passes one along with each request.
 */
package com.solnonix.selfie.tools;

public enum Http_command {
		GET,
		POST,
		DELETE,
		PUT,
	}
