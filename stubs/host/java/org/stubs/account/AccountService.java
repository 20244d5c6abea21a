/*
 * Stand-in for the operator's account web service (account.service.example): a SOAP 1.1 server on
 * this machine (HTTPS on port 443 of the loopback address that stubs/hosts gives that name)
 * answering the methods the app's wsclient tasks call, from the users it keeps in memory while it
 * runs.
 */
package org.stubs.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The account service. start() serves it once per JVM with the PKCS12 key store named by the
 * system properties account.service.keystore and account.service.password; reset() forgets every
 * user. Robolectric's sandboxes load their own copies of this class, so a copy that the
 * application class loader also holds hands both calls to that one.
 */
public class AccountService {

	/** The key the tasks encrypt passwords with for register and changePassword. */
	private static final String PWD_KEY = "PLACEHOLDER_KEY";
	/** The key the login task encrypts the password with. */
	private static final String LOGIN_KEY = "CHANGE_ME_KEY_16";

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static HttpsServer server;
	/** Each user is its registration values by element name, password decrypted, plus parrotId. */
	private static final List<Map<String, String>> users = new ArrayList<Map<String, String>>();

	/** The application class loader's service when this copy is a sandbox's, else null. */
	private final Object owner;

	private AccountService( Object owner ) {
		this.owner = owner;
	}

	public static synchronized AccountService start() {
		try {
			Class<?> main = Class.forName(AccountService.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (main != AccountService.class)
				return new AccountService(main.getMethod("start").invoke(null));
		} catch (ClassNotFoundException e) {
			// this copy is the only one
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (server == null) {
			try {
				server = serve();
			} catch (Exception e) {
				throw new IllegalStateException("account service: " + e, e);
			}
		}
		return new AccountService(null);
	}

	/** Forgets all users. */
	public void reset() {
		if (owner != null) {
			try {
				owner.getClass().getMethod("reset").invoke(owner);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		synchronized (users) {
			users.clear();
		}
	}

	private static HttpsServer serve() throws Exception {
		char[] password = System.getProperty("account.service.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("account.service.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		// The first TLS provider now (Robolectric puts its own first) serves; an engine made at once
		// sets the provider's defaults up before another provider may come first.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		tls.createSSLEngine();

		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("account.service.example"), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/ws/registrationService", new Endpoint("http://registration.service.hatch.globe.com/",
				"register", "update", "getCountries"));
		https.createContext("/ws/passwordService", new Endpoint("http://password.service.hatch.globe.com/",
				"resetPassword2", "changePassword", "getSecretQuestion", "getSecretQuestion2"));
		https.createContext("/ws/loginService", new Endpoint("http://login.service.hatch.globe.com/", "login"));
		https.start();
		return https;
	}

	/**
	 * One service path: reads the request envelope, answers METHODResponse in the service's
	 * namespace, or a soap:Fault (HTTP 500) for an unreadable request or unknown method.
	 */
	private static class Endpoint implements HttpHandler {

		private final String namespace;
		private final List<String> methods;

		Endpoint( String namespace, String... methods ) {
			this.namespace = namespace;
			this.methods = Arrays.asList(methods);
		}

		@Override
		public void handle( HttpExchange exchange ) throws IOException {
			int status = 200;
			String body;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				Element request = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
				String method = request == null ? null : request.getLocalName();
				if (!methods.contains(method) || !namespace.equals(request.getNamespaceURI()))
					throw new IllegalArgumentException("Cannot find dispatch method for " + method);
				synchronized (users) {
					body = "<ns2:" + method + "Response xmlns:ns2=\"" + namespace + "\">" + answer(method, values(request))
							+ "</ns2:" + method + "Response>";
				}
			} catch (Exception e) {
				status = 500;
				body = "<S:Fault><faultcode>S:Client</faultcode>" + value("faultstring", String.valueOf(e.getMessage()))
						+ "</S:Fault>";
			}
			byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>" + body
					+ "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		}
	}

	private static Element firstElement( Node node ) {
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element)
				return (Element) child;
		}
		return null;
	}

	/** Text of every text-only element under the request (nested parameter objects included), by name. */
	private static Map<String, String> values( Element request ) {
		Map<String, String> values = new HashMap<String, String>();
		NodeList elements = request.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (firstElement(element) == null)
				values.put(element.getLocalName(), element.getTextContent());
		}
		return values;
	}

	/** The content of the method's response element. */
	private static String answer( String method, Map<String, String> in ) {
		String email = in.getOrDefault("email", "");
		switch (method) {
			case "login": {
				Map<String, String> user = find(in.getOrDefault("username", ""));
				if (user == null || !user.get("password").equals(decrypt(LOGIN_KEY, in.get("password"))))
					return "<UnameResponse>" + response("404", "Invalid username or password") + "</UnameResponse>";
				return "<UnameResponse>" + response("200", "Success") + value("parrotId", user.get("parrotId"))
						+ "</UnameResponse>";
			}
			case "register": {
				String username = in.getOrDefault("username", "");
				String password = decrypt(PWD_KEY, in.get("password"));
				String code = email.isEmpty() ? "401" : !email.contains("@") ? "402" : username.isEmpty() ? "990"
						: in.getOrDefault("password", "").isEmpty() ? "407" : password == null ? "409" : find(username) != null ? "501"
						: findByEmail(email) != null ? "402" : "200";
				if (!code.equals("200"))
					return "<HatchUserResponse>" + response(code, "Registration refused") + "</HatchUserResponse>";
				Map<String, String> user = new HashMap<String, String>(in);
				user.remove("confirmPassword");
				user.put("password", password);
				user.put("parrotId", String.format(Locale.US, "63817%07d", users.size() + 1));
				users.add(user);
				return "<HatchUserResponse>" + response(code, "Accepted for processing") + "<user>"
						+ value("username", username) + value("email", email) + value("parrotId", user.get("parrotId"))
						+ "</user></HatchUserResponse>";
			}
			case "resetPassword2": {
				String username = in.getOrDefault("username", "");
				Map<String, String> user = find(username);
				String code = email.isEmpty() ? "400" : !email.contains("@") ? "407" : username.isEmpty() ? "402"
						: user == null || !user.get("email").equalsIgnoreCase(email) ? "404" : "200";
				return "<RegAppResponse>" + value("code", code) + "</RegAppResponse>";
			}
			case "changePassword": {
				String username = in.getOrDefault("username", "");
				Map<String, String> user = find(username);
				String newPassword = decrypt(PWD_KEY, in.get("newPassword"));
				String code = username.isEmpty() ? "402" : newPassword == null || newPassword.isEmpty() ? "403"
						: user == null ? "405" : !user.get("password").equals(decrypt(PWD_KEY, in.get("oldPassword"))) ? "404"
						: "200";
				if (code.equals("200"))
					user.put("password", newPassword);
				return "<RegAppResponse>" + value("code", code) + "</RegAppResponse>";
			}
			case "update": {
				String newUsername = in.getOrDefault("newUsername", "");
				Map<String, String> user = find(in.getOrDefault("oldUsername", ""));
				Map<String, String> taken = find(newUsername);
				String code = user == null || !user.get("email").equalsIgnoreCase(email) ? "404" : newUsername.isEmpty() ? "990"
						: taken != null && taken != user ? "501" : "200";
				String description = code.equals("404") ? "Username and email do not match."
						: code.equals("990") ? "New username is not specified." : code.equals("501") ? "Username is not unique."
						: "Username was changed successfully.";
				if (code.equals("200"))
					user.put("username", newUsername);
				return "<UpdateUsernameResponse>" + value("responseCode", code) + value("description", description)
						+ "</UpdateUsernameResponse>";
			}
			case "getSecretQuestion":
			case "getSecretQuestion2": {
				Map<String, String> user = find(in.getOrDefault(method.equals("getSecretQuestion") ? "parrotId" : "username", ""));
				if (user == null || !user.get("email").equalsIgnoreCase(email))
					return value("description", "Email or parrot id is not found");
				return value("Question", user.getOrDefault("secretQuestion", "")) + value("description", "Success");
			}
			default: {
				StringBuilder countries = new StringBuilder();
				for (String country : Locale.getISOCountries())
					countries.append("<country>").append(value("code", country))
							.append(value("name", new Locale("", country).getDisplayCountry(Locale.US))).append("</country>");
				return countries.toString();
			}
		}
	}

	/** The user with this username (any case) or Yo number (any of its forms), or null. */
	private static Map<String, String> find( String id ) {
		for (Map<String, String> user : users) {
			if (user.get("username").equalsIgnoreCase(id) || number(user.get("parrotId")).equals(number(id)))
				return user;
		}
		return null;
	}

	private static Map<String, String> findByEmail( String email ) {
		for (Map<String, String> user : users) {
			if (user.get("email").equalsIgnoreCase(email))
				return user;
		}
		return null;
	}

	/** A Yo number (0817, 817, 63817 or +63817 and seven digits) as 817 and the digits; other text as is. */
	private static String number( String id ) {
		return id.replaceFirst("^\\+?(63|0)?(817\\d{7})$", "$2");
	}

	/** The password the app encrypted with key, or null when it is missing or does not decrypt. */
	private static String decrypt( String key, String encrypted ) {
		if (encrypted == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String response( String code, String description ) {
		return "<response>" + value("code", code) + value("description", description) + "</response>";
	}

	private static String value( String name, String text ) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}
}
