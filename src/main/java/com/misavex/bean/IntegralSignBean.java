/*
 * Holds a code, a msg and an Items list; each Items carries a totalIntergal and a continuity value
 * plus three ArrayLists of inner-class rows. The attendance rows give a state, time and intergal,
 * the detail rows give a detail, intergal, signTime and three type fields, and timeList holds bare
 * time strings.
 */
package com.misavex.bean;

import java.util.ArrayList;
import java.util.List;

public class IntegralSignBean {

	public class Items {

		public class CumulativeAttendanceList {
			public String state;
			public String time;
			public String intergal;
		}

		public class IntegralDetailsList {
			public String detail;
			public String intergal;
			public String obtainType;
			public String signTime;
			public String timeType;
			public String type;
		}

		public class TimeList {
			public String time;
		}

		public String totalIntergal;
		public String continuity;
		public ArrayList<CumulativeAttendanceList> cumulativeAttendanceList;
		public ArrayList<IntegralDetailsList> integralDetailsList;
		public ArrayList<TimeList> timeList;
	}

	public String code;
	public String msg;
	public List<Items> items;
}
