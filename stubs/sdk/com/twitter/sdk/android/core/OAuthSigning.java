/*
 * Stand-in for Twitter Kit's OAuthSigning: OAuth Echo headers, with which a server can check the
 * user's credentials against Twitter's verify_credentials call. The Authorization header is OAuth
 * 1.0a signed with HMAC-SHA1 (RFC 5849), in the form {@code OAuth key="value", key="value"}.
 */

package com.twitter.sdk.android.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", authorizationHeader("GET", VERIFY_CREDENTIALS_URL));
        return headers;
    }

    private String authorizationHeader(String method, String url) {
        Map<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", authConfig.consumerKey);
        params.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        params.put("oauth_token", authToken.token);
        params.put("oauth_version", "1.0");

        StringJoiner base = new StringJoiner("&");
        for (Map.Entry<String, String> param : params.entrySet()) {
            base.add(encode(param.getKey()) + "=" + encode(param.getValue()));
        }
        params.put("oauth_signature", sign(method + "&" + encode(url) + "&" + encode(base.toString()),
                encode(authConfig.consumerSecret) + "&" + encode(authToken.secret)));

        StringJoiner header = new StringJoiner(", ", "OAuth ", "");
        for (Map.Entry<String, String> param : params.entrySet()) {
            header.add(encode(param.getKey()) + "=\"" + encode(param.getValue()) + "\"");
        }
        return header.toString();
    }

    private static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding, as OAuth wants it. */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
