/*
 * Carries only the three u_ string values also found in UserModel, each with a getter and setter.
 * u_integral is declared between accessors, which does not affect behavior.
 */
package com.android.pelvinor.model;

public class UserModelone {

    String u_balance;
    String u_voucher_number;
    public String getU_voucher_number() {
        return u_voucher_number;
    }

    public void setU_voucher_number(String u_voucher_number) {
        this.u_voucher_number = u_voucher_number;
    }
    String u_integral;
    public String getU_balance() {
        return u_balance;
    }

    public void setU_balance(String u_balance) {
        this.u_balance = u_balance;
    }

    public String getU_integral() {
        return u_integral;
    }

    public void setU_integral(String u_integral) {
        this.u_integral = u_integral;
    }
}
