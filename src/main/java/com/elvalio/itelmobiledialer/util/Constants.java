/*
 * Shared constants: four quality labels from HD to Low, plus carrier-specific and generic network
 * types.
 */
package com.elvalio.itelmobiledialer.util;

public interface Constants
{
    String QUALITY_LABELS[] = {"HD", "High", "Medium", "Low"};

    enum NETWORK {
        ETISALAT_WIFI,ETISALAT_3G,ETISALAT_SOCIAL,ETISALAT_FREE,
        DU_WIFI,DU_3G,DU_SOCIAL,DU_FREE,
        OTHER_MOBILE_DATA,
        OTHER_WIFI;
    }

}
