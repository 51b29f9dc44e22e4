/*
 * Holds the region reply that Gson fills. It is a list of groups, each with a group label and its
 * regions, and each region has a name, an areaCode and an img address.
 */
package com.brivato.fumanfamilyelectronic.bean;

import java.util.List;

/**
 * The regions, in groups: the hot group, then one group per letter.
 */
public class GetZoneBean {
    /**
     * Stays null when the reply has no list key, because Gson leaves absent fields unset.
     */
    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    public static class ListBeanX {
        private String group;
        private List<ListBean> list;

        public String getGroup() {
            return group;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            private String areaCode;
            private String img;

            public String getName() {
                return name;
            }

            public String getAreaCode() {
                return areaCode;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
