package org.renvaren.app.lib.common.model;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A part of a picture: left, top, width and height, as fractions of the picture (below 2) or in
 * pixels.
 */
public class ImageArea {
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * From "left top width height", e.g. "0 0 0.5 0.5"; missing numbers stay 0.
     */
    public ImageArea(String rect) {
        List<Float> values = StringUtils.toFloatList(rect);
        // Any count but four leaves all four values at 0. Three numbers do not fill three fields.
        if (values.size() == 4) {
            x = values.get(0);
            y = values.get(1);
            width = values.get(2);
            height = values.get(3);
        }
    }
}
