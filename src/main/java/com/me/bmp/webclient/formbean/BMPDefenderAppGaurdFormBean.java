package com.me.bmp.webclient.formbean;

/**
 * Form bean of the Defender Application Guard payload (config id 64151). Its settings are the
 * columns of DefenderConfigDataItemRelation, one row per config data item keyed by
 * CONFIG_DATA_ITEM_ID, so the default bean's form, JSON and clone handling serve it as they are.
 */
public class BMPDefenderAppGaurdFormBean extends BMPDefaultFormBean {
}
