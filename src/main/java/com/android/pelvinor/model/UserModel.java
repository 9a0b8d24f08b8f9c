/*
 * Holds user-related strings: five m_-prefixed fields, a nickname, and three u_-prefixed fields.
 * UserModelone declares those three with the same names and accessors. Declarations are
 * interleaved with accessors, so u_balance is declared after the getter that returns it, which
 * Java allows for fields.
 */
package com.android.pelvinor.model;

public class UserModel {
    /**
     * m_jid is a String, while PositionBean holds its jid as an int, so matching the two needs
     * conversion.
     */
    String m_avatar;
    String m_phone;
    String m_uid;
    String m_username;
    String m_jid;

    String m_nickname;
    public String getM_nickname() {
        return m_nickname;
    }

    public void setM_nickname(String m_nickname) {
        this.m_nickname = m_nickname;
    }

    public String getU_balance() {
        return u_balance;
    }

    public void setU_balance(String u_balance) {
        this.u_balance = u_balance;
    }
    /**
     * These three fields have the same names and types as in UserModelone, but the classes share
     * no common type. Values must be copied field by field between them.
     */
    String u_balance;
    String u_voucher_number;
    public String getU_voucher_number() {
        return u_voucher_number;
    }

    public void setU_voucher_number(String u_voucher_number) {
        this.u_voucher_number = u_voucher_number;
    }
    String u_integral;
    public String getU_integral() {
        return u_integral;
    }

    public void setU_integral(String u_integral) {
        this.u_integral = u_integral;
    }
    public String getM_avatar() {
        return m_avatar;
    }

    public void setM_avatar(String m_avatar) {
        this.m_avatar = m_avatar;
    }

    public String getM_phone() {
        return m_phone;
    }

    public void setM_phone(String m_phone) {
        this.m_phone = m_phone;
    }

    public String getM_uid() {
        return m_uid;
    }

    public void setM_uid(String m_uid) {
        this.m_uid = m_uid;
    }

    public String getM_username() {
        return m_username;
    }

    public void setM_username(String m_username) {
        this.m_username = m_username;
    }

    public String getM_jid() {
        return m_jid;
    }

    public void setM_jid(String m_jid) {
        this.m_jid = m_jid;
    }
}
