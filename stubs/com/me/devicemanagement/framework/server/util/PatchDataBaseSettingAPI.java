package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Criteria;

import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for PatchDataBaseSettingAPI of the host's device-management framework: what a product
 * gives the host's patch database and domain exception list features (the product's class is
 * named by the host setting patch.settings.class).
 */
public interface PatchDataBaseSettingAPI {

    /** The product's patch database settings. */
    JSONObject getPatchDataBaseSetting();

    /** The ids of the product's domains of the exception list, or null when it has none. */
    Long[] getSupportedDomainIdList(String urlType);

    /** The criteria on DomainExceptionList for the url type, or null for every row. */
    Criteria getDomainExceptionListCri(String urlType, Boolean isDBUpdateValidation, Long[] urlList);

    /** The DomainExceptionList rows (as Properties) that the criteria select. */
    List getDomainExceptionList(Criteria crit, String urlType);

    /** Called after the domains of the list were checked. */
    void performActionAfterDomainValidation();
}
