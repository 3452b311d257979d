/*
 * Computes the redirect target for the Apache HTTP client, re-encoding the path of the Location
 * header before parsing it into a URI. A relative result is resolved against the request's target
 * host, unless the client parameters reject relative redirects. When circular redirects are not
 * allowed, each target is recorded in a RedirectLocations set kept in the HttpContext, so a
 * repeated target in the same context aborts. Every failure is raised as an unchecked exception.
 */
package com.solnonix.selfie.tools;

import android.net.Uri;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.client.RedirectLocations;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class RedirectHandler extends DefaultRedirectHandler {
	/**
	 * Context attribute key under which visited targets persist across the redirects of one
	 * request.
	 */
	private static final String REDIRECT_LOCATIONS = "http.protocol.redirect-locations";
	
	public URI getLocationURI(HttpResponse response, HttpContext context)
			throws RuntimeException {

            if (response == null) {
                throw new IllegalArgumentException(
                        "HTTP response may not be null");
            }

            // get the location header to find out where to redirect to
            Header locationHeader = response.getFirstHeader("location");
            if (locationHeader == null) {
                // got a redirect response, but no location header
            	throw new RuntimeException(
                        "Received redirect response " + response.getStatusLine()
                        + " but no location header");
            }
            
            // re-encode every non-empty path segment of the location; scheme, host and query
            // stay as sent
            Uri loc = Uri.parse(locationHeader.getValue());
            StringBuilder encodedUrl = new StringBuilder();
            // A relative location has no scheme, so only the path and query are written. Each
            // segment gets a leading slash, so "next?p=1" becomes "/next?p=1".
            if (loc.getScheme() != null)
            	encodedUrl.append(loc.getScheme()).append("://").append(loc.getEncodedAuthority());
            
            // the segments come decoded, so escaped characters are not escaped twice
            List<String> url = loc.getPathSegments();
            
            for (String str : url) {
            	// Empty segments are skipped so that no doubled slash is written.
            	if (str.length() == 0) 
            		continue;
            	
            	encodedUrl.append("/");
            	
				try {
					// a space is %20 in a path; "+" would stand for itself there
					encodedUrl.append(URLEncoder.encode(str, "utf-8").replace("+", "%20"));
				} catch (Throwable e) {
					throw new RuntimeException();
				}
            }
            if (loc.getEncodedQuery() != null)
            	encodedUrl.append('?').append(loc.getEncodedQuery());
            
            String location = encodedUrl.toString();
                
            URI uri;
            try {
                // Fails when the rebuilt string is still not valid URI syntax.
                uri = new URI(location);
            } catch (URISyntaxException ex) {
                throw new RuntimeException("Invalid redirect URI: " + location, ex);
            }

            HttpParams params = response.getParams();
            // rfc2616 demands the location value be a complete URI
            // Location       = "Location" ":" absoluteURI
            if (!uri.isAbsolute()) {
                // A relative result is rejected only when REJECT_RELATIVE_REDIRECT is true;
                // otherwise it is resolved against the target host below.
                if (params.isParameterTrue(ClientPNames.REJECT_RELATIVE_REDIRECT)) {
                    throw new RuntimeException("Relative redirect location '" 
                            + uri + "' not allowed");
                }
                // Adjust location URI
                HttpHost target = (HttpHost) context.getAttribute(
                        ExecutionContext.HTTP_TARGET_HOST);
                if (target == null) {
                    throw new IllegalStateException("Target host not available " +
                            "in the HTTP context");
                }

                try {
                    // Prefixes the target host's scheme and authority, and the true flag drops any
                    // fragment.
                    uri = URIUtils.rewriteURI(uri, target, true);
                } catch (URISyntaxException ex) {
                	throw new RuntimeException(ex.getMessage(), ex);
                }
            }

            // Targets are tracked only when circular redirects are not allowed.
            if (params.isParameterFalse(ClientPNames.ALLOW_CIRCULAR_REDIRECTS)) {

                RedirectLocations redirectLocations = (RedirectLocations) context.getAttribute(
                        REDIRECT_LOCATIONS);

                // The first redirect in a context creates and stores the set, so later redirects
                // in that context see the same set.
                if (redirectLocations == null) {
                    redirectLocations = new RedirectLocations();
                    context.setAttribute(REDIRECT_LOCATIONS, redirectLocations);
                }

                URI redirectURI;
                // Comparison ignores fragments: a URI with a fragment is rewritten onto its own
                // host with the fragment dropped.
                if (uri.getFragment() != null) {
                    try {
                        HttpHost target = new HttpHost(
                                uri.getHost(), 
                                uri.getPort(), 
                                uri.getScheme());
                        redirectURI = URIUtils.rewriteURI(uri, target, true);
                    } catch (URISyntaxException ex) {
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                } else {
                    redirectURI = uri;
                }

                // A target already seen in this context aborts; otherwise it is recorded for the
                // next hop.
                if (redirectLocations.contains(redirectURI)) {
                    throw new RuntimeException("Circular redirect to '" +
                            redirectURI + "'");
                } else {
                    redirectLocations.add(redirectURI);
                }
            }
            
            Log.d(Network.TAG, "Redirect uri: " + uri.toString());

            return uri;
        }

	
}
