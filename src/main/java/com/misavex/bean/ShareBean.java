/*
 * Reply shape for share content: items holds entries with a cover image URL, title and body text,
 * all strings as received.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

/**
 * 资讯分享内容（getShare）：封面图、标题和内容。
 */
public class ShareBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Null when the reply leaves it out, so callers must check before reading.
	 */
	private List<Items> items;

	public List<Items> getItems() {
		return items;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}

	public static class Items {
		private String cover_img;
		private String title;
		private String contant;

		public String getCover_img() {
			return cover_img;
		}

		public void setCover_img(String cover_img) {
			this.cover_img = cover_img;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContant() {
			return contant;
		}

		public void setContant(String contant) {
			this.contant = contant;
		}
	}
}
