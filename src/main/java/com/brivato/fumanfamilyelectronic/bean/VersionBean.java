/*
 * Holds the version check reply, which GetDataHttps.versionUP parses as one object. It has a
 * status string and a single ListBean with the tips text, the download address and the update
 * type.
 */
package com.brivato.fumanfamilyelectronic.bean;

public class VersionBean {
    private String resultstatus;
    private ListBean list;

    public String getResultstatus() {
        return resultstatus;
    }

    public ListBean getList() {
        return list;
    }

    /** UpdateType: "0" up to date, "1" an update is offered, else an update is required. */
    public static class ListBean {
        private String Tips;
        private String DownUrl;
        /**
         * Kept as text, so compare it with the strings "0" and "1", not with numbers.
         */
        private String UpdateType;

        public String getTips() {
            return Tips;
        }

        public String getDownUrl() {
            return DownUrl;
        }

        public String getUpdateType() {
            return UpdateType;
        }
    }
}
