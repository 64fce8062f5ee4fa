/*
 * Plain holder of one video: an int id and a separate string idVideo, lenght as an int, and title,
 * thumbnail, content and token strings. Getters and setters store and return values unchecked; the
 * int fields start at 0 and the strings at null.
 */
package com.cisco.androidcisco.model;

public class VideoItem {
	private int id;
	private int lenght;
	private String idVideo;
	private String title;
	private String thumbnail;
	private String content;
	private String token;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getLenght() {
		return lenght;
	}
	public void setLenght(int lenght) {
		this.lenght = lenght;
	}

	public String getIdVideo() {
		return idVideo;
	}
	public void setIdVideo(String idVideo) {
		this.idVideo = idVideo;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
