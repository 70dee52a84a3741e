/*
 * Holds distinct integer codes from 900 to 906, named for gift, account, card-scan and
 * payment-method actions, so a returned result can be matched to its request.
 */
package com.norrevex.giving.util;

public class RequestCode {
    public static final int CREATE_GIFT = 900;

    public static final int EDIT_GIFT_RECURRENCE = 901;

    public static final int EDIT_GIFT = 902;

    public static final int EDIT_ACCOUNT = 903;

    public static final int CREATE_ACCOUNT = 904;

    public static final int SCAN_CARD = 905;

    public static final int SELECT_PAYMENT_METHOD = 906;
}
