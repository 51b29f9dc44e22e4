/*
 * Holds a banner reply: ResultBean's outcome plus rows of image path and link. The rows are
 * Serializable so they can be saved through SpUtil.putList.
 */
package com.brivato.fumanfamilyelectronic.bean;

import java.io.Serializable;
import java.util.List;

public class ProductShowbean extends ResultBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    /** A banner image and the link it opens. */
    public static class RowsBean implements Serializable {
        private String ImgPath;
        private String Url;

        public String getImgPath() {
            return ImgPath;
        }

        public String getUrl() {
            return Url;
        }
    }
}
