/*
 * Gathers three pieces of data for a subclass: an array from h (or one stored with a(JSONArray)),
 * an array from s, and a string from i. Each is gated by the check util.b.c on one entry of the
 * table B. f() collects them once and then hands off to the abstract d(), and g() rearms f() by
 * clearing y. e() advances p from 1 to 2 and queues messages on l, choosing a path from s.b() and
 * the flags e and c. Static access methods set p, clear m, run a(Context) or show a toast when f
 * is set.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.ac;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {
	private static final String[] B;
	public static int b_3;

	// Decodes the string table and sets the static defaults.
	static {
		// Fills the five slots in order: stage -1 writes slot 0, stages 0 to 2 write slots 1 to 3,
		// and stage 3 writes slot 4. It then publishes the table as B and sets b_3, c and f. Each
		// pass XORs characters with a key picked by position mod 5.
		String[] table = new String[5];
		String encoded = "";
		int stage = -1;
		String[] result = table;
		int slot = 0;
		outer:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int skipDecode;
			if (length <= 1) {
				pos = 0;
				skipDecode = 0;
			} else {
				pos = 0;
				skipDecode = 1;
			}
			while (true) {
				if (skipDecode == 0) {
					int index = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (index % 5) {
							case 0:
								key = 90;
								break;
							case 1:
								key = 55;
								break;
							case 2:
								key = 50;
								break;
							case 3:
								key = 37;
								break;
							default:
								key = 107;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = index + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						index = pos;
						pos = length;
					}
					skipDecode = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (stage) {
						case 0:
							table[slot] = value;
							encoded = "";
							slot = 2;
							table = result;
							stage = 1;
							continue outer;
						case 1:
							table[slot] = value;
							encoded = "";
							slot = 3;
							table = result;
							stage = 2;
							continue outer;
						case 2:
							table[slot] = value;
							slot = 4;
							table = result;
							encoded = "";
							stage = 3;
							continue outer;
						case 3:
							table[slot] = value;
							B = result;
							b_3 = 15000;
							c = true;
							f = false;
							break outer;
						default:
							table[slot] = value;
							encoded = "";
							slot = 1;
							table = result;
							stage = 0;
							continue outer;
					}
				}
				skipDecode = 0;
			}
		}
	}

	public static boolean c;
	static boolean f;
	Context j;
	public String a;
	protected boolean d;
	b h;
	boolean m;
	int p;
	j s;
	f l;
	JSONArray A;
	int[] k;
	int g;
	boolean r;
	long o;
	private g i;
	private JSONArray v;
	private boolean e;
	private boolean w;
	private String z;
	private boolean q;
	private final Date u;
	private int t;
	boolean x;
	private boolean y;
	final BroadcastReceiver n;

	/**
	 * True only when util.b.c passes for B[0], B[2], B[4] and B[1]; it stops at the first failing
	 * check.
	 */
	private static boolean a(Context context) {
		return cn.jpush.android.util.b.c(context, B[0]) && cn.jpush.android.util.b.c(context, B[2])
				&& cn.jpush.android.util.b.c(context, B[4]) && cn.jpush.android.util.b.c(context, B[1]);
	}

	private d(Context context) {
		this.q = false;
		this.u = new Date();
		this.e = false;
		this.x = false;
		this.y = false;
		this.n = new e(this, (byte) 0);
		this.j = context.getApplicationContext();
		this.h = new b(context);
		this.s = new j(context);
		this.i = new g(context);
	}

	/**
	 * A null or empty tag falls back to B[3], so a is set either way.
	 */
	private d(Context context, String tag) {
		this(context);
		if (tag != null && !"".equals(tag)) {
			this.a = tag;
		} else {
			tag = B[3];
			this.a = tag;
		}
	}

	private d(Context context, String tag, boolean flag) {
		this(context, tag);
		this.x = flag;
	}

	/**
	 * The chain sets up the collaborators first, then the tag, then x from flag (after the base
	 * set it false), then e from flag2.
	 */
	public d(Context context, String tag, boolean flag, boolean flag2) {
		this(context, tag, flag);
		this.e = flag2;
	}

	/**
	 * Sets p to 3 whatever value is passed, and returns 3.
	 */
	static int access$3500(d owner, int value) {
		owner.p = 3;
		return 3;
	}

	/**
	 * Shows message as a short toast on the application context only while f is set; the static
	 * block leaves f false.
	 */
	static void access$4300(d owner, Object message) {
		if (f) {
			message.toString();
			ac.b();
			String text = String.valueOf(message);
			Toast.makeText(owner.j, text, 0).show();
		}
	}

	static boolean access$4400(d owner, Context context) {
		return a(context);
	}

	/**
	 * Clears m and returns false, ignoring value.
	 */
	static boolean access$4500(d owner, boolean value) {
		owner.m = false;
		return false;
	}

	/**
	 * Never returns null: a null from i.d() becomes an empty string.
	 */
	public final String a() {
		String t = this.i.d();
		if (t == null) {
			t = "";
		}
		return t;
	}

	public final void a(JSONArray info) {
		this.v = info;
	}

	/**
	 * Returns null when the B[0] check fails. Otherwise it returns h.b() if h.e() holds, else v as
	 * last stored by a(JSONArray) or f().
	 */
	public final JSONArray b() {
		if (!cn.jpush.android.util.b.c(this.j, B[0])) {
			return null;
		} else {
			if (this.h.e()) {
				return this.h.b();
			} else {
				return this.v;
			}
		}
	}

	public final void b(JSONArray info) {
		this.A = info;
	}

	/**
	 * Returns A as last set by b(JSONArray) or f(), or null when unset.
	 */
	public final JSONArray c() {
		if (this.A != null) {
			return this.A;
		}
		return null;
	}

	public abstract void d();

	/**
	 * Acts only while p is 1 and moves it to 2, so a repeat call does nothing until p changes.
	 * After message 1, if s.b() reports isWifiEnabled it calls startScan and clears r. Otherwise,
	 * with e false, message 5 goes out at once. With e true, the time is kept in o and message 5
	 * follows after 8000 ms, unless c is set, in which case r is set instead.
	 */
	public final void e() {
		if (this.p == 1) {
			CellLocation.requestLocationUpdate();
			this.p = 2;
			this.l.sendEmptyMessage(1);
			if (this.s.b().isWifiEnabled()) {
				this.s.b().startScan();
				this.r = false;
			} else if (!this.e) {
				this.l.sendEmptyMessageDelayed(5, 0L);
			} else {
				this.o = System.currentTimeMillis();
				if (!c) {
					this.l.sendEmptyMessageDelayed(5, 8000L);
				} else {
					this.r = true;
				}
			}
		}
	}

	/**
	 * Runs once until g() clears y. Because e and x are cleared here, only q can stop d() from
	 * being called at the end.
	 */
	public final void f() {
		if (!this.y) {
			this.y = true;
			this.e = false;
			this.x = false;
			if (cn.jpush.android.util.b.c(this.j, B[0])) {
				this.v = this.h.c();
			} else {
				ac.d();
				this.v = null;
			}
			if (!cn.jpush.android.util.b.c(this.j, B[2])) {
				ac.d();
				this.A = null;
			} else if (!a(this.j) && !cn.jpush.android.util.b.w(this.j)) {
				this.A = null;
			} else {
				this.w = this.s.a();
				if (!this.w) {
					this.A = null;
				} else {
					this.A = this.s.c();
				}
			}
			if (!cn.jpush.android.util.b.c(this.j, B[1])) {
				ac.d();
				this.z = "";
			} else if (this.i.a()) {
				this.i.b();
				if (!"".equals(this.i.d()) && this.i.d() != null && System.currentTimeMillis()
						- this.i.e() < 30000L) {
					this.t = 0;
					this.z = this.i.d();
				}
			} else {
				this.z = "";
			}
			if (this.q || this.x) {
				return;
			}
			d();
		}
	}

	/**
	 * Clears y so the next f() runs in full, then calls i.c() when the B[1] check passes and i.a()
	 * holds.
	 */
	public final void g() {
		y = false;
		if (!cn.jpush.android.util.b.c(j, B[1])) {
			return;
		}
		if (i.a()) {
			i.c();
		}
	}

}
