package com.android.pelvinor.model;

public class AdBean {
    String nickname;
    int resourceid;

    public AdBean(String name, int drawableId) {
        nickname=name;
        resourceid=drawableId;
    }

    public String getName() {
        return nickname;
    }

    public void setName(String name) {
        this.nickname = name;
    }

    public int getResourceid() {
        return resourceid;
    }

    public void setResourceid(int resourceid) {
        this.resourceid = resourceid;
    }
}
