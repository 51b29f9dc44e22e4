package com.brivato.fumanfamilyelectronic.bean.setting;

import com.brivato.fumanfamilyelectronic.bean.ResultBean;

/**
 * Declares no fields, so it holds only ResultBean's success flag and message.
 */
public class BingMailBean extends ResultBean {
}
