package org.renvaren.app.lib.common.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The kind of a project, keyed by the first letter of its identifier.
 */
public enum ProjectType {
    /**
     * NONE has the empty code, so fromCode("") finds it by lookup.
     */
    NONE(""),
    SCRIPTURE("S"),
    DICTIONARY("D");

    private String code;

    private static final Map<String, ProjectType> byCode = new HashMap<String, ProjectType>();
    static {
        for (ProjectType type : EnumSet.allOf(ProjectType.class)) {
            byCode.put(type.getCode(), type);
        }
    }

    ProjectType(String code) {
        this.code = code;
    }

    /**
     * An unknown code gives NONE.
     */
    public static ProjectType fromCode(String code) {
        // Codes are stored upper case, so "s" finds SCRIPTURE. The code must not be null.
        ProjectType type = byCode.get(code.toUpperCase());
        return (type != null ? type : NONE);
    }

    public String getCode() { return this.code; }
}
