/*
 * Holds seven values, each with a getter and setter. Four are declared at the top and three
 * further down after the first accessors, which changes nothing about how they behave. There is no
 * constructor beyond the default.
 */
package com.android.pelvinor.model;

public class LoginModel {

    String clientid;
    String jid;
    String openid;
    /**
     * source is the only int field, so it reads 0 when unset, while every String field reads null.
     */
    int source;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
    String avatar;
    String nickname;
    String marking;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMarking() {
        return marking;
    }

    public void setMarking(String marking) {
        this.marking = marking;
    }
}
