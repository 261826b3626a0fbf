package com.dramelix.search;

import android.text.Html;

public class HtmlBuilder {
    private String html;

    public HtmlBuilder() {
        html = "";
    }

    public void append(String codes) {
        html += codes;
    }

    /**
     * Text goes in as is, so '<' or '&' in codes or color is read as markup by Html.fromHtml.
     */
    public void appendColored(String codes, String color) {
        html += "<font color=\"";
        html += color;
        html += "\">";
        html += codes;
        html += "</font>";
    }

    public CharSequence toSpanned() {
        return Html.fromHtml(html);
    }
}
