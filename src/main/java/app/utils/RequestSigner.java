/*
 * Builds a signed query string for a POST request: a canonical text is made from the method, the
 * encoded URI, an encoded Base64 MD5 digest of the body and the encoded, key-sorted parameter
 * list. That text is signed by hmacSha1 with the secret plus "&", and the Base64 signature is
 * appended to seven named parameters taken from the map, which must therefore contain them.
 */
package app.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
    public static String buildSignedQuery(Map<String, String> map, String body, String secret, String uri) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Flag 2 is Base64.NO_WRAP, so the digest has no line breaks; body.getBytes() uses the
        // platform default charset.
        String bodyDigest = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(body.getBytes()), 2);
        StringBuilder sb = new StringBuilder();
        sb.append("POST");
        sb.append("&");
        sb.append(URLEncoder.encode(uri, "UTF-8"));
        sb.append("&");
        sb.append(URLEncoder.encode(bodyDigest, "UTF-8"));
        List keys = new ArrayList();
        for (String key : map.keySet()) {
            keys.add(key);
        }
        // Sorting uses String.compareTo, which is case-sensitive, so "AccessKey" comes before
        // "format".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareTo(right);
            }
        });
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            query.append((String) keys.get(i));
            query.append("=");
            query.append(URLEncoder.encode(map.get(keys.get(i)), "UTF-8"));
            if (i != keys.size() - 1) {
                query.append("&");
            }
        }
        sb.append("&");
        // Values are already encoded inside the query, and the whole query is encoded again, so "a
        // b" becomes "a+b" and then "a%2Bb" in the signed text.
        sb.append(URLEncoder.encode(query.toString(), "UTF-8"));
        String signature = Base64.encodeToString(hmacSha1(sb.toString(), secret + "&"), 2);
        // Only these seven keys appear in the output, in this fixed order, while every key in the
        // map is covered by the signature.
        return "AccessKey=" + map.get("AccessKey") + "&Version=" + map.get("Version") + "&Timestamp=" + map.get("Timestamp") + "&Format=" + map.get("Format") + "&SignatureVersion=" + map.get("SignatureVersion") + "&SignatureNonce=" + map.get("SignatureNonce") + "&SignatureMethod=" + map.get("SignatureMethod") + "&Signature=" + URLEncoder.encode(signature, "UTF-8");
    }

    public static byte[] hmacSha1(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The key bytes are UTF-8, and the returned MAC is 20 bytes long.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(value.getBytes("UTF-8"));
    }
}
