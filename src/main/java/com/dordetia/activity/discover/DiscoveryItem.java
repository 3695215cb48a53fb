/*
 * Mutable holder for one discovery list row: a label, an icon and a flag that DiscoveryListAdapter
 * turns into a visible or hidden badge.
 */
package com.dordetia.activity.discover;

import android.graphics.drawable.Drawable;

class DiscoveryItem {
    private String name;
    private Drawable icon;
    private boolean isNew;

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Drawable getIcon() {
        return icon;
    }
    
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isNew(){ return isNew; }

    public void setNew(boolean aNew) { this.isNew = aNew; }
}
