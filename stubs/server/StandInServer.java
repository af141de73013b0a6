// Stand-in for the app's servers, which can't be had: the house server (/newHouse), the push server (/nhpush) and the agents'
// platform (/house/agent, /agenthouse/agent, /jinbaohouse/agent). HTTPS on 127.0.0.1 (port 443 unless given), any host name.
// Usage: java -cp target/classes-server:target/server-lib/gson.jar StandInServer <tls dir with server.p12> [bind address, default 127.0.0.1]
// Data in memory, loaded at start from stubs/server/seed.json; each answer is computed from it and the request (form fields).
// Seed logins (role 业务经理): 13800000001/123456 (张经理, 深圳), 13800000002/123456 (李经理, 东莞).
// Others, all password 123456: 业务员 13900000001-2 (深圳), 13900000003 (东莞), 13900000004 (惠州); 业务总经理 13700000001-3.
// /newHouse: version2.json, DefaultHouse.json, managerhome.apk, images/*.png, upload/*; servlet/: LoginServlet, UpdatePassWordByPhone,
//  FindAgencyServlet, FindDefaultCity, FindAllCityServlet, ByCityServlet, ByHouseNameServlet, FindPageDataToPhone2 (GET),
//  AddBussinesServlet, FindProductByState, FindCaseByphoneServlet, FindOrdersByHouse, FindOrderManServlet, FindCountByPhone,
//  FindVisitTimeServlet, CheckHouseIsReport, AddOrder2Servlet, UpdateOrderById, DeleteOrderServlet, FindOrderAndContract2,
//  AddContract2Servlet, UploadingImgServlet, FindContractImgServlet, FindContractByOrderId, UpdateContract, ByCityAndRoleServlet.
// /nhpush/servlet: AddServlet, FindPushInfoByPhone, AddUser, FindTilteByUserId, FindContentByUserId, DeleteServlet.
// Agents: findAgentByid.action, machinecontract.action, FindContractmachine.action. Admin: POST /admin/version version=N, /admin/reset,
//  /admin/fail name=<endpoint> [text=T]: from then until a reset the endpoint answers T, or fails (500) without text.
import com.asa.pushpush.utils.PushFields;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static JsonObject db;
	static final Map<String, byte[]> files = new HashMap<>(); // paths under /newHouse
	static Map<String, String> f; // the request's fields (requests are handled one at a time)

	public static void main(String[] args) throws Exception {
		db = seed();
		for (JsonObject h : where("houses")) {
			files.put(s(h, "imgurl"), png(s(h, "imgurl")));
		}
		for (JsonObject i : where("images")) {
			files.put(s(i, "url"), png(s(i, "url")));
		}
		files.put(s(db.getAsJsonObject("version"), "url"), "placeholder for the update's download\n".getBytes(UTF_8));
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(args[0], "server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(
				new InetSocketAddress(args.length > 1 ? args[1] : "127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", StandInServer::handle);
		server.start();
		System.out.println("StandInServer listening on " + server.getAddress());
	}

	static JsonObject seed() throws Exception {
		return JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
	}

	/** A tiny solid-colour PNG, its colour taken from the name. */
	static byte[] png(String name) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(),
				Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.9f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void handle(HttpExchange ex) {
		byte[] body;
		String type = "text/plain; charset=UTF-8";
		int code = 200;
		try {
			f = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) { // FindPageDataToPhone2 is a GET
				f.putAll(form(query));
			}
			String path = ex.getRequestURI().getPath();
			String file = path.replaceFirst("^/newHouse", "");
			if (files.containsKey(file)) {
				body = files.get(file);
				type = file.endsWith(".png") ? "image/png" : file.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				String text = answer(name);
				if (text == null) {
					code = 404;
					text = "no such path: " + path;
				} else if (name.equals("FindPageDataToPhone2")) {
					type = "text/html; charset=UTF-8";
				}
				body = text.getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		try (OutputStream out = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			out.write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		return m;
	}

	/** The answer's text for endpoint name (the path's last part), or null when there is none. */
	static String answer(String name) throws Exception {
		JsonObject failing = db.getAsJsonObject("failing"); // set by admin/fail
		if (failing != null && failing.has(name)) {
			if (failing.get(name).isJsonNull()) {
				throw new IllegalStateException(name + " fails (admin/fail)");
			}
			return failing.get(name).getAsString();
		}
		switch (name) {
		// house server
		case "LoginServlet": {
			JsonObject u = one("users", "phone", p("phone"), "password", p("password"), "role", p("role"));
			return u == null ? "null" : u.toString();
		}
		case "UpdatePassWordByPhone": {
			JsonObject u = one("users", "phone", p("phone"), "password", p("password"), "role", p("role"));
			if (u == null) {
				return "false";
			}
			u.addProperty("password", p("newpassword"));
			return "密码修改成功";
		}
		case "version2.json":
			return db.get("version").toString();
		case "reset": // admin: the store as seeded
			db = seed();
			return "reset";
		case "fail": // admin
			if (!db.has("failing")) {
				db.add("failing", new JsonObject());
			}
			db.getAsJsonObject("failing").add(p("name"), f.containsKey("text") ? new JsonPrimitive(p("text")) : JsonNull.INSTANCE);
			return "fail " + p("name");
		case "version": // admin
			db.getAsJsonObject("version").addProperty("version", p("version"));
			return "version " + p("version");
		case "DefaultHouse.json":
			return one("agencies", "ac_id", s(db, "defaultAgency")).toString();
		case "FindAgencyServlet":
			return wrap("acList", where("agencies").stream());
		case "FindDefaultCity":
			return one("cities", "city_id", s(db, "defaultCity")).toString();
		case "FindAllCityServlet":
			return wrap("cityList", where("cities").stream());
		case "ByCityServlet": {
			JsonObject city = one("cities", "city_id", p("city"));
			JsonObject data = new JsonObject();
			data.addProperty("title", city == null ? "" : s(city, "c_city"));
			data.addProperty("more", "");
			data.add("products", array(where("houses", "city", s(city, "c_city"), "ac_id", p("acid")).stream()));
			JsonObject house = new JsonObject();
			house.addProperty("retcode", 200);
			house.add("data", data);
			return house.toString();
		}
		case "ByHouseNameServlet":
			return wrap("AllHouseList", where("houses", "city", p("city"), "ac_id", p("acid")).stream()
					.filter(h -> s(h, "name").contains(p("query"))).map(StandInServer::withAgency));
		case "FindPageDataToPhone2": {
			JsonObject h = one("houses", "name", p("housename"), "city", p("city"));
			if (h == null) {
				return "<html><body><p>没有找到楼盘 " + p("housename") + "</p></body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"><title>" + s(h, "name") + "</title></head><body><h1>" + s(h, "name")
					+ "</h1><img src=\"/newHouse" + s(h, "imgurl") + "\" width=\"100%\"><p>" + s(h, "city") + " " + s(h, "area")
					+ " · " + s(h, "category") + " · " + s(h, "state") + "</p><p>均价：" + s(h, "price") + "元/㎡</p><p>佣金："
					+ s(h, "commision") + "　现金奖：" + s(h, "customer") + "</p><p>电话：" + s(h, "pnum") + "</p></body></html>";
		}
		case "AddBussinesServlet": {
			JsonObject a = add("applications", "bb_id", "pro_url", "pro_name", "pro_imageurl", "pro_id", "pro_city", "man_name",
					"man_phone");
			a.addProperty("ac_id", p("acid"));
			a.addProperty("ac_short", s(one("agencies", "ac_id", p("acid")), "ac_short"));
			a.addProperty("state", "0");
			return "申请已提交";
		}
		case "FindProductByState":
			return wrap("bbList", where("applications", "man_phone", p("phone"), "state", p("state")).stream());
		case "FindCaseByphoneServlet":
			return wrap("AllHouseList", where("applications", "man_phone", p("phone"), "state", "1").stream()
					.map(a -> one("houses", "id", s(a, "pro_id"))).filter(Objects::nonNull).distinct()
					.map(StandInServer::withAgency));
		case "FindOrdersByHouse":
			return String.valueOf(orders(p("house"), p("city"), p("state")).count());
		case "FindOrderManServlet":
			return wrap("orderManList", orders(p("house"), p("city"), p("state")));
		case "FindCountByPhone":
			return String.valueOf(where("orders", "clientpho", p("phonenumber")).size());
		case "FindVisitTimeServlet":
			return s(one("orders", "order_Id", p("order_id")), "visitTime");
		case "CheckHouseIsReport":
			return String.valueOf(one("houses", "id", p("houseid"), "ac_id", p("acid"), "state", "在售") != null);
		case "AddOrder2Servlet": {
			if (one("orders", "house", p("house"), "city", p("city"), "clientpho", p("clientpho")) != null) {
				return "该客户已报备过此楼盘，请勿重复报备";
			}
			JsonObject o = add("orders", "order_Id", "city", "user_id", "house", "clientpho", "clientname", "visitTime",
					"ordertime", "acid", "record");
			o.addProperty("paystate", "00");
			o.addProperty("protect", 30); // days a report stays protected
			o.addProperty("residue", 30);
			return "报备成功";
		}
		case "UpdateOrderById": {
			JsonObject o = one("orders", "order_Id", p("id"));
			for (String k : List.of("paystate", "ordertime", "record")) {
				o.addProperty(k, p(k));
			}
			o.addProperty("protect", Integer.parseInt(p("protect")));
			o.addProperty("residue", Integer.parseInt(p("protect")));
			return "修改成功";
		}
		case "DeleteOrderServlet":
			db.getAsJsonArray("orders").remove(one("orders", "order_Id", p("id")));
			return "删除成功";
		case "FindOrderAndContract2":
			return wrap("oacList", where("orders", "house", p("houseName"), "city", p("houseCity"), "acid", p("acid")).stream()
					.filter(o -> List.of("2", "22", "222").contains(s(o, "paystate"))).map(o -> {
						JsonObject oc = o.deepCopy();
						JsonObject c = one("contracts", "order_id", s(o, "order_Id"));
						if (c != null) {
							c.entrySet().forEach(e -> oc.add(e.getKey(), e.getValue()));
						}
						return oc;
					}));
		case "AddContract2Servlet": {
			db.getAsJsonArray("contracts").remove(one("contracts", "order_id", p("order_id")));
			JsonObject c = add("contracts", "con_id", "json", "clientfrom", "receipt", "manager", "AREA", "address", "TYPE",
					"paytype", "suretime", "paytime", "zhuchangname", "zhuchangnumber", "yewuyuannumber");
			c.addProperty("order_id", Integer.parseInt(p("order_id")));
			for (String k : List.of("totalprice", "serverprice", "moneytomanager", "cash_prize1", "commission2", "cash_prize2",
					"commission")) { // numeric columns: empty is 0
				c.addProperty(k, p(k).isEmpty() ? BigDecimal.ZERO : new BigDecimal(p(k)));
			}
			JsonObject o = one("orders", "order_Id", p("order_id"));
			o.addProperty("paystate", p("paystate"));
			o.addProperty("record", p("record"));
			return "录入成功";
		}
		case "UploadingImgServlet": {
			JsonObject i = add("images", "img_id", "receipt");
			String url = "/upload/" + s(i, "img_id") + ".jpg";
			i.addProperty("url", url);
			files.put(url, Base64.getMimeDecoder().decode(p("photo")));
			return "上传成功";
		}
		case "FindContractImgServlet":
			return wrap("cilist", where("images", "receipt", p("receipt")).stream());
		case "FindContractByOrderId": {
			JsonObject c = one("contracts", "order_id", p("order_id"));
			if (c == null) {
				return "null";
			}
			JsonObject o = one("orders", "order_Id", p("order_id"));
			c = c.deepCopy();
			c.addProperty("house", s(o, "house"));
			c.addProperty("user_id", s(o, "user_id"));
			return c.toString();
		}
		case "UpdateContract": {
			JsonObject o = one("orders", "order_Id", p("order_id"));
			o.addProperty("paystate", p("paystate"));
			o.addProperty("record", s(o, "record") + "," + p("record"));
			return "申请已提交";
		}
		case "ByCityAndRoleServlet":
			return wrap("userList", where("users", "city", p("city"), "role", p("role")).stream().map(u -> {
				JsonObject copy = u.deepCopy();
				copy.remove("password");
				return copy;
			}));
		// agents' platform: fill in the salesman (and the chosen 业务总经理) of what the house server answered
		case "findAgentByid.action":
		case "machinecontract.action": {
			JsonObject in = JsonParser.parseString(p("json")).getAsJsonObject();
			for (JsonElement e : in.getAsJsonArray(name.startsWith("find") ? "orderManList" : "oacList")) {
				JsonObject o = e.getAsJsonObject();
				JsonObject u = one("users", "id", s(o, "user_id"));
				for (String k : List.of("username", "phone", "usernumber", "company", "store")) {
					o.add(k, u.get(k));
				}
			}
			return in.toString();
		}
		case "FindContractmachine.action": {
			JsonObject c = JsonParser.parseString(p("json")).getAsJsonObject();
			JsonObject u = one("users", "id", s(c, "user_id"));
			JsonObject m = one("users", "phone", s(c, "manager"));
			c.add("username", u.get("username"));
			c.add("company", u.get("company"));
			c.add("distributionCompany", u.get("company"));
			c.add("yewuyuannumber", u.get("phone"));
			c.addProperty("managername", s(m, "username"));
			c.addProperty("managerCompany", s(m, "company"));
			return c.toString();
		}
		// push server
		case "AddServlet": {
			JsonObject m = new JsonObject();
			m.addProperty("pi_id", next("pushes", "pi_id"));
			m.addProperty("up_Phone", p(PushFields.TO_USER_ID));
			m.addProperty("from", p(PushFields.FROM_USER_ID));
			m.addProperty("pi_content", p(PushFields.CONTENT));
			m.addProperty("pi_pushtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.addProperty("delivered", false);
			db.getAsJsonArray("pushes").add(m);
			return "true";
		}
		case "FindPushInfoByPhone":
			return wrap("pushInfos", where("pushes", "up_Phone", p("phone")).stream());
		case "AddUser":
			return "true";
		case "FindTilteByUserId":
			return String.valueOf(where("pushes", "up_Phone", p(PushFields.USER_ID), "delivered", "false").size());
		case "FindContentByUserId":
			return array(where("pushes", "up_Phone", p(PushFields.USER_ID), "delivered", "false").stream().map(m -> {
				JsonObject c = new JsonObject();
				c.add(PushFields.C_ID, m.get("pi_id"));
				c.add(PushFields.C_CONTENT, m.get("pi_content"));
				c.add(PushFields.C_TIME, m.get("pi_pushtime"));
				return c;
			})).toString();
		case "DeleteServlet":
			for (String id : p(PushFields.IDS).split(PushFields.IDS_SEPARATOR)) {
				JsonObject m = one("pushes", "pi_id", id, "up_Phone", p(PushFields.USER_ID));
				if (m != null) {
					m.addProperty("delivered", true);
				}
			}
			return "true";
		default:
			return null;
		}
	}

	static String p(String name) {
		return f.getOrDefault(name, "");
	}

	static String s(JsonObject o, String key) {
		JsonElement v = o == null ? null : o.get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** The rows of a table whose fields equal the given values (key, value, key, value...). */
	static List<JsonObject> where(String table, String... keysAndValues) {
		return StreamSupport.stream(db.getAsJsonArray(table).spliterator(), false).map(JsonElement::getAsJsonObject)
				.filter(o -> {
					for (int i = 0; i < keysAndValues.length; i += 2) {
						if (!s(o, keysAndValues[i]).equals(keysAndValues[i + 1])) {
							return false;
						}
					}
					return true;
				}).toList();
	}

	static JsonObject one(String table, String... keysAndValues) {
		List<JsonObject> rows = where(table, keysAndValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int next(String table, String idKey) {
		return where(table).stream().mapToInt(o -> o.get(idKey).getAsInt()).max().orElse(0) + 1;
	}

	/** Adds a row with the next id and the named request fields. */
	static JsonObject add(String table, String idKey, String... fields) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, next(table, idKey));
		for (String k : fields) {
			o.addProperty(k, p(k));
		}
		db.getAsJsonArray(table).add(o);
		return o;
	}

	/** A house's orders in the states a list asks for: "0" open (00, 0), "1" seen (1, 3), "" all. */
	static Stream<JsonObject> orders(String house, String city, String state) {
		List<String> states = state.equals("0") ? List.of("00", "0") : List.of("1", "3");
		return where("orders", "house", house, "city", city).stream()
				.filter(o -> state.isEmpty() || states.contains(s(o, "paystate")));
	}

	static JsonObject withAgency(JsonObject house) {
		JsonObject h = one("agencies", "ac_id", s(house, "ac_id")).deepCopy();
		house.entrySet().forEach(e -> h.add(e.getKey(), e.getValue()));
		return h;
	}

	static JsonArray array(Stream<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	static String wrap(String key, Stream<JsonObject> rows) {
		JsonObject o = new JsonObject();
		o.add(key, array(rows));
		return o.toString();
	}
}
