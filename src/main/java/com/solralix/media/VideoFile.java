package com.solralix.media;

/** A video file with its length in seconds and as text ("m:ss"). */
public class VideoFile extends MediaFile {
	private static final long serialVersionUID = 1L;
	/**
	 * Seconds; the formatted text is set separately and is not derived from this value.
	 */
	private int duration;
	private String formatedDuration;

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFormatedDuration() {
		return formatedDuration;
	}

	public void setFormatedDuration(String formatedDuration) {
		this.formatedDuration = formatedDuration;
	}
}
