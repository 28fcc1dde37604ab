package com.selnelor.dv.ui.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The camera's device attributes as getdeviceattr.cgi answers them (built by HttpProxy).
 * hardversion "NewAPP" marks a camera of the new protocol.
 */
public class CameraInfors {
    private String name;
    private String softversion;
    private String hardversion;
    private String type;
    /** Every key/value of the reply, in reply order. */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSoftversion() {
        return softversion;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public String getHardversion() {
        return hardversion;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return "CameraInfors{name=" + name + ", softversion=" + softversion + ", hardversion=" + hardversion + "}";
    }
}
