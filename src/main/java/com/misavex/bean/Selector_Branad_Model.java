/*
 * Nested catalogue: each items entry holds a typeList of type ids and names, and a brandList whose
 * brands each carry a modeList of models. Every model also records a typeId, and all lists are
 * ArrayLists of non-static inner classes.
 */
package com.misavex.bean;

import java.util.ArrayList;

public class Selector_Branad_Model {

	public class items {

		public class typeList {
			public String typeId;
			public String typeName;

		}

		public class brandList {

			public class modeList {
				public String modelId;
				public String modelName;
				public String typeId;
			}

			public String brandId;

			public String brandName;

			public ArrayList<modeList> modeList;

		}

		public ArrayList<typeList> typeList;
		public ArrayList<brandList> brandList;

	}

	public String code;
	public String msg;
	public ArrayList<items> items;
}
