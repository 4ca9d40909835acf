/*
 * Read-only pair of picture URLs. Check largePath for emptiness, not just null, before opening the
 * full-size view.
 */
package com.torvetor.fxynapp.home.model;

import java.io.Serializable;

/**
 * A picture of a post: path is its url, largePath the url of a long picture's full size (empty
 * when there is none).
 */
public class SayingPicEntity implements Serializable {

	private String path;

	private String largePath;

	public String getPath() {
		return path;
	}

	public String getLargePath() {
		return largePath;
	}
}
