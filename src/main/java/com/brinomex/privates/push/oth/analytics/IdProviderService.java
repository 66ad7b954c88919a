package com.brinomex.privates.push.oth.analytics;

import android.os.IInterface;

/**
 * Interface for an ID provider service.
 */
public interface IdProviderService extends IInterface {
    /**
     * @return the identifier string
     */
    String getIdentifier();

    /**
     * @return whether limited tracking is enabled
     */
    boolean isLimitTrackingEnabled();
}
