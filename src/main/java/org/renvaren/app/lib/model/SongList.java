package org.renvaren.app.lib.model;

import java.util.ArrayList;

/**
 * Songs in the order they are listed.
 */
public class SongList extends ArrayList<Song> {
}
