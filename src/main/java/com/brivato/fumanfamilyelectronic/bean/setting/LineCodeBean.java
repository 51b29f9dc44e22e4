package com.brivato.fumanfamilyelectronic.bean.setting;

import com.brivato.fumanfamilyelectronic.bean.ResultBean;

/**
 * Carries a LineNumber string besides ResultBean's success and message. The capitalized field
 * matches the JSON key Gson reads.
 */
public class LineCodeBean extends ResultBean {
    private String LineNumber;

    public String getLineNumber() {
        return LineNumber;
    }
}
