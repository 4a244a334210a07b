package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * 商城服务器替身：the app's shop server can't be had here, so this is a small working stand-in
 * for it, JDK only. It keeps a small catalogue in memory and computes every reply from the
 * request's parameters. Run it alone with {@code java stubs/server/ShopServer.java [port]}
 * (default 8765), or from tests with {@code ShopServer.start(port)} (once per JVM, daemon
 * threads). Binds 127.0.0.1 only; prints one line per request.
 *
 * API calls are POST, form-encoded UTF-8 (query-string params are accepted too); replies are
 * JSON (application/json; charset=utf-8) and all values are strings. Below, base is
 * http://127.0.0.1:<port>/ and G is a goods object
 * {"id","name","icon","type","price","original_price","discount"} (type "1", discount "10" = none,
 * icon base+"img/goods<id>.png"). Paging is 1-based; past the end gives an empty array.
 *
 * api/goodsList (home=1 keeps home goods; coordinates ignored) → {"goods_list":[G...]}
 * api/hotGoodsList (pagenum, number; all goods by sales desc) → {"remai":[G...]}
 * api/homeRemen (now_page, page_num; Products_IsRec=1 keeps recommended; by sales desc) → {"remai_list":[G...]}
 * api/advertisement → {"advertisement":[{"id","type","path","adress"}]}
 * api/platformAd → {"platformad":[{"path","jumpurl","showonce","hour"}]}
 * api/classification (city ignored) → {"getGoodsMultilevelClassification":[{"id","name","icon","count","subclass":[same shape]}]}
 *   entry 0 is {"id":"0","name":"全部",...}; count = goods in the category and its subclasses.
 * api/version (name = app name, apk_type)
 *   → {"version":{"version":"1.1","url":base+"download/ss.apk","content":"..."}} ; unknown app name → {}
 * api/addressList (uid, def=1 keeps the default only) → {"address":[{"id","contact","tel","province","area","address"}]}
 * api/express (pid, province; a trailing 省/市 is ignored) → {"express":[{"express","price"}]} (no carrier → [])
 * api/submitOrder (uid, orderInfo=[{"e_uid","gid","number"}], Price=postage (default 0), Express, claim,
 *   address, tel, fromCart, remark) → {"state":"1","name":"<first goods name>","order_num":"SS<nnnn>","total_price":"0.00"}
 *   (total = Σ price×number + Price; stock decreases) ; {"state":"3"} stock short ;
 *   {"state":"2"} uid/orderInfo missing or malformed, bad number or Price, unknown goods.
 * api/confirmReceipt (uid, orderId) → {"code":"0"} that uid's order exists and is confirmed now ; {"code":"1"} otherwise
 * api/headPhoto?uid=..&platform_id=.. (multipart/form-data, one file part)
 *   → {"code":"0","pic":base+"pic/<name>.jpg"} ; no uid or no file part → {"code":"3"}
 * GET /img/<anything> → one small plain PNG ; GET /pic/<name> → the stored upload (404 unknown) ;
 * GET /download/ss.apk → the package bytes ; GET /ad/<anything> → a small HTML page.
 */
public class ShopServer {

	private static ShopServer instance;

	/** Goods: id, name, category, price and original price in cents, discount, sales, stock, flags (H home, R recommended). */
	static class Goods {
		final String id, name, cat, discount;
		final long price, original;
		final int sales;
		final boolean home, rec;
		int stock;

		Goods(String row) {
			String[] f = row.split(",");
			id = f[0]; name = f[1]; cat = f[2]; price = Long.parseLong(f[3]); original = Long.parseLong(f[4]); discount = f[5];
			sales = Integer.parseInt(f[6]); stock = Integer.parseInt(f[7]); home = f[8].contains("H"); rec = f[8].contains("R");
		}
	}

	/** Categories: {id, name, parent id ("" = top level)}. */
	static final String[][] CLASSES = {
		{"1", "食品生鲜", ""}, {"11", "休闲零食", "1"}, {"12", "酒水饮料", "1"},
		{"2", "服装鞋帽", ""}, {"21", "男装", "2"}, {"22", "女装", "2"},
		{"3", "家用电器", ""}, {"4", "手机数码", ""}, {"5", "美妆个护", ""}, {"6", "母婴用品", ""},
		{"7", "家居日用", ""}, {"8", "运动户外", ""}, {"9", "图书文具", ""}};

	final String base;
	HttpServer http; // null when the port was taken
	final List<Goods> goods = new ArrayList<>();
	final Map<String, Map<String, Boolean>> orders = new HashMap<>(); // uid → order number → confirmed
	final Map<String, byte[]> pics = new HashMap<>();
	int orderSeq = 1, picSeq = 0;
	byte[] png, apk;

	ShopServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		for (String row : new String[] {"1,坚果礼盒,11,5950,7000,8.5,320,50,HR", "2,鲜榨橙汁,12,650,650,10,860,200,H",
				"3,纯棉T恤,21,4900,4900,10,150,80,HR", "4,碎花连衣裙,22,12800,16000,8,95,30,H", "5,智能电饭煲,3,20000,25000,8,60,15,HR",
				"6,蓝牙耳机,4,9000,10000,9,540,100,HR", "7,洗面奶,5,3500,3500,10,410,60,H", "8,婴儿湿巾,6,1290,1290,10,720,300,H",
				"9,收纳箱,7,2500,2500,10,130,40,H", "10,瑜伽垫,8,4500,6000,7.5,70,25,HR", "11,笔记本,9,800,800,10,990,500,H",
				"12,保温杯,7,6800,8000,8.5,280,2,R", "13,充电宝,4,7900,7900,10,610,0,-"})
			goods.add(new Goods(row));
		orders.computeIfAbsent("1", k -> new LinkedHashMap<>()).put("SS0001", false);
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 60; y++)
				img.setRGB(x, y, 0xE8541E);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		png = bo.toByteArray();
		apk = new byte[4096];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + 7);
	}

	/**
	 * Starts the server once per JVM and returns it; later calls return the same one. When the port
	 * is already taken (say by the copy a second test class loader started) it serves nothing and
	 * says so.
	 */
	public static synchronized ShopServer start(int port) throws IOException {
		if (instance != null)
			return instance;
		ShopServer s = instance = new ShopServer(port);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			System.out.println("ShopServer: port " + port + " is taken, not started");
			return s;
		}
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		s.http.createContext("/", s::handle);
		// HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
		Thread t = new Thread(s.http::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.out.println("ShopServer listening on " + s.base);
		return s;
	}

	public static void main(String[] args) throws Exception {
		if (start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).http == null)
			System.exit(1);
		Thread.currentThread().join();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = ct != null && ct.toLowerCase().startsWith("multipart/form-data");
			if (!multipart)
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			int status = 200;
			String type = "application/json; charset=utf-8";
			byte[] out;
			if (path.startsWith("/api/")) {
				out = api(path.substring(5), p, ct, multipart ? body : null).getBytes(StandardCharsets.UTF_8);
				if (out.length == 0)
					status = 404;
			} else if (path.startsWith("/img/")) {
				type = "image/png";
				out = png;
			} else if (path.startsWith("/pic/") && pics.containsKey(path.substring(5))) {
				type = "image/jpeg";
				out = pics.get(path.substring(5));
			} else if (path.equals("/download/ss.apk")) {
				type = "application/vnd.android.package-archive";
				out = apk;
			} else if (path.startsWith("/ad/")) {
				type = "text/html; charset=utf-8";
				out = "<html><body><h1>商城活动</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = new byte[0];
			}
			System.out.println(ex.getRequestMethod() + " " + path + " " + summary(p) + (multipart ? " +" + body.length + " bytes multipart" : "") + " → " + status);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Computes one API reply; "" for an unknown name. */
	private String api(String name, Map<String, String> p, String ct, byte[] multipart) {
		switch (name) {
		case "goodsList":
			return "{\"goods_list\":" + goodsArray(select(g -> g.home || !"1".equals(p.get("home")), false)) + "}";
		case "hotGoodsList":
			return "{\"remai\":" + goodsArray(page(select(g -> true, true), p.get("pagenum"), p.get("number"))) + "}";
		case "homeRemen":
			return "{\"remai_list\":" + goodsArray(page(select(g -> g.rec || !"1".equals(p.get("Products_IsRec")), true), p.get("now_page"), p.get("page_num"))) + "}";
		case "advertisement": {
			StringBuilder sb = new StringBuilder("{\"advertisement\":[");
			for (int i = 1; i <= 3; i++)
				sb.append(i > 1 ? "," : "").append(obj("id", "" + i, "type", "1", "path", base + "img/ad" + i + ".png", "adress", base + "ad/" + i + ".html"));
			return sb.append("]}").toString();
		}
		case "platformAd":
			return "{\"platformad\":[" + obj("path", base + "img/pad1.png", "jumpurl", base + "ad/p1.html", "showonce", "2", "hour", "2") + ","
					+ obj("path", base + "img/pad2.png", "jumpurl", base + "ad/p2.html", "showonce", "2", "hour", "2") + "]}";
		case "classification": {
			StringBuilder sb = new StringBuilder("{\"getGoodsMultilevelClassification\":[").append(classObj(new String[] {"0", "全部", "-"}));
			for (String[] c : CLASSES)
				if (c[2].isEmpty())
					sb.append(',').append(classObj(c));
			return sb.append("]}").toString();
		}
		case "version":
			if (!"人人商城".equals(p.get("name")))
				return "{}";
			return "{\"version\":" + obj("version", "1.1", "url", base + "download/ss.apk", "content", "1.修复已知问题\n2.优化购物体验") + "}";
		case "addressList": {
			List<String> l = new ArrayList<>();
			boolean def = "1".equals(p.get("def"));
			if ("1".equals(p.get("uid"))) {
				l.add(obj("id", "1", "contact", "张三", "tel", "13800000001", "province", "广东", "area", "广州市天河区", "address", "天河路100号"));
				if (!def)
					l.add(obj("id", "2", "contact", "李四", "tel", "13900000002", "province", "北京", "area", "北京市朝阳区", "address", "建国路88号"));
			} else if ("2".equals(p.get("uid"))) {
				l.add(obj("id", "3", "contact", "王五", "tel", "13700000003", "province", "上海", "area", "上海市浦东新区", "address", "世纪大道1号"));
			}
			return "{\"address\":[" + String.join(",", l) + "]}";
		}
		case "express": {
			String prov = p.getOrDefault("province", "").trim().replaceAll("[省市]$", "");
			String l = prov.equals("广东") ? obj("express", "顺丰快递", "price", "12.0") + "," + obj("express", "圆通快递", "price", "8.0")
					: prov.equals("北京") ? obj("express", "顺丰快递", "price", "15.0") + "," + obj("express", "中通快递", "price", "10.0") : "";
			return "{\"express\":[" + l + "]}";
		}
		case "submitOrder":
			return submit(p);
		case "confirmReceipt": {
			Map<String, Boolean> m = orders.get(p.get("uid"));
			String id = p.get("orderId");
			if (m != null && id != null && Boolean.FALSE.equals(m.get(id))) {
				m.put(id, true);
				return "{\"code\":\"0\"}";
			}
			return "{\"code\":\"1\"}";
		}
		case "headPhoto": {
			byte[] file = multipart == null ? null : firstFile(multipart, ct);
			if (isEmpty(p.get("uid")) || file == null)
				return "{\"code\":\"3\"}";
			String pic = "head" + p.get("uid").replaceAll("\\W", "") + "_" + (++picSeq);
			pics.put(pic + ".jpg", file);
			return "{\"code\":\"0\"," + obj("pic", base + "pic/" + pic + ".jpg").substring(1);
		}
		default:
			return "";
		}
	}

	private String submit(Map<String, String> p) {
		String uid = p.get("uid");
		List<Map<String, String>> items = isEmpty(uid) || isEmpty(p.get("orderInfo")) ? null : parseArray(p.get("orderInfo"));
		if (items == null || items.isEmpty())
			return "{\"state\":\"2\"}";
		Map<Goods, Integer> want = new LinkedHashMap<>();
		long total;
		try {
			total = isEmpty(p.get("Price")) ? 0 : new BigDecimal(p.get("Price").trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
			for (Map<String, String> it : items) {
				Goods g = find(it.get("gid"));
				int n = Integer.parseInt(String.valueOf(it.get("number")).trim());
				if (g == null || n <= 0)
					return "{\"state\":\"2\"}";
				want.merge(g, n, Integer::sum);
			}
		} catch (RuntimeException e) {
			return "{\"state\":\"2\"}";
		}
		for (Map.Entry<Goods, Integer> e : want.entrySet())
			if (e.getKey().stock < e.getValue())
				return "{\"state\":\"3\"}";
		for (Map.Entry<Goods, Integer> e : want.entrySet()) {
			e.getKey().stock -= e.getValue();
			total += e.getKey().price * e.getValue();
		}
		String num = String.format("SS%04d", ++orderSeq);
		orders.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(num, false);
		return "{\"state\":\"1\"," + obj("name", want.keySet().iterator().next().name, "order_num", num, "total_price", money(total)).substring(1);
	}

	private Goods find(String id) {
		for (Goods g : goods)
			if (g.id.equals(id))
				return g;
		return null;
	}

	private List<Goods> select(Predicate<Goods> keep, boolean bySales) {
		List<Goods> l = new ArrayList<>();
		for (Goods g : goods)
			if (keep.test(g))
				l.add(g);
		if (bySales)
			l.sort((a, b) -> b.sales - a.sales);
		return l;
	}

	private static List<Goods> page(List<Goods> l, String page, String size) {
		int n = Math.max(1, toInt(size, 10)), from = (Math.max(1, toInt(page, 1)) - 1) * n;
		return from < 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
	}

	private String goodsArray(List<Goods> l) {
		StringBuilder sb = new StringBuilder("[");
		for (Goods g : l)
			sb.append(sb.length() > 1 ? "," : "").append(obj("id", g.id, "name", g.name, "icon", base + "img/goods" + g.id + ".png", "type", "1",
					"price", money(g.price), "original_price", money(g.original), "discount", g.discount));
		return sb.append("]").toString();
	}

	private String classObj(String[] c) {
		int count = 0;
		for (Goods g : goods)
			if (c[0].equals("0") || g.cat.equals(c[0]) || parentOf(g.cat).equals(c[0]))
				count++;
		StringBuilder sb = new StringBuilder(obj("id", c[0], "name", c[1], "icon", base + "img/class" + c[0] + ".png", "count", "" + count));
		sb.setLength(sb.length() - 1);
		sb.append(",\"subclass\":[");
		boolean first = true;
		for (String[] s : CLASSES)
			if (s[2].equals(c[0])) {
				sb.append(first ? "" : ",").append(classObj(s));
				first = false;
			}
		return sb.append("]}").toString();
	}

	private static String parentOf(String cat) {
		for (String[] c : CLASSES)
			if (c[0].equals(cat))
				return c[2];
		return "";
	}

	/** Bytes of the first part with a filename, or null. */
	private static byte[] firstFile(byte[] body, String ct) {
		int b = ct.indexOf("boundary=");
		if (b < 0)
			return null;
		String bd = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + bd;
		for (int pos = s.indexOf(d); pos >= 0; ) {
			int he = s.indexOf("\r\n\r\n", pos), next = s.indexOf("\r\n" + d, he + 4);
			if (he < 0 || next < 0)
				return null;
			if (s.substring(pos, he).toLowerCase().contains("filename="))
				return Arrays.copyOfRange(body, he + 4, next);
			pos = next + 2;
		}
		return null;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static String summary(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String v = e.getValue();
			sb.append(sb.length() > 0 ? " " : "").append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "…" : v);
		}
		return "{" + sb + "}";
	}

	/** A flat JSON object from key, value pairs. */
	private static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i > 0 ? "," : "").append('"').append(esc(kv[i])).append("\":\"").append(esc(kv[i + 1])).append('"');
		return sb.append('}').toString();
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.toString();
	}

	private static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static final String PAIR = "\"(\\w+)\"\\s*:\\s*(?:\"([^\"\\\\]*)\"|([-\\w.]+))", OBJ = "\\{\\s*(?:" + PAIR + "(?:\\s*,\\s*" + PAIR + ")*)?\\s*}";
	static final Pattern ARRAY = Pattern.compile("\\s*\\[\\s*(?:" + OBJ + "(?:\\s*,\\s*" + OBJ + ")*)?\\s*]\\s*");

	/** Minimal parser for a JSON array of flat objects with plain string or bare values; null when malformed. */
	static List<Map<String, String>> parseArray(String s) {
		if (!ARRAY.matcher(s).matches())
			return null;
		List<Map<String, String>> out = new ArrayList<>();
		Matcher o = Pattern.compile(OBJ).matcher(s);
		while (o.find()) {
			Map<String, String> m = new HashMap<>();
			Matcher kv = Pattern.compile(PAIR).matcher(o.group());
			while (kv.find())
				m.put(kv.group(1), kv.group(2) != null ? kv.group(2) : kv.group(3));
			out.add(m);
		}
		return out;
	}
}
