/*
 * Result of the update check, filled by Gson from the keys code, version, description, features,
 * must and url. Serializable so it can travel to the next screen as an intent extra.
 */
package com.jalrotro.kommander.model;

import java.io.Serializable;
import java.util.List;

public class UpdateCheckModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 means a newer version is available. */
    private int code;
    private String version;
    private String description;
    private List<String> features;
    /** 强制升级 */
    private boolean must;
    /** 安装包下载地址 */
    private String url;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getFeatures() {
        return features;
    }

    public boolean isMust() {
        return must;
    }

    public String getUrl() {
        return url;
    }
}
