/*
 * Stand-in for the property company's backend (its app_* calls), written for this project from the
 * app's callers: state in memory, loaded from stubs/server/seed.json (changes are not written back),
 * and the rules the screens rely on. BackendServer puts it on HTTP.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Backend {

	/** A broken rule: answered as STATUS 0 with this ERROR. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static final String[] NOTICE = { "GGBH", "FBBT", "FBR", "FBNR", "TP", "FBSJ" };
	static final String[] TICKET = { "GDH", "FWBH", "FYR", "FYRSJH", "TP", "SJMS", "TJSJ", "TP1", "TP2", "TP3", "TP4",
			"XTP1", "XTP2", "XTP3", "XTP4", "JDRSJH", "CLZT" };
	static final String[] HISTORY = { "CLZT", "CLR", "CLSJ", "CLJGMS", "JDBMMC", "JDRY", "JDRSJH", "TP1", "TP2" };
	static final String[] DISCOUNT = { "SQBH", "FWBH", "DJBH", "SFXMBH", "SFXMMC", "YJE", "YHJE", "YZSJH", "SQRMC",
			"SHZT", "SQSJ" };
	static final String[] PROMOTION = { "CXBH", "CXBT", "CXNR", "TP", "CXKSSJ", "FBSJ" };
	static final String[] ACTIVITY = { "HDBH", "HDBT", "HDNR", "TP", "FBR", "FBRNC", "FBRSJH", "FBSJ", "HDZT" };
	static final String[] POST = { "SSPBH", "SSPLB", "SSPBT", "SSPNR", "FBR", "FBRSJH", "FBSJ", "TX", "XTP1", "XTP2",
			"XTP3", "XTP4", "TP1", "TP2", "TP3", "TP4", "YDSL" };
	static final String[] COMMENT = { "PLBH", "PLRXM", "PLRNC", "PLRSJH", "BPLBH", "BPLRXM", "BPLRNC", "BPLRSJH",
			"PLNR", "PLSJ", "TX" };
	/** Ticket steps: from CLZT > to CLZT = the ROLE_TYPE that may take it. */
	static final String[][] STEPS = { { "1>2", "1" }, { "2>3", "2" }, { "2>4", "2" }, { "3>4", "3" }, { "4>5", "1" },
			{ "4>2", "1" } };

	private final JsonObject db;
	private final File uploads;
	private final String xmbh;
	private int seq = 1000;

	Backend(JsonObject seed, File uploads) {
		this.db = seed;
		this.uploads = uploads;
		this.xmbh = seed.getAsJsonObject("project").get("XMBH").getAsString();
	}

	/** Answers one app_* call (name without ".do"): the object that goes first in the answer array. */
	synchronized JsonObject call(String name, Map<String, String> p) {
		try {
			if (!p(p, "XMBH").equals("") && !p(p, "XMBH").equals(xmbh)) {
				throw new Fail("项目不存在");
			}
			JsonObject r = answer(name, p);
			if (r == null) {
				throw new Fail("未知的接口: " + name);
			}
			return r;
		} catch (Fail e) {
			JsonObject r = new JsonObject();
			r.addProperty("STATUS", "0");
			r.addProperty("ERROR", e.getMessage());
			return r;
		}
	}

	private JsonObject answer(String name, Map<String, String> p) {
		JsonObject r = new JsonObject();
		r.addProperty("STATUS", "1");
		if (name.equals("app_login_wy")) {
			JsonObject a = account(p(p, "USERNAME"));
			if (p(p, "USERNAME").equals("") || p(p, "DLMM").equals("")) {
				throw new Fail("帐号和密码不能为空");
			} else if (a == null) {
				throw new Fail("帐号不存在");
			} else if (p(p, "LOGIN_TYPE").equals("2")) {
				return r;
			} else if (!p(p, "LOGIN_TYPE").equals("1")) {
				throw new Fail("登录类型错误");
			} else if (!s(a, "DLMM").equalsIgnoreCase(p(p, "DLMM"))) {
				throw new Fail("密码错误");
			}
			r.addProperty("XMBH", xmbh);
			r.addProperty("XQMC", s(db.getAsJsonObject("project"), "XQMC"));
			copy(a, r, "NAME", "ROLE_TYPE", "BM_MC", "USERID", "TOKEN");
		} else if (name.equals("app_user_pwd") || name.equals("app_zhcx")) {
			JsonObject a = account(p(p, "USERNAME"));
			if (a == null) {
				throw new Fail("帐号不存在");
			} else if (p(p, "NEWPASSWORD").equals("")) {
				throw new Fail("新密码不能为空");
			} else if (name.equals("app_user_pwd") && !s(a, "DLMM").equalsIgnoreCase(p(p, "OLDPASSWORD"))) {
				throw new Fail("原密码错误");
			}
			a.addProperty("DLMM", p(p, "NEWPASSWORD").toLowerCase());
		} else if (name.equals("app_add_pic")) {
			JsonArray pics = db.getAsJsonObject("banners").getAsJsonArray(p(p, "GGLX"));
			if (pics == null) {
				throw new Fail("图片类型错误");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : pics) {
				JsonObject o = new JsonObject();
				o.add("TPDZ", e);
				data.add(o);
			}
			r.add("DATA", data);
		} else if (name.equals("app_tzgglist_wy")) {
			String gglx = p(p, "GGLX");
			if (!gglx.matches("[123]")) {
				throw new Fail("公告类型错误");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : newest("notices", "FBSJ")) {
				if (s(o, "GGLX").equals(gglx)) {
					list.add(o);
				}
			}
			r.add("DATA", page(list, p, NOTICE));
		} else if (name.equals("app_tzggmx_wy")) {
			JsonObject n = find("notices", "GGBH", p(p, "GGBH"), "公告不存在");
			copy(n, r, "FBBT", "FBR", "FBNR", "FBSJ");
			r.addProperty("TP1", s(n, "TP"));
		} else if (name.equals("app_tsbxlist_wy")) {
			String sjlx = p(p, "SJLX");
			if (!sjlx.matches("[123]")) {
				throw new Fail("事件类型错误");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : newest("tickets", "TJSJ")) {
				if (s(o, "SJLX").equals(sjlx)) {
					list.add(o);
				}
			}
			r.add("DATA", page(list, p, TICKET));
		} else if (name.equals("app_tsbxmx_wy")) {
			JsonObject t = find("tickets", "GDH", p(p, "GDH"), "工单不存在");
			JsonArray data = new JsonArray();
			for (JsonElement e : t.getAsJsonArray("history")) {
				data.add(pick(e.getAsJsonObject(), HISTORY));
			}
			r.add("DATA", data);
		} else if (name.equals("app_kf_service_tj")) {
			handle(p);
		} else if (name.equals("app_select_bm")) {
			JsonArray data = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("departments")) {
				data.add(pick(e.getAsJsonObject(), "BM_MC"));
			}
			r.add("DATA", data);
		} else if (name.equals("app_select_ry")) {
			JsonArray data = new JsonArray();
			for (JsonElement e : find("departments", "BM_MC", p(p, "BM_MC"), "部门不存在").getAsJsonArray("RY")) {
				data.add(pick(e.getAsJsonObject(), "RYMC", "RYSJH"));
			}
			r.add("DATA", data);
		} else if (name.equals("app_yhsqlist")) {
			JsonArray data = new JsonArray();
			for (JsonObject o : newest("discounts", "SQSJ")) {
				if (s(o, "SHZT").equals("0")) {
					data.add(pick(o, DISCOUNT));
				}
			}
			r.add("DATA", data);
		} else if (name.equals("app_yhsh")) {
			review(p);
		} else if (name.equals("app_sjcx_list_wy")) {
			r.add("DATA", page(newest("promotions", "FBSJ"), p, PROMOTION));
		} else if (name.equals("app_sjcx_mx_wy")) {
			copy(find("promotions", "CXBH", p(p, "CXBH"), "促销不存在"), r, "CXBT", "CXNR", "TP", "CXKSSJ", "FBSJ");
		} else if (name.equals("app_hd_list_wy")) {
			r.add("DATA", page(newest("activities", "FBSJ"), p, ACTIVITY));
		} else if (name.equals("app_hd_fb")) {
			publish(p);
		} else if (name.equals("app_hd_qd_wy")) {
			JsonObject h = find("activities", "HDBH", p(p, "SSPBH"), "活动不存在");
			h.addProperty("YDSL", String.valueOf(num(s(h, "YDSL"), 0) + 1));
			JsonObject o = pick(h, "HDBT", "HDNR", "TP");
			o.addProperty("HDFBSJ", s(h, "FBSJ"));
			JsonArray data = new JsonArray();
			data.add(o);
			r.add("DATA", data);
			r.addProperty("YDSL", s(h, "YDSL"));
		} else if (name.equals("app_hdpl_list_wy") || name.equals("app_hd_pl")) {
			JsonObject h = find("activities", "HDBH", p(p, "HDBH"), "活动不存在");
			if (name.equals("app_hd_pl")) {
				comment(h, p, p(p, "WYSJH"));
			} else {
				comments(h, p, r);
			}
		} else if (name.equals("app_ssplist_wy")) {
			JsonArray data = new JsonArray();
			for (JsonObject o : older(newest("posts", "FBSJ"), "FBSJ", p)) {
				JsonObject x = pick(o, POST);
				x.addProperty("PLZS", String.valueOf(o.getAsJsonArray("comments").size()));
				data.add(x);
			}
			r.add("DATA", data);
		} else if (name.equals("app_sspmx_wy")) {
			JsonObject post = find("posts", "SSPBH", p(p, "SSPBH"), "帖子不存在");
			post.addProperty("YDSL", String.valueOf(num(s(post, "YDSL"), 0) + 1));
			copy(post, r, POST);
		} else if (name.equals("app_ssppl_list_wy")) {
			JsonObject post = find("posts", "SSPBH", p(p, "SSPBH"), "帖子不存在");
			if (p.containsKey("PLNR")) {
				comment(post, p, !p(p, "PLRSJH").equals("") ? p(p, "PLRSJH") : p(p, "ZHSJH"));
			}
			comments(post, p, r);
		} else if (name.equals("app_getimulist")) {
			JsonObject a = account(p(p, "WYSJH"));
			JsonArray data = new JsonArray();
			for (JsonElement g : db.getAsJsonArray("imgroups")) {
				JsonArray rows = new JsonArray();
				boolean mine = a == null;
				for (JsonElement m : g.getAsJsonObject().getAsJsonArray("members")) {
					JsonObject o = pick(g.getAsJsonObject(), "IMQID", "IMQNC");
					copy(m.getAsJsonObject(), o, "IMUID", "IMUNC");
					rows.add(o);
					mine |= a != null && s(o, "IMUID").equals(s(a, "TOKEN"));
				}
				if (mine) {
					data.addAll(rows);
				}
			}
			r.add("DATA", data);
		} else if (name.equals("app_version_wy")) {
			JsonArray data = new JsonArray();
			data.add(db.getAsJsonObject("version"));
			r.add("DATA", data);
		} else if (name.equals("app_zxsj_wy")) {
			r.addProperty("TZZXSJ", latest("notices", "2"));
			r.addProperty("GGZXSJ", latest("notices", "1"));
			r.addProperty("HDZJZXSJ", latest("activities", null));
			r.addProperty("SJCXZXSJ", latest("promotions", null));
		} else {
			return null;
		}
		return r;
	}

	/** The title and text of a shared activity (app_hdfx) or post (app_sspfx), or null. */
	synchronized String[] shared(String name, Map<String, String> p) {
		JsonObject o = null;
		try {
			if (name.equals("app_hdfx")) {
				o = find("activities", "HDBH", p(p, "HDBH"), "");
				return new String[] { s(o, "HDBT"), s(o, "HDNR") };
			} else if (name.equals("app_sspfx")) {
				o = find("posts", "SSPBH", p(p, "SSPBH"), "");
				return new String[] { s(o, "SSPBT"), s(o, "SSPNR") };
			}
		} catch (Fail e) {
		}
		return null;
	}

	/** app_kf_service_tj: one step of a ticket, with its history row. */
	private void handle(Map<String, String> p) {
		JsonObject t = find("tickets", "GDH", p(p, "GDH"), "工单不存在");
		String step = s(t, "CLZT") + ">" + p(p, "CLZT");
		String role = null;
		for (String[] st : STEPS) {
			if (st[0].equals(step)) {
				role = st[1];
			}
		}
		if (role == null) {
			throw new Fail("工单当前状态不能进行此操作");
		}
		JsonObject a = account(!p(p, "WYSJH").equals("") ? p(p, "WYSJH") : p(p, "USERNAME"));
		if (a != null && (!s(a, "ROLE_TYPE").equals(role)
				|| role.equals("3") && !("," + s(t, "JDRSJH") + ",").contains("," + s(a, "USERNAME") + ","))) {
			throw new Fail("您无权处理该工单");
		}
		JsonObject row = new JsonObject();
		row.addProperty("CLZT", p(p, "CLZT"));
		row.addProperty("CLR", !p(p, "CLR").equals("") ? p(p, "CLR") : a != null ? s(a, "NAME") : "");
		row.addProperty("CLSJ", now(0));
		row.addProperty("CLJGMS", p(p, "CLJGMS"));
		if (step.endsWith(">2")) {
			String bm = dec(p(p, "JDBMMC"));
			if (bm.equals("")) {
				throw new Fail("请选择部门");
			}
			find("departments", "BM_MC", bm, "部门不存在");
			t.addProperty("JDBMMC", bm);
			t.addProperty("JDRY", "");
			t.addProperty("JDRSJH", "");
			row.addProperty("JDBMMC", bm);
		} else if (step.endsWith(">3")) {
			if (p(p, "JDRSJH").equals("")) {
				throw new Fail("请选择员工");
			}
			t.addProperty("JDRY", dec(p(p, "JDRY")));
			t.addProperty("JDRSJH", p(p, "JDRSJH"));
			copy(t, row, "JDRY", "JDRSJH");
		}
		for (String f : new String[] { "TP1", "TP2" }) {
			if (!p(p, f).equals("")) {
				row.addProperty(f, save(p(p, f), "gd" + s(t, "GDH")));
			}
		}
		t.addProperty("CLZT", p(p, "CLZT"));
		t.getAsJsonArray("history").add(row);
	}

	/** app_yhsh: approve (1) or reject (2) a pending discount request. */
	private void review(Map<String, String> p) {
		JsonObject a = account(p(p, "SHRSJHM"));
		if (a != null && !s(a, "ROLE_TYPE").equals("4")) {
			throw new Fail("您无权审核优惠申请");
		} else if (!p(p, "SHZT").matches("[12]")) {
			throw new Fail("审核状态错误");
		}
		JsonObject d = find("discounts", "SQBH", p(p, "SQBH"), "优惠申请不存在");
		if (!s(d, "DJBH").equals(p(p, "DJBH"))) {
			throw new Fail("优惠申请不存在");
		} else if (!s(d, "SHZT").equals("0")) {
			throw new Fail("该申请已审核");
		}
		d.addProperty("SHZT", p(p, "SHZT"));
		d.addProperty("SHRMC", p(p, "SHRMC"));
		d.addProperty("SHRSJHM", p(p, "SHRSJHM"));
		d.addProperty("SHSJ", now(0));
	}

	/** app_hd_fb: a new activity, with its picture saved. */
	private void publish(Map<String, String> p) {
		JsonObject a = account(p(p, "WYSJH"));
		JsonObject h = new JsonObject();
		h.addProperty("HDBH", "HD" + (++seq));
		h.addProperty("HDBT", dec(p(p, "HDBT")));
		h.addProperty("HDNR", dec(p(p, "HDNR")));
		h.addProperty("HDKSSJ", p(p, "HDKSSJ"));
		h.addProperty("HDJSSJ", p(p, "HDJSSJ"));
		if (s(h, "HDBT").equals("") || s(h, "HDNR").equals("")) {
			throw new Fail("活动标题和内容不能为空");
		} else if (s(h, "HDKSSJ").equals("") || s(h, "HDJSSJ").equals("")) {
			throw new Fail("请输入活动时间");
		} else if (s(h, "HDKSSJ").compareTo(s(h, "HDJSSJ")) > 0) {
			throw new Fail("结束时间不能早于开始时间");
		}
		h.addProperty("TP", p(p, "TP").equals("") ? "" : save(p(p, "TP"), "hd" + s(h, "HDBH")));
		h.addProperty("FBR", !dec(p(p, "FBRXM")).equals("") ? dec(p(p, "FBRXM")) : a != null ? s(a, "NAME") : "");
		h.addProperty("FBRNC", !dec(p(p, "FBRNC")).equals("") ? dec(p(p, "FBRNC")) : a != null ? s(a, "NC") : "");
		h.addProperty("FBRSJH", p(p, "WYSJH"));
		h.addProperty("FBSJ", now(0));
		h.addProperty("HDZT", "1");
		h.addProperty("YDSL", "0");
		h.add("comments", new JsonArray());
		db.getAsJsonArray("activities").add(h);
	}

	/**
	 * Stores a comment or a reply (BPLBH = the replied comment). Its time is one second before now:
	 * a list asked for right after it, with QSSJ = the asker's now, shows it, and paging strictly
	 * older than the last time shown never repeats a row.
	 */
	private void comment(JsonObject on, Map<String, String> p, String phone) {
		JsonArray list = on.getAsJsonArray("comments");
		String nr = dec(p(p, "PLNR"));
		if (nr.trim().equals("")) {
			throw new Fail("请输入评论内容");
		}
		String bplbh = p(p, "BPLBH").equals("") ? "0" : p(p, "BPLBH");
		JsonObject to = new JsonObject();
		if (!bplbh.equals("0")) {
			to = null;
			for (JsonElement e : list) {
				if (s(e.getAsJsonObject(), "PLBH").equals(bplbh)) {
					to = e.getAsJsonObject();
				}
			}
			if (to == null) {
				throw new Fail("回复的评论不存在");
			}
		}
		JsonObject a = account(phone);
		JsonObject c = new JsonObject();
		c.addProperty("PLBH", "PL" + (++seq));
		c.addProperty("PLRSJH", phone);
		c.addProperty("PLRXM", !dec(p(p, "PLRXM")).equals("") ? dec(p(p, "PLRXM")) : a != null ? s(a, "NAME") : phone);
		c.addProperty("PLRNC", !dec(p(p, "PLRNC")).equals("") ? dec(p(p, "PLRNC")) : a != null ? s(a, "NC") : "");
		c.addProperty("TX", a != null ? s(a, "TX") : "");
		c.addProperty("PLNR", nr);
		c.addProperty("PLSJ", now(-1000));
		c.addProperty("BPLBH", bplbh);
		c.addProperty("BPLRXM", !dec(p(p, "BPLRXM")).equals("") ? dec(p(p, "BPLRXM")) : s(to, "PLRXM"));
		c.addProperty("BPLRNC", !dec(p(p, "BPLRNC")).equals("") ? dec(p(p, "BPLRNC")) : s(to, "PLRNC"));
		c.addProperty("BPLRSJH", !p(p, "BPLRSJH").equals("") ? p(p, "BPLRSJH") : s(to, "PLRSJH"));
		list.add(c);
	}

	/** DATA = comments older than QSSJ, newest first, TS of them; PLZS = all comments. */
	private void comments(JsonObject on, Map<String, String> p, JsonObject r) {
		JsonArray data = new JsonArray();
		for (JsonObject c : older(sorted(on.getAsJsonArray("comments"), "PLSJ"), "PLSJ", p)) {
			JsonObject o = pick(c, COMMENT);
			o.addProperty("PLDX", s(c, "PLBH"));
			data.add(o);
		}
		r.add("DATA", data);
		r.addProperty("PLZS", String.valueOf(on.getAsJsonArray("comments").size()));
	}

	/** Items strictly older than QSSJ (all when it is missing), at most TS (default 10). */
	private static List<JsonObject> older(List<JsonObject> list, String field, Map<String, String> p) {
		String qssj = p(p, "QSSJ");
		int ts = num(p(p, "TS"), 10);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (out.size() < ts && (qssj.equals("") || s(o, field).compareTo(qssj) < 0)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Items QSTS..JZTS (0-based, inclusive) of a list, with the given fields. */
	private static JsonArray page(List<JsonObject> list, Map<String, String> p, String[] fields) {
		int from = num(p(p, "QSTS"), 0);
		int to = num(p(p, "JZTS"), from + 9);
		JsonArray data = new JsonArray();
		for (int i = Math.max(from, 0); i <= to && i < list.size(); i++) {
			data.add(pick(list.get(i), fields));
		}
		return data;
	}

	private List<JsonObject> newest(String table, String field) {
		return sorted(db.getAsJsonArray(table), field);
	}

	/** Newest first by the time field; of equal times the one added later first. */
	private static List<JsonObject> sorted(JsonArray arr, final String field) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr) {
			list.add(0, e.getAsJsonObject());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return s(b, field).compareTo(s(a, field));
			}
		});
		return list;
	}

	/** Newest FBSJ of a table (of one GGLX when given), "" when it is empty. */
	private String latest(String table, String gglx) {
		String max = "";
		for (JsonElement e : db.getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			if ((gglx == null || s(o, "GGLX").equals(gglx)) && s(o, "FBSJ").compareTo(max) > 0) {
				max = s(o, "FBSJ");
			}
		}
		return max;
	}

	private JsonObject find(String table, String key, String value, String error) {
		for (JsonElement e : db.getAsJsonArray(table)) {
			if (s(e.getAsJsonObject(), key).equals(value) && !value.equals("")) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail(error);
	}

	private JsonObject account(String phone) {
		try {
			return find("accounts", "USERNAME", phone, "");
		} catch (Fail e) {
			return null;
		}
	}

	/** Saves a Base64 picture under the uploads folder; its file name. */
	private String save(String base64, String prefix) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Fail("图片数据错误");
		}
		if (b.length == 0) {
			throw new Fail("图片数据错误");
		}
		String name = prefix + "_" + (++seq) + (b[0] == (byte) 0x89 && b.length > 3 && b[1] == 'P' ? ".png" : ".jpg");
		try {
			OutputStream out = new FileOutputStream(new File(uploads, name));
			try {
				out.write(b);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new Fail("图片保存失败");
		}
		return name;
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		copy(from, o, fields);
		return o;
	}

	private static void copy(JsonObject from, JsonObject to, String... fields) {
		for (String f : fields) {
			to.addProperty(f, s(from, f));
		}
	}

	static String s(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	/** A value the client URL-encoded itself before the form encoding. */
	private static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String now(long shift) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + shift));
	}
}
