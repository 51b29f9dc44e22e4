/*
 * Declares no fields, so it holds only ResultBean's success flag and message.
 */
package com.brivato.fumanfamilyelectronic.bean;

public class BindPhoneNumbean extends ResultBean {
}
