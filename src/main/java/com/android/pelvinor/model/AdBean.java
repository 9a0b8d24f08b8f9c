/*
 * Pairs a name with an int resource id, both set by the single constructor and changeable later
 * through setters.
 */
package com.android.pelvinor.model;

public class AdBean {
    String name;
    int resourceid;

    public AdBean(String name, int drawableId) {
        this.name=name;
        resourceid=drawableId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceid() {
        return resourceid;
    }

    public void setResourceid(int resourceid) {
        this.resourceid = resourceid;
    }
}
