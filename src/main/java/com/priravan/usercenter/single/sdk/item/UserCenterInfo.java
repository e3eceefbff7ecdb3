/*
 * Mutable record of one grid entry holding a display name, an icon, a type string and layout info,
 * with no logic beyond storing what the setters receive.
 */
package com.priravan.usercenter.single.sdk.item;

import android.graphics.drawable.Drawable;

/**
 * Entry of the user-centre grid: icon, name and the type UserCenterPage acts on.
 */
public class UserCenterInfo {

    private String name;
    private Drawable drawable;
    /**
     * The type is free text; nothing here limits it to known values.
     */
    private String type;
    private UcLayoutInfo lyInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLyInfo(UcLayoutInfo lyInfo) {
        this.lyInfo = lyInfo;
    }
}
