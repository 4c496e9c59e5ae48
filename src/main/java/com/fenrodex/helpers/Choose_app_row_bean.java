/*
 * Holds one row of the app chooser: icon, display name, ActivityInfo, description and a default
 * flag. The constructor accepts the icon as a plain Object and sorts it into either the Bitmap
 * field or the Drawable field, so right after construction at most one of getIconBitmap and
 * getIcon is non-null.
 */
package com.fenrodex.helpers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Choose_app_row_bean {
    private Bitmap iconB = null;
    private Drawable icon = null;
    private ActivityInfo info = null;
    private String name = "";
    /**
     * The constructor always overwrites this with its argument, which may be null, so readers test
     * for both null and "".
     */
    private String desc = "";
    private boolean is_default = false;

    public Choose_app_row_bean(Object icon, String name, ActivityInfo info, String description) {

        // Anything that is not a Bitmap is cast to Drawable: null leaves both icon fields null,
        // and any other type throws ClassCastException.
        if(icon!=null&&icon.getClass()==Bitmap.class)
            this.iconB=(Bitmap)icon;
        else
            this.icon = (Drawable)icon;

        this.info = info;
        this.name = name;
        this.desc = description;
    }
    public Bitmap getIconBitmap() {
        return iconB;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public ActivityInfo getInfo() {
        return info;
    }

    public void setInfo(ActivityInfo info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String description) {
        this.desc = description;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
