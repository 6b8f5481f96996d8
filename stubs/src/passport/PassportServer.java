/*
 * Stand-in for the game's passport server (and its pay center's notify calls), which the game
 * reaches over the network. In-process, loopback only, data in memory; verification codes and
 * reset passwords are printed as the text message or mail would carry them.
 * Protocol shared with libeglssdk (src/main/c): GET /<request>?<form-encoded parameters>, the
 * first value of a key counting; the reply is lines of key=<form-encoded value>, with result = a
 * ResultCode ordinal and message = text for the player.
 */
package passport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PassportServer {

	// ResultCode ordinals
	static final int SUCCESS = 0, FAIL = 1, AUTHENTICATION_FAIL = 2, LOGIN_FAIL = 3, ACCOUNT_NONEXISTENT = 6,
			PASSWORD_ILLEGAL = 8, ACCOUNT_REPEAT = 17, MAC_MISS = 19, AUTH_CODE_WRONG = 30, MOBILE_UNBOUND = 36,
			MAIL_UNBOUND = 38, PASSWORD_WRONG = 43, PASSWORD_SAME = 44, MAIL_WRONG = 45, MOBILE_WRONG = 46,
			CHANNEL_WRONG = 48, IDENTITY_NUMBER_INVALID = 50;
	// third-party channels, in the order of the login (9..12) and bind (14..17) request types
	static final String[] CHANNELS = {"Google", "Facebook", "WeChat", "QQ"};

	static class Account {
		String uid, name, password = "", mobile = "", mail = "", device = "", registerTime, realName = "",
				idNumber = "", captcha = "";
	}

	static class Order {
		String id, uid, productId, amount, cpOrderInfo, channel, date, status = "unpaid", authCode = "";
	}

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final List<HttpServer> servers = new ArrayList<>();
	private static final Random random = new Random();
	private static Map<String, Account> accounts, tokens, guests, thirds;
	private static Map<String, String[]> codes; // purpose:address -> {code, uid of the requester}
	private static Map<String, Order> orders;
	private static int nextId;

	/** Starts the passport on 127.0.0.1:port (0 = any free port) with no data; returns the port. */
	public static synchronized int start(int port) throws IOException {
		accounts = new LinkedHashMap<>();
		tokens = new HashMap<>();
		guests = new HashMap<>();
		thirds = new HashMap<>();
		codes = new HashMap<>();
		orders = new LinkedHashMap<>();
		nextId = 100001;
		return listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
	}

	/**
	 * Also answers the pay center's notify calls where their URLs point: http on port 80, https on
	 * 443 with the key in stubs/paycenter.p12 (password "passport"), which the client JVM trusts
	 * through -Djavax.net.ssl.trustStore=stubs/paycenter.p12.
	 */
	public static synchronized void startPaycenter() throws Exception {
		listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0));
		char[] password = "passport".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/paycenter.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		listen(https);
	}

	public static synchronized void stop() {
		for (HttpServer server : servers)
			server.stop(0);
		servers.clear();
	}

	private static int listen(HttpServer server) {
		server.createContext("/", PassportServer::handle);
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : (query == null ? "" : query + "&").concat(body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.putIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath(), text;
		synchronized (PassportServer.class) {
			text = path.startsWith("/paycenter/") ? notify(path, p)
					: reply(path.substring(1), p, exchange.getRequestHeaders().getFirst("Host"));
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String reply(String request, Map<String, String> p, String host) {
		Map<String, String> out = new LinkedHashMap<>();
		int result = SUCCESS;
		String message;
		try {
			message = serve(request, p, host, out);
		} catch (Refusal refusal) {
			out.clear();
			result = refusal.code;
			message = refusal.getMessage();
		}
		StringBuilder text = new StringBuilder("result=" + result + "\n");
		out.put("message", message);
		out.forEach((k, v) -> text.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('\n'));
		return text.toString();
	}

	private static String serve(String request, Map<String, String> p, String host, Map<String, String> out) {
		String address = p.getOrDefault("address", ""), password = p.getOrDefault("password", "");
		boolean mobile = request.contains("Mobile") || request.contains("mobile") || "MOBILE".equals(p.get("channel"));
		Account account;
		switch (request) {
		case "requestPolicy":
			out.put("passportHost", host);
			out.put("versionStatus", "RELEASE");
			return "OK";
		case "loginQuick": {
			String device = p.getOrDefault("device", "");
			check(!device.isEmpty(), MAC_MISS, "The device has no id.");
			account = guests.get(device);
			if (account == null) {
				account = newAccount("guest", null);
				account.device = device;
				guests.put(device, account);
			}
			return login(account, out);
		}
		case "login":
			account = find(p.get("account"));
			check(account != null, ACCOUNT_NONEXISTENT, "This account does not exist.");
			check(!account.password.isEmpty() && account.password.equals(password), AUTHENTICATION_FAIL,
					"Wrong password.");
			return login(account, out);
		case "channelAuth": {
			String key = third(p, 9, out);
			account = thirds.get(key);
			if (account == null) {
				account = newAccount(CHANNELS[key.charAt(0) - '0'].toLowerCase(), null);
				thirds.put(key, account);
			}
			return login(account, out);
		}
		case "channelBind": {
			account = session(p);
			String key = third(p, 14, out);
			check(!thirds.containsKey(key), ACCOUNT_REPEAT, "This " + CHANNELS[key.charAt(0) - '0'] + " account is already bound.");
			for (Map.Entry<String, Account> bound : thirds.entrySet())
				check(bound.getValue() != account || bound.getKey().charAt(0) != key.charAt(0), ACCOUNT_REPEAT,
						"This account is already bound to " + CHANNELS[key.charAt(0) - '0'] + ".");
			thirds.put(key, account);
			return "Bound to " + CHANNELS[key.charAt(0) - '0'] + ".";
		}
		case "queryAccount":
			account = session(p);
			out.put("token", p.get("token"));
			out.put("uid", account.uid);
			out.put("account", account.name);
			out.put("mobile", account.mobile);
			out.put("mail", account.mail);
			out.put("registerTime", account.registerTime);
			out.put("deviceId", account.device);
			out.put("idNumber", account.idNumber);
			return "OK";
		case "sendMobileRegisterAuthCode":
		case "sendMailRegisterAuthCode":
			checkAddress(address, mobile);
			check(find(address) == null, ACCOUNT_REPEAT, address + " is already registered.");
			return send("register:" + address, address, mobile, null);
		case "registerMobile":
		case "registerMail":
			check(find(address) == null, ACCOUNT_REPEAT, address + " is already registered.");
			use("register:" + address, p.get("code"), null);
			check(!password.isEmpty(), PASSWORD_ILLEGAL, "The password is empty.");
			account = newAccount("", address);
			account.password = password;
			setAddress(account, address, mobile);
			return "Registered.";
		case "sendMobileAuthCode":
		case "sendMailAuthCode":
			account = session(p);
			checkAddress(address, mobile);
			check(find(address) == null, ACCOUNT_REPEAT, address + " is already in use.");
			return send("bind:" + address, address, mobile, account);
		case "bindMobile":
		case "bindMail":
			account = session(p);
			check(find(address) == null, ACCOUNT_REPEAT, address + " is already in use.");
			use("bind:" + address, p.get("code"), account);
			if (!p.getOrDefault("captcha", "").isEmpty())
				check(p.get("captcha").equals(account.captcha), AUTH_CODE_WRONG, "Wrong verification code.");
			setAddress(account, address, mobile);
			if (!password.isEmpty())
				account.password = password;
			return "Bound " + address + ".";
		case "mobileRebind":
		case "mailRebind": {
			account = session(p);
			check(!account.captcha.isEmpty() && account.captcha.equals(p.get("captcha")), AUTH_CODE_WRONG,
					"Verify the bound address first.");
			String[] code = null;
			for (Map.Entry<String, String[]> sent : codes.entrySet())
				if (sent.getKey().startsWith("bind:") && sent.getValue()[0].equals(p.get("code"))
						&& sent.getValue()[1].equals(account.uid) && sent.getKey().contains("@") != mobile)
					code = new String[] {sent.getKey(), sent.getKey().substring(5)};
			check(code != null, AUTH_CODE_WRONG, "Wrong verification code.");
			check(find(code[1]) == null, ACCOUNT_REPEAT, code[1] + " is already in use.");
			codes.remove(code[0]);
			account.captcha = "";
			setAddress(account, code[1], mobile);
			return "Changed to " + code[1] + ".";
		}
		case "captchaSend":
			if ("41".equals(p.get("type"))) {
				account = find(address);
				check(account != null, ACCOUNT_NONEXISTENT, "This account does not exist.");
				String to = mobile ? account.mobile : account.mail;
				check(!to.isEmpty(), mobile ? MOBILE_UNBOUND : MAIL_UNBOUND, "No " + (mobile ? "mobile" : "mail") + " is bound.");
				return send("reset:" + address, to, mobile, null);
			}
			account = session(p);
			check(!address.isEmpty() && address.equals(mobile ? account.mobile : account.mail),
					mobile ? MOBILE_UNBOUND : MAIL_UNBOUND, address + " is not bound to this account.");
			return send("verify:" + account.uid, address, mobile, account);
		case "captchaValidate":
			account = session(p);
			use("verify:" + account.uid, p.get("captcha"), account);
			account.captcha = p.get("captcha");
			return "Verified.";
		case "resetPasswordMail": {
			account = find(p.get("account"));
			check(account != null, ACCOUNT_NONEXISTENT, "This account does not exist.");
			use("reset:" + p.get("account"), p.get("code"), null);
			account.password = Integer.toString(100000000 + random.nextInt(900000000), 36);
			boolean byMobile = p.get("account").equals(account.mobile);
			print(byMobile, byMobile ? account.mobile : account.mail, "your new password is " + account.password);
			return "A new password has been sent.";
		}
		case "changePassword": {
			account = session(p);
			String newPassword = p.getOrDefault("newPassword", "");
			check(!account.password.isEmpty() && account.password.equals(p.get("oldPassword")), PASSWORD_WRONG,
					"Wrong password.");
			check(!newPassword.isEmpty(), PASSWORD_ILLEGAL, "The password is empty.");
			check(!newPassword.equals(account.password), PASSWORD_SAME, "The new password is the old one.");
			account.password = newPassword;
			return "Password changed.";
		}
		case "realNameAuthentication":
			account = session(p);
			check(!p.getOrDefault("name", "").isEmpty() && validIdNumber(p.getOrDefault("idNumber", "")),
					IDENTITY_NUMBER_INVALID, "Invalid name or identity number.");
			account.realName = p.get("name");
			account.idNumber = p.get("idNumber");
			return "Verified.";
		case "queryPay": {
			account = session(p);
			StringBuilder records = new StringBuilder();
			for (Order order : orders.values())
				if (order.uid.equals(account.uid))
					records.append(records.length() > 0 ? "\n" : "").append(String.join(",", order.id, order.date,
							order.amount, order.status));
			out.put("payRecords", records.toString());
			return "OK";
		}
		case "google":
		case "oneStore":
		case "ali":
		case "aliWeb":
		case "myCard":
		case "gash":
		case "card":
			return order(request, p, session(p), host, out);
		default:
			throw new Refusal(FAIL, "Unknown request " + request + ".");
		}
	}

	private static String order(String channel, Map<String, String> p, Account account, String host, Map<String, String> out) {
		check(!p.getOrDefault("productId", "").isEmpty() && p.getOrDefault("amount", "").matches("\\d+(\\.\\d+)?"),
				FAIL, "Invalid order.");
		Order order = new Order();
		order.id = "EG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId++;
		order.uid = account.uid;
		order.productId = p.get("productId");
		order.amount = p.get("amount");
		order.cpOrderInfo = p.getOrDefault("cpOrderInfo", "");
		order.channel = channel;
		order.date = now();
		String result = order.id;
		if (channel.startsWith("ali")) {
			result = "app_id=" + p.getOrDefault("alAppId", "") + "&out_trade_no=" + order.id + "&total_amount="
					+ order.amount + "&subject=" + URLEncoder.encode(order.productId, StandardCharsets.UTF_8);
			// web pay: the page of Alipay's cashier for the order, which the pay center stands in for
			if (channel.equals("aliWeb"))
				result = "http://" + host + "/paycenter/alipay/web?" + result;
		} else if (channel.equals("myCard")) {
			result = order.authCode = Long.toHexString(random.nextLong());
		} else if (channel.equals("gash")) {
			result = order.id + "|" + Long.toHexString(random.nextLong());
		} else if (channel.equals("card")) {
			check(p.getOrDefault("number", "").matches("\\d+") && p.getOrDefault("password", "").matches("\\d+"),
					FAIL, "Invalid card number or password.");
			order.status = "checking";
			result = "";
		}
		orders.put(order.id, order);
		out.put("payResult", result);
		return channel.equals("card") ? "Order " + order.id + " submitted, the card is being checked." : "OK";
	}

	/** Pay center: a store's purchase for an order marks it paid; the answer is "success" or "fail" (or Alipay's page). */
	private static String notify(String path, Map<String, String> p) {
		Order paid = null;
		if (path.equals("/paycenter/alipay/web")) // Alipay's cashier page: no money is taken here
			return "<html><body>Alipay: order " + p.get("out_trade_no") + ", " + p.get("total_amount") + "</body></html>";
		if (path.equals("/paycenter/google/notify")) {
			Matcher m = Pattern.compile("\"developerPayload\"\\s*:\\s*\"([^\"]*)\"").matcher(p.getOrDefault("data", ""));
			paid = m.find() ? orders.get(m.group(1)) : null;
		} else if (path.equals("/paycenter/mycard/notify")) {
			for (Order order : orders.values())
				if (!order.authCode.isEmpty() && order.authCode.equals(p.get("authCode")))
					paid = order;
		} else if (path.equals("/paycenter/tstore/notify") && !p.getOrDefault("txid", "").isEmpty()) {
			paid = orders.get(p.getOrDefault("orderId", ""));
		}
		if (paid == null)
			return "fail";
		paid.status = "paid";
		System.out.println("[passport] order " + paid.id + " paid (" + paid.productId + ", " + paid.amount + ")");
		return "success";
	}

	private static String third(Map<String, String> p, int first, Map<String, String> out) {
		int channel = -1;
		try {
			channel = Integer.parseInt(p.getOrDefault("channel", "")) - first;
		} catch (NumberFormatException e) {
		}
		check(channel >= 0 && channel < CHANNELS.length, CHANNEL_WRONG, "Unknown channel.");
		String uid = p.getOrDefault("uid", ""), token = p.getOrDefault("channelToken", "");
		check(!token.isEmpty(), AUTHENTICATION_FAIL, CHANNELS[channel] + " gave no token.");
		if (CHANNELS[channel].equals("WeChat")) {
			// WeChat hands over an authorization code; its openId is the identity kept here
			uid = token;
			out.put("ext", "{\"accessToken\":\"" + Long.toHexString(random.nextLong()) + "\",\"openId\":\"" + uid + "\"}");
		}
		check(!uid.isEmpty(), AUTHENTICATION_FAIL, CHANNELS[channel] + " gave no user id.");
		return channel + ":" + uid;
	}

	private static Account newAccount(String prefix, String name) {
		Account account = new Account();
		account.uid = Integer.toString(nextId++);
		account.name = name == null ? prefix + account.uid : name;
		account.registerTime = now();
		accounts.put(account.uid, account);
		return account;
	}

	private static String login(Account account, Map<String, String> out) {
		String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
		tokens.put(token, account);
		out.put("token", token);
		out.put("uid", account.uid);
		out.put("account", account.name);
		return "Welcome, " + account.name + ".";
	}

	private static Account session(Map<String, String> p) {
		Account account = tokens.get(p.getOrDefault("token", ""));
		check(account != null, LOGIN_FAIL, "Please log in again.");
		return account;
	}

	private static Account find(String name) {
		for (Account account : accounts.values())
			if (name != null && !name.isEmpty()
					&& (name.equals(account.name) || name.equals(account.mobile) || name.equals(account.mail)))
				return account;
		return null;
	}

	private static void checkAddress(String address, boolean mobile) {
		if (mobile)
			check(address.matches("\\+?\\d{6,15}"), MOBILE_WRONG, "Invalid mobile number.");
		else
			check(address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), MAIL_WRONG, "Invalid mail address.");
	}

	private static void setAddress(Account account, String address, boolean mobile) {
		if (mobile)
			account.mobile = address;
		else
			account.mail = address;
	}

	private static String send(String key, String address, boolean mobile, Account account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, new String[] {code, account == null ? "" : account.uid});
		print(mobile, address, "your verification code is " + code);
		return "A verification code has been sent to " + address + ".";
	}

	private static void use(String key, String code, Account account) {
		String[] sent = codes.get(key);
		check(sent != null && sent[0].equals(code) && (account == null || sent[1].equals(account.uid)),
				AUTH_CODE_WRONG, "Wrong verification code.");
		codes.remove(key);
	}

	private static void print(boolean mobile, String address, String text) {
		System.out.println("[passport] " + (mobile ? "text message to " : "mail to ") + address + ": " + text);
	}

	private static boolean validIdNumber(String number) {
		if (!number.matches("\\d{17}[\\dXx]"))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (number.charAt(i) - '0') * new int[] {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2}[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
	}

	private static void check(boolean condition, int code, String message) {
		if (!condition)
			throw new Refusal(code, message);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
