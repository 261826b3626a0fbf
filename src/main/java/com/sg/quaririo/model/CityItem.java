package com.sg.quaririo.model;

import java.util.Arrays;
import java.util.List;

/** A city of the city picker, with one of the codes (pinyin) it is found by. */
public class CityItem {
    private String name;
    private String code;
    private boolean hot;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    private static final List<String> HOT_CITIES = Arrays.asList("北京", "上海", "广州", "深圳");

    /** Whether the city is one of the hot cities listed first. */
    public static boolean matchesCity(String name) {
        return HOT_CITIES.contains(name);
    }
}
