/*
 * Builds request URIs whose query carries one encoded parameter block. The common device
 * parameters and everything added with appendParam or appendRaw form that block, which the codec
 * encodes in buildQuery. build then wraps it as v and parames, puts any query from a source URI in
 * front, can add an HMAC signature, and appends the extra parameters last. Device info comes from
 * the ServiceLocator on the first buildQuery call, and build reads the version only after that
 * call. Each build rereads all accumulated state.
 */
package com.evrovan.valdatra.framework.network;

import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.codec.Codec;

public class RequestBuilder {
    private DeviceInfo2 deviceInfo;
    private Codec codec;
    private String scheme = "http";
    private String host;
    private String path;
    /**
     * Holds name=value pairs, each with a leading ampersand, that are added after the common
     * parameters and before encoding.
     */
    private StringBuilder params;
    private String rawQuery;
    /**
     * Sent in clear after the signature and included in the signed set, but never passed through
     * the codec.
     */
    private List<Pair<String, String>> extraParams;
    private String fragment;
    /**
     * When false, build leaves out the v and parames pair, so only the source query, signature and
     * extras remain.
     */
    private boolean includeParams = true;
    private boolean signed = false;

    public RequestBuilder(AppInfo appInfo) {
        this(appInfo.getHost(), appInfo.getPath(), appInfo.getScheme(), new CompositeCodec());
    }

    public RequestBuilder(String host, String path, String scheme, Codec codec) {
        this.host = host;
        this.path = path;
        this.scheme = scheme;
        // Ensures a leading slash, so api/list becomes /api/list.
        if (!this.path.startsWith("/")) {
            this.path = "/" + this.path;
        }
        this.codec = codec;
        params = new StringBuilder();
        extraParams = new ArrayList<Pair<String, String>>();
    }

    public void setIncludeParams(boolean includeParams) {
        this.includeParams = includeParams;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public RequestBuilder(URI uri) {
        this(uri, new CompositeCodec());
    }

    public RequestBuilder(URI uri, Codec codec) {
        // The URI's authority is used as host, and its query and fragment are kept for build to
        // reuse.
        this(uri.getAuthority(), uri.getPath(), uri.getScheme(), codec);
        rawQuery = uri.getQuery();
        fragment = uri.getFragment();
    }

    public RequestBuilder(String host, String path, Codec codec) {
        this(host, path, "http", codec);
    }

    public RequestBuilder(String host, String path) {
        this(host, path, "http", new CompositeCodec());
    }

    public RequestBuilder appendParam(String name, long value) {
        return appendParam(name, "" + value);
    }

    public RequestBuilder appendParam(String name, String value) {
        // Name and value go in as given with no URL encoding, so appendParam("page", 2) adds
        // &page=2 and the codec later encodes the whole block.
        params.append(String.format("&%s=%s", name, value));
        return this;
    }

    public RequestBuilder appendRaw(String piece) {
        if (!TextUtils.isEmpty(piece)) {
            // One leading ampersand is dropped and one added back, so "&a=1" and "a=1" both append
            // &a=1, and a lone "&" appends nothing.
            if (piece.startsWith("&")) {
                piece = piece.substring(1);
            }
            if (!TextUtils.isEmpty(piece)) {
                params.append(String.format("&%s", piece));
            }
        }
        return this;
    }

    public RequestBuilder addExtraParam(String name, String value) {
        if (!TextUtils.isEmpty(name)) {
            if (name.startsWith("&")) {
                name = name.substring(1);
            }
            if (!TextUtils.isEmpty(name)) {
                extraParams.add(new Pair<String, String>(name, value));
            }
        }
        return this;
    }

    public RequestBuilder appendPath(String piece) {
        if (!TextUtils.isEmpty(piece)) {
            if (piece.startsWith("&")) {
                piece = piece.substring(1);
            }
            if (!TextUtils.isEmpty(piece)) {
                // Each piece gets a trailing slash with no slash before it, so path /api plus list
                // gives /apilist/.
                path += piece + '/';
            }
        }
        return this;
    }

    public URI build() {
        URI result = null;
        try {
            String body = buildQuery();
            String query = "";
            if (includeParams) {
                // With version 3 and body B this gives v=3&parames=B; when signed, B is
                // URL-encoded first so any & or = inside it is not split as separate parameters
                // below.
                query = String.format("v=%s&parames=%s", deviceInfo.getVersion(),
                    signed ? RequestSigner.urlEncode(body) : body);
            }
            // A source query comes first, so rawQuery a=1 with the pair above gives
            // a=1&v=3&parames=B.
            if (!TextUtils.isEmpty(rawQuery)) {
                if (!TextUtils.isEmpty(query)) {
                    if (query.startsWith("&")) {
                        query = rawQuery + query;
                    } else {
                        query = rawQuery + "&" + query;
                    }
                }
                else {
                    query = rawQuery;
                }
            }
            StringBuilder piece = new StringBuilder();
            // Extras are collected here but appended only after signing, so they follow sig in the
            // final query.
            for (Pair<String, String> entry : extraParams) {
                piece.append("&")
                     .append(entry.first)
                     .append("=")
                     .append(entry.second);
            }
            if (signed) {
                // the signature covers all query and extra parameters, sorted by name
                Map<String, String> signedParams = new TreeMap<String, String>();
                String[] params = query.split("&");
                for (String param : params) {
                    // A pair without = maps to an empty value, and for a repeated name the TreeMap
                    // keeps the last value; an extra with the same name replaces the query value.
                    String[] keyValue = param.split("=");
                    signedParams.put(keyValue[0], keyValue.length > 1
                        ? keyValue[1] : "");
                }
                for (Pair<String, String> item : extraParams) {
                    signedParams.put(item.first, item.second);
                }
                query += "&sig=" + RequestSigner.sign(signedParams);
            }
            if (piece.length() > 0) {
                if (TextUtils.isEmpty(query)) {
                    // With no other query, the leading ampersand of the extras is dropped.
                    query = piece.substring(1);
                } else {
                    query = query + piece.toString();
                }
            }
            // An empty query becomes null so the URI gets no trailing question mark; on
            // URISyntaxException build returns null.
            result = new URI(scheme, host, path, TextUtils.isEmpty(query)
                ? null : query, fragment);
        } catch (URISyntaxException e) {
        }
        return result;
    }

    public String buildQuery() {
        if (null == deviceInfo) {
            deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
        }
        // Common parameters come first, so the block starts with hid= and the user parameters
        // follow, each with its own leading ampersand; with a null codec the block stays plain.
        String rawBody = getCommonParams() + params.toString();
        if (null != codec) {
            rawBody = codec.encodeString(rawBody);
        }
        return rawBody;
    }

    /**
     * Reads device info anew on each call, and of its ten values only nm1 passes through
     * ByteTextCodec while the rest go in raw.
     */
    public static String getCommonParams() {
        DeviceInfo2 deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
        ByteTextCodec codec = new ByteTextCodec();
        return String.format("hid=%s" + "&is=%s" + "&r=%s" + "&dev=%s" + "&appvers=%s" + "&rom=%s"
                             + "&aid=%s" + "&pid=%s" + "&nm1=%s" + "&cid=%s",
            deviceInfo.getHid(), deviceInfo.getIs(), deviceInfo.getR(), deviceInfo.getDev(), deviceInfo.getAppVersion(),
            deviceInfo.getRom(), deviceInfo.getAid(), deviceInfo.getPid(), codec.encodeString(deviceInfo.getNm1()), deviceInfo.getCid());
    }

    @Override
    public String toString() {
        // Builds a new URI on each call, so the text reflects all state at that moment.
        return build().toString();
    }

    /**
     * Returns null if UTF-8 is reported unsupported, whereas RequestSigner.urlEncode returns its
     * input unchanged in that case.
     */
    public static String urlEncode(String text) {
        String result = null;
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
