package com.brivato.fumanfamilyelectronic.bean;

/**
 * The regions as the picker caches them: the same JSON as GetZoneBean.
 */
public class SCRAbean extends GetZoneBean {
}
