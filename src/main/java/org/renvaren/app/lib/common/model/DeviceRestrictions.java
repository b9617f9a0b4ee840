package org.renvaren.app.lib.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android versions (SDK levels) on which the project's fonts may only be used once loaded and
 * checked.
 */
public class DeviceRestrictions {
    private List<Integer> sdkVersions = new ArrayList<Integer>();

    /**
     * Returns the live list, not a copy, so callers add versions to it directly.
     */
    public List<Integer> getSdkVersions() {
        return sdkVersions;
    }
}
