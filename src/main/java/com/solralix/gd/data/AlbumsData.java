package com.solralix.gd.data;

/** A user's photo album state (length, version, index of mids): the same reply as AddImageData. */
public class AlbumsData extends AddImageData {
	/**
	 * Adds no fields; the fixed UID keeps its serialized form stable.
	 */
	private static final long serialVersionUID = 1L;
}
