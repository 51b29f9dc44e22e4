/*
 * Holds a login reply: ResultBean's outcome plus rows of account records. A row is Serializable,
 * so it can travel as an Intent extra or be saved through SpUtil.putList.
 */
package com.brivato.fumanfamilyelectronic.bean;

import java.io.Serializable;
import java.util.List;

public class LogionVericationBean extends ResultBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    /** The logged-in account. Mobile is "code@number". */
    public static class RowsBean implements Serializable {
        /**
         * The fields start with capitals because Gson matches JSON keys to field names exactly as
         * written.
         */
        private String Qrcode;
        private String Mobile;
        private String MobileCode;
        private String Email;

        public String getQrcode() {
            return Qrcode;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getMobileCode() {
            return MobileCode;
        }

        public String getEmail() {
            return Email;
        }
    }
}
