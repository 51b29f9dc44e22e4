package com.brivato.fumanfamilyelectronic.bean;

/**
 * A region: its name, its area code and the address of its flag.
 */
public class HotregionBean {
    private String nick;
    /**
     * The area code; the rows show it after a "+".
     */
    private String mobile;
    private String imgURL;

    /**
     * Set once here; there are no setters.
     */
    public HotregionBean(String nick, String mobile, String imgURL) {
        this.nick = nick;
        this.mobile = mobile;
        this.imgURL = imgURL;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImgURL() {
        return imgURL;
    }
}
