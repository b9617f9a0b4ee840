/*
 * Describes one project entry: an identifier whose first character picks its type, up to three
 * file names, a display scale capped at 100 percent, a position and a label. setFile sends a file
 * to the secondary slot for right-to-left text and to the primary slot otherwise.
 * extractRevisionId reads a revision from the primary file's base name.
 */
package org.renvaren.app.lib.common.model;

import org.renvaren.app.lib.common.util.StringUtils;

public class ProjectInfo {
    private String identifier = "";
    private String primaryFile;
    private String secondaryFile;
    private String tertiaryFile;
    private int scalePercent = 100;
    private int position = 0;
    private String label = null;

    public ProjectInfo() {

    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Only the upper bound is applied: 150 becomes 100, while 40 or any lower value is kept as
     * given.
     */
    public void setScale(int scale) {
        this.scalePercent = Math.min(scale, 100);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The tertiary file is never set here; only setTertiaryFile writes it.
     */
    public void setFile(String filename, boolean rtl) {
        if (rtl) {
            secondaryFile = filename;
        } else {
            primaryFile = filename;
        }
    }

    /**
     * Only the first character counts, so "A123" and "A" give the same type; an empty identifier
     * gives NONE without consulting ProjectType.
     */
    public ProjectType getType() {
        ProjectType type = ProjectType.NONE;
        if (identifier.length() > 0) {
            type = ProjectType.fromCode(identifier.substring(0, 1));
        }
        return type;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setIdentifier(String id) {
        this.identifier = id;
    }

    public String getPrimaryFile() {
        return primaryFile;
    }

    public void setPrimaryFile(String file) {
        primaryFile = file;
    }

    public void setTertiaryFile(String tertiaryFile) {
        this.tertiaryFile = tertiaryFile;
    }

    public boolean hasPrimaryFile() {
        return StringUtils.isNotEmpty(primaryFile);
    }

    public String getTertiaryFile() {
        return tertiaryFile;
    }

    public boolean hasTertiaryFile() {
        return StringUtils.isNotEmpty(tertiaryFile);
    }

    public int getScale() {
        return scalePercent;
    }

    public int getPosition() {
        return position;
    }

    public boolean hasSecondaryFile() {
        return StringUtils.isNotEmpty(secondaryFile);
    }

    public String getSecondaryFile() {
        return secondaryFile;
    }

    /**
     * When the primary file's base name ends in "1DA" or "2DA" (any case), returns its last 10
     * characters. For example, "ABCD0001-2DA" gives "CD0001-2DA". Any other ending, or a name
     * shorter than 10 characters, returns null.
     */
    public String extractRevisionId() {
        String revId = null;
        String file = StringUtils.getBaseName(primaryFile);
        // The length check keeps both substring calls in range: a shorter name gets an empty
        // suffix, which matches neither ending.
        String suffix = file.length() >= 10 ? file.substring(file.length() - 3).toUpperCase() : "";
        if (suffix.equals("1DA") || suffix.equals("2DA")) {
            revId = file.substring(file.length() - 10);
        }

        return revId;
    }
}
