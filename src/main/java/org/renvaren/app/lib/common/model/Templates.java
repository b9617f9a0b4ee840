package org.renvaren.app.lib.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's device templates: the device ids and serial numbers allowed to run it. A template
 * may end in '*' to match every id that starts with the rest.
 */
public class Templates {
    private List<String> deviceIds = new ArrayList<String>();
    private List<String> serials = new ArrayList<String>();

    public Templates() {
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public List<String> getSerials() {
        return serials;
    }

    public boolean matchesDeviceId(String id) {
        return matches(deviceIds, id);
    }

    public boolean matchesSerial(String serial) {
        return matches(serials, serial);
    }

    /**
     * An empty list matches nothing.
     */
    private boolean matches(List<String> templates, String id) {
        for (String template : templates) {
            // '*' counts only at the end. "SM-*" matches "sm-g900" because both sides are
            // lower-cased, and a lone "*" matches every id. Without '*', the whole id must match,
            // ignoring case.
            if (template.endsWith("*")
                ? id.toLowerCase().startsWith(template.substring(0, template.length() - 1).toLowerCase())
                : id.equalsIgnoreCase(template)) {
                return true;
            }
        }
        return false;
    }
}
