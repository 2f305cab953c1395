package com.misavex.bean;

import java.util.List;

public class LoginBean {
	/**
	 * Inner, not static, so a LoginItem needs an enclosing LoginBean. It has the same six fields
	 * as RegisterBean.RegisterItem and YouzanBean.
	 */
	public class LoginItem {

		private String cuHeadImg;
		private String cuName;
		private String cuPhone;
		private String cuSex;
		/**
		 * Separate from the outer token field, and nothing here keeps the two in step.
		 */
		private String token;
		private String uid;

		/**
		 * @param cuHeadImg
		 *            the cuHeadImg to set
		 */
		public void setCuHeadImg(String cuHeadImg) {
			this.cuHeadImg = cuHeadImg;
		}

		/**
		 * @return the cuHeadImg
		 */
		public String getCuHeadImg() {
			return cuHeadImg;
		}

		/**
		 * @param cuName
		 *            the cuName to set
		 */
		public void setCuName(String cuName) {
			this.cuName = cuName;
		}

		/**
		 * @return the cuName
		 */
		public String getCuName() {
			return cuName;
		}

		/**
		 * @param cuPhone
		 *            the cuPhone to set
		 */
		public void setCuPhone(String cuPhone) {
			this.cuPhone = cuPhone;
		}

		/**
		 * @return the cuPhone
		 */
		public String getCuPhone() {
			return cuPhone;
		}

		/**
		 * @param cuSex
		 *            the cuSex to set
		 */
		public void setCuSex(String cuSex) {
			this.cuSex = cuSex;
		}

		/**
		 * @return the cuSex
		 */
		public String getCuSex() {
			return cuSex;
		}

		/**
		 * @param token
		 *            the token to set
		 */
		public void setToken(String token) {
			this.token = token;
		}

		/**
		 * @return the token
		 */
		public String getToken() {
			return token;
		}

		/**
		 * @param uid
		 *            the uid to set
		 */
		public void setUid(String uid) {
			this.uid = uid;
		}

		/**
		 * @return the uid
		 */
		public String getUid() {
			return uid;
		}
	}

	/**
	 * LoginBean declares code and token but no msg, unlike RegisterBean.
	 */
	public String code;
	public String token;
	public List<LoginItem> items;

}
