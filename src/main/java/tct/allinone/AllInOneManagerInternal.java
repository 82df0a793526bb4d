package tct.allinone;

import android.content.res.Configuration;

/**
 * Allinone manager local system service interface.
 *
 * @hide
 */
public interface AllInOneManagerInternal {

    /**
     * Apply the default configuration from current ECID.
     */
    void setDefaultConfigurationFromEcid(Configuration config);

}
