/*
 * Holds the outcome of local SMS recognition, a category plus the extracted code and an optional
 * belongs value, and renders it as a small intent JSON string.
 */
package com.evrovan.valdatra.framework.recognize.local;

import java.io.Serializable;

public class LocalRecognizeResult implements Serializable {

    private String category;
    private String code;
    private Object belongs;
    
    public String toJson(){
        // A vericode result writes the code and belongs fields; any other category writes the code
        // under missed_phone and drops belongs.
        if("vericode".equalsIgnoreCase(category)){
            return String.format("{\"intent\":[{\"cate\": \"%s\", \"vericode\": \"%s\", \"belongs\": \"%s\"}]}", category,code,belongs!=null?belongs.toString():"");
        } else {
            return String.format("{\"intent\":[{\"cate\": \"%s\", \"missed_phone\": \"%s\"}]}", category,code);
        }
    }

    public LocalRecognizeResult(String category, String code, Object belongs) {
        super();
        this.category = category;
        this.code = code;
        this.belongs = belongs;
    }

    public String getCategory() {
        return category;
    }
}
