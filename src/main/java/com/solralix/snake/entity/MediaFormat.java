package com.solralix.snake.entity;

import com.solralix.gd.entity.RPicture;

/** One rendition of a MiLa media file: the same object as the app's RPicture. */
public class MediaFormat extends RPicture {
	/**
	 * Adds no fields of its own to RPicture.
	 */
	private static final long serialVersionUID = 1L;
}
