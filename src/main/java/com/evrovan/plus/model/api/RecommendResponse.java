package com.evrovan.plus.model.api;

import java.util.List;

/** HttpDNS answer: the addresses recommended for a host. */
public class RecommendResponse {
    public List<String> recommend;
}
