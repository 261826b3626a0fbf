/*
 * Opens a web page inside the result detail screen after adding the last known coordinates and the
 * default city to a URL taken from the launching intent. onCreate reads the parameter names and
 * the decoded URL, and isValid rejects an empty URL. perform builds the final URL, starts the
 * detail screen and then finishes.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class HTTPAction extends YPActionBase {
    private String latName;
    private String lonName;
    private String cityName;
    private String url;
    private String urlEncoding;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latName = getExtra("lat_name");
        lonName = getExtra("lon_name");
        cityName = getExtra("city_name");
        url = getExtra("url_en");
        if (!TextUtils.isEmpty(url)) {
            try {
                // The URL arrives percent-encoded; if UTF-8 decoding throws, the raw value is
                // kept.
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        urlEncoding = getExtra("url_encoding");
        title = getExtra("title");
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(url);
    }

    @Override
    public void perform() {
        LocationInfo loc = LocationService.getInstance().getLastLocation();

        // Coordinates are appended only when a location is known and both parameter names are set;
        // e.g. url "/page", names lat and lon, location 31.2 and 121.5 gives
        // "/page?lat=31.2&lon=121.5", while "/page?k=1" gets "&lat=..." instead.
        if (loc != null && !TextUtils.isEmpty(latName) && !TextUtils.isEmpty(lonName)) {//有经纬度
            boolean hasQ = url.contains("?");
            url = String.format("%s%s=%s&%s=%s",
                    url.trim(),
                    hasQ ? "&" + latName : "?" + latName,
                    String.valueOf(loc.getLatitude()),
                    lonName,
                    String.valueOf(loc.getLongitude())
            );
        }

        // The ${city} placeholder is filled with the default city unencoded, whatever the encoding
        // flag says.
        if (url.contains("${city}")) {
            String cName = LocationService.getInstance().getDefaultCity();
            url = url.replace("${city}",cName);
        }

        if (!TextUtils.isEmpty(cityName)) {
            String cName = LocationService.getInstance().getDefaultCity();
            try {
                // The city value is URL-encoded only when url_encoding is "on", ignoring case.
                if ("on".equalsIgnoreCase(urlEncoding))
                    cName = URLEncoder.encode(cName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean hasQ = url.contains("?");
            url = String.format("%s%s=%s",
                    url.trim(),
                    hasQ ? "&" + cityName : "?" + cityName,
                    cName
            );
        }

        try {
            Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
            ResultPartnerDetailActivity.initIntent(intent, title == null ? "" : title, url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish runs whether or not the detail screen started.
            finish();
        }
    }
}
