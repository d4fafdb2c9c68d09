package com.telrovik.android.bean;

import java.io.Serializable;

/**
 * A training item: a video, an HTML document or both; Serializable so it can be passed to
 * TrainVideoActivity.
 */
public class TrainVideoBean implements Serializable {

	private static final long serialVersionUID = -5571873042135870961L;
	public int id;
	public String title;
	public String video_title;
	public String video_url;
	public String video_img_url;
	public int view_num;
	public String content;
}
