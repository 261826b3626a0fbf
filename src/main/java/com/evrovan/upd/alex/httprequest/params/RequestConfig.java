package com.evrovan.upd.alex.httprequest.params;

/**
 * Options of one set of request parameters. The library reads none of them: the timeouts, the
 * charset and the retries are HttpRequest's own.
 */
public class RequestConfig {
}
