/*
 * Holds the document list reply. Its success flag is text rather than ResultBean's boolean, so the
 * class keeps its own outcome fields instead of extending ResultBean. Each RowsBean holds a
 * BoardID, a Customer_App_Qrcode, a BoardName and a CreateDate.
 */
package com.brivato.fumanfamilyelectronic.bean.xlist;

import java.util.List;

/**
 * A page of the account's electronic documents.
 */
public class ElectroniclistingBean {
    /**
     * This is a String, so check the outcome by comparing text, not by reading a boolean.
     */
    private String success;
    private String errorMsg;
    private List<RowsBean> rows;

    public String getSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private String BoardID;
        private String Customer_App_Qrcode;
        private String BoardName;
        private String CreateDate;

        public String getBoardID() {
            return BoardID;
        }

        public String getCustomer_App_Qrcode() {
            return Customer_App_Qrcode;
        }

        public String getBoardName() {
            return BoardName;
        }

        public String getCreateDate() {
            return CreateDate;
        }
    }
}
