/*
 * Extends BaseBean with a list of EDetails records describing a store: its name, head image, star
 * rating, service counts, work time, contact fields, and lists of brands, types, models, images,
 * tags and evaluations. Each list element is a small inner class declared inside EDetails. None of
 * them is static, so building one by hand needs an EDetails instance to enclose it, and that
 * EDetails needs an EngneerDetailsBean.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class EngneerDetailsBean extends BaseBean {

	private static final long serialVersionUID = -4729974903839021162L;

	public class EDetails implements Serializable {
		private static final long serialVersionUID = 1L;

		public class Img implements Serializable {
			private static final long serialVersionUID = 1L;
			public String storeImgUrl;
		}

		/**
		 * The first three fields use the uvaluate spelling, so any code reading them must use
		 * those exact names.
		 */
		public class Evaluate {
			public String uvaluateData;
			public String uvaluateGrade;
			public String uvaluateTime;
			public String userName;
			public String userImg;
			public String cuPhone;
			public String labelsName;
		}

		public class Brand {
			public String brindId;
			public String brandName;
		}

		public class Types {
			public String typeId;
			public String typeName;
		}

		public class Modle {
			public String molesId;
			public String molesName;
		}

		public class TagName {
			public String tagName;
		}

		public String isShop;
		public String storeName;
		public String headImg;
		public String starrated;
		public String explain;
		public String serverNum;
		public String serverRank;
		/**
		 * The lists that follow each hold their own inner type; typeList and molesList carry id
		 * and name pairs like this one.
		 */
		public List<Brand> serverBrandList;
		public List<Types> typeList;
		public List<Modle> molesList;
		public List<Img> storeImgList;
		public List<TagName> tagList;
		public List<Evaluate> evaluateList;
		public String wordtime;
		public String name;
		public String phone;
		public String address;
	}

	public List<EDetails> items;
}
