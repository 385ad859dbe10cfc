/*
 * Names the handler message kinds with fixed codes 1 to 4; value() gives a kind's code and
 * valueOf(int) maps a code back.
 */
package com.norvonor.mytaxi.util;

public enum HandlerMsg {

    ShowToast(1),                   //Toast 
    ShowProgressDialog(2),          //对话框
    DismissProgressDialog(3),
    ShowAlertDialog(4);             //Dialog 

    private int _value = 0;

    HandlerMsg(int value) {
        this._value = value;
    }

    /**
     * Any code outside 1 to 4 yields null, so a caller must check the result before switching on
     * it.
     */
    public static HandlerMsg valueOf(int value) {
        switch (value) {
            case 1:
                return ShowToast;
            case 2:
                return ShowProgressDialog;
            case 3:
                return DismissProgressDialog;
            case 4:
                return ShowAlertDialog;
            default:
                return null;
        }
    }

    public int value() {
        return this._value;
    }
}
