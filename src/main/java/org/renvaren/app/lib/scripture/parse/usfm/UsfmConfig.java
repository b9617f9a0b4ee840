package org.renvaren.app.lib.scripture.parse.usfm;

/**
 * Which USFM markers belong where: the book's header, its title, its introduction, and the
 * character markers that stay inside the text of a paragraph marker.
 */
public class UsfmConfig {
    /**
     * These patterns are applied with String.matches, so the whole key must match: "h" and "h1"
     * are header markers but "h12" is not. "toc1" and "toca1" both match.
     */
    private String headerMarkers = "id|ide|usfm|sts|rem|restore|h\\d?|toca?\\d";
    private String titleMarkers = "mt\\d?|mte\\d?";
    private String introMarkers = "imt\\d?|is\\d?|ip|ipi|im|imi|ipq|imq|ipr|iq\\d?|ib|ili\\d?|iot|io\\d?|iex|imte\\d?|ie";
    /**
     * Every note marker must also be listed here. UsfmParser checks for a note only among
     * character markers, so a note marker missing here would start a new Note.
     */
    private String characterMarkers = "f|fe|ef|x|ex|fr|ft|fk|fq|fqa|fl|fw|fp|fv|fdc|fm|xo|xk|xq|xt|xta|xop|xot|xnt|xdc"
        + "|rq|w|wg|wh|wa|fig|jmp|nd|add|bk|pn|png|qt|sig|sls|tl|wj|k|em|bd|it|bdit|no|sc|sup|ord|ndx|rb|pro"
        + "|addpn|dc|qs|qac|va|vp|ca|cat|ior|iqt";
    private String noteMarkers = "f|fe|ef|x|ex";

    public UsfmConfig() {
    }

    public boolean isHeaderMarker(String key) {
        return key.matches(headerMarkers);
    }

    public boolean isTitleMarker(String key) {
        return key.matches(titleMarkers);
    }

    public boolean isIntroMarker(String key) {
        return key.matches(introMarkers);
    }

    /**
     * True for a marker that stays in the text of the paragraph marker before it (\w, \nd, \f,
     * \fr ...); false for one that starts a new Note (\p, \v, \s1 ...).
     */
    public boolean isCharacterMarker(String key) {
        return key.matches(characterMarkers);
    }

    /**
     * True for a footnote, endnote or cross reference: everything up to its closing marker
     * belongs to it.
     */
    public boolean isNoteMarker(String key) {
        return key.matches(noteMarkers);
    }

    /**
     * True for a marker whose first word is its source: the number of \c and \v, the book code of
     * \id.
     */
    public boolean hasSource(String key) {
        // Only these three markers take a source.
        return key.equals("c") || key.equals("v") || key.equals("id");
    }
}
