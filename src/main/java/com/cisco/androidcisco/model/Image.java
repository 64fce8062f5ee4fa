package com.cisco.androidcisco.model;

/**
 * One hero image of the home carousel: title text, link opened on tap, image URL, description.
 */
public class Image {

	private String text;
	private String link;
	private String img;
	private String description;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
