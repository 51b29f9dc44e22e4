package com.brivato.fumanfamilyelectronic.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A region of the lettered list, indexed by its name.
 */
public class UserEntity extends HotregionBean implements IndexableEntity {

    public UserEntity(String nick, String mobile, String imgURL) {
        super(nick, mobile, imgURL);
    }

    @Override
    public String getFieldIndexBy() {
        // The index letter comes from the region's name, not its code.
        return getNick();
    }
}
