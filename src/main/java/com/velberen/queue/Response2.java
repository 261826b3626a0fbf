package com.velberen.queue;

import com.velberen.error.VolleyError2;

import java.util.Map;

/**
 * Encapsulates a parsed response for delivery.
 * <p/>
 * 解包响应用于传递
 *
 * @param <T> Parsed type of this response
 */
public class Response2<T> {

    /**
     * Returns a successful response containing the parsed result.
     * <p/>
     * 一个成功的响应包含一个解析结果
     */
    public static <T> Response2<T> success(T result, Map<String, String> cacheHeaders) {
        // error is null here, so isSuccess is true even when result is null.
        return new Response2<T>(result, cacheHeaders);
    }

    /**
     * 返回一个错误响应包含的错误信息。
     */
    public static <T> Response2<T> error(VolleyError2 error) {
        return new Response2<T>(error);
    }

    /**
     * Parsed response, or null in the case of error. 解析响应或者 null
     */
    public final T result;

    /**
     * Headers for this response, or null in the case of error.
     * 响应头或者 null
     */

    public final Map<String, String> cacheHeaders;

    /**
     * Detailed error information, or null on success.
     * 错误信息或者 null
     */
    public final VolleyError2 error;

    /**
     * Returns whether this response is considered successful.
     * 返回响应是否成功
     */
    public boolean isSuccess() {
        // Success depends only on error being null; result may legitimately be null on success.
        return error == null;
    }

    /**
     * 是否为中间响应
     */
    public boolean intermediate = false;

    private Response2(T result, Map<String, String> cacheHeaders) {
        this.result = result;
        this.error = null;
        this.cacheHeaders = cacheHeaders;
    }

    /**
     * result and cacheHeaders are always null here. Passing a null error yields a response that
     * reports success.
     */
    private Response2(VolleyError2 error) {
        this.result = null;
        this.error = error;
        this.cacheHeaders = null;
    }
}
