/*
 * Extends BaseBean with a list of Comment entries, each carrying one evaluation's text, grade,
 * time, label name and user fields, all as strings.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

public class CommentsBean extends BaseBean {
	private static final long serialVersionUID = -9063649125848360755L;

	// {"items":[{"evaluateData":"留个标签将加个","evaluateGrade":5,"evaluateTime":"2015/06/03 11:30","instruction":"","sl_name":"留个标签将加个","userImg":"","userName":"","userPhone":""}

	public class Comment {
		public String evaluateData;
		/**
		 * The sample above carries evaluateGrade as the number 5, but this field is a String, so
		 * it must be parsed before any arithmetic.
		 */
		public String evaluateGrade;
		public String evaluateTime;
		public String sl_name;
		public String userImg;
		public String userName;
		public String userPhone;
	}

	public List<Comment> items;
	
}
