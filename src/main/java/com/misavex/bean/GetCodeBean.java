/*
 * Holds a code, a msg and a list of Captcha entries, each carrying one captcha string.
 */
package com.misavex.bean;

import java.util.ArrayList;

public class GetCodeBean {

	public class Captcha {
		public String captcha;
	}

	public String code;
	public String msg;
	public ArrayList<Captcha> items;
}
