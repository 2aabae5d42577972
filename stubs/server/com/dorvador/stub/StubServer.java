/*
 * Stand-in for the app's web service, for tests and the start command: an HTTP server on a free
 * loopback port that answers, from a ServerState, in the formats the app's parsers read. The app
 * is pointed at it by setting LSPServerURL.http, https to "http" and hostApi, hostWeb, host to
 * getHost(), then calling LSPServerURL.rebuild(). Every request's path and query is kept in
 * getRequests() for a test to read.
 *
 * Paths (all GET, parameters in the query):
 *   /spectator/channel/get.do?e=&k=     the account's channels (E1), XML <channels>
 *   /webapi/channel/feed.do?channelId=  a channel's feed (E2), RSS; &code= must match a coded channel
 *   /webapi/channel/get.do?             the public channel directory (E3), XML <channels>
 *   /spectator/channel/add.do?i=&k=&e=  subscribe to a public channel (E4), text
 *   /webapi/producer/channel/devices/get.do?directorId=&[channelId=]&deviceId=  live play devices (E18), XML <devices>
 *   /spectator/channel/remove.do?e=&k=&i=&d=  unsubscribe (E5), text
 *   /spectator/password.do?e=&x=        login with the one-time password (E6), text: the auth string or an error
 *   /webapi/producer/register.do?directorEmail=&directorName=&directorId=&deviceId=&lang=&name=
 *                                       sign-up, bind the device, send a new password (E7), text
 *   /spectator/device/register.do?k=&d=    bind the device to the account for pushes (E8), text
 *   /spectator/device/unregister.do?k=&d=  unbind it (E9), text
 *   /webapi/spectator/channel/picture/comment.do?deviceId=&channelId=&showId=&pictureId=&message=&coordX=&coordY=&sender=&recipient=
 *                                       a comment or feedback (E19), text
 *   /producer/dashboard/view.do?action=create&k=&e=, /lsp/dashboard/view.do?action=share&encryptedAccountId=&encryptedChannelId=
 *                                       the web pages the app opens in the browser, HTML
 *   /spectator/device/setlastplayed?k=&channelId=&showId=&pictureId=&d=   last played picture (E10), text
 *   /pics/<kind>/<id>.png               generated images: channel, show, source, large, normal, thumb, original
 *   /webapi/producer/...                a producer's own channels (E11), channel create/update/invite/delete
 *                                       (E12), show create, remove and notify (E13-E15), picture add and
 *                                       remove (E16, E17); directorId is the account's auth string
 */
package com.dorvador.stub;

import com.fenratia.LSPServerURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class StubServer {

	private static final String XML = "text/xml; charset=UTF-8";
	private static final String TEXT = "text/plain; charset=ISO-8859-1";
	private static final String HTML = "text/html; charset=UTF-8";

	/** One handler a path: gets the decoded query parameters. */
	private interface Handler {
		void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
	}

	private final ServerState state;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	/** A server on the state of seed.txt. */
	public StubServer() {
		this(ServerState.fromSeed());
	}

	public StubServer(ServerState state) {
		this.state = state;
	}

	public ServerState getState() {
		return state;
	}

	/** Listens on 127.0.0.1, on a free port. */
	public void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		handle("/spectator/channel/get.do", this::channelList);
		handle("/webapi/channel/feed.do", this::feed);
		handle("/webapi/channel/get.do", this::publicChannels);
		handle("/spectator/channel/add.do", this::subscribe);
		handle("/spectator/channel/remove.do", this::unsubscribe);
		handle("/spectator/password.do", this::login);
		handle("/webapi/producer/register.do", this::register);
		handle("/spectator/device/register.do", this::registerDevice);
		handle("/spectator/device/unregister.do", this::unregisterDevice);
		handle("/webapi/producer/channel/admin/update.do", this::channelUpdate);
		handle("/webapi/spectator/channel/picture/comment.do", this::comment);
		handle("/producer/dashboard/view.do", this::dashboard);
		handle("/lsp/dashboard/view.do", this::dashboard);
		handle("/spectator/device/setlastplayed", this::setLastPlayed);
		handle("/pics/", this::image);
		handle("/webapi/producer/channel/devices/get.do", this::devices);
		handle("/webapi/producer/channel/get.do", this::ownChannels);
		handle("/webapi/producer/channel/album/admin/update.do", this::showCreate);
		handle("/webapi/producer/channel/album/admin/remove.do", this::showRemove);
		handle("/webapi/producer/channel/album/admin/notify.do", this::showNotify);
		handle("/webapi/producer/channel/picture/add.do", this::pictureAdd);
		handle("/webapi/producer/channel/picture/remove.do", this::pictureRemove);
		handle("/", (exchange, params) -> send(exchange, 404, TEXT, "Error: unknown path"));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:<port>", the value for LSPServerURL's host fields. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	/** Points the app at this server through LSPServerURL's own settings. */
	public void pointApp() {
		LSPServerURL.http = "http";
		LSPServerURL.https = "http";
		LSPServerURL.hostApi = getHost();
		LSPServerURL.hostWeb = getHost();
		LSPServerURL.host = getHost();
		LSPServerURL.rebuild();
	}

	/** Path and raw query ("/a/b.do?x=1") of every request so far, oldest first. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void clearRequests() {
		requests.clear();
	}

	private void handle(String path, Handler handler) {
		server.createContext(path, exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
			try {
				handler.handle(exchange, params(query));
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			} finally {
				exchange.close();
			}
		});
	}

	// ---- E1: the channels of an account

	private void channelList(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.account(params.get("e"), params.get("k"));
			if (account == null) {
				send(exchange, 403, TEXT, "Error: unknown account");
				return;
			}
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
			element(x, "refresh", String.valueOf(account.refresh));
			for (ServerState.Channel channel : state.channelsOf(account.email)) {
				channel(x, channel, state.subscriptionDate(account.email, channel.id), channel.owner.equals(account.email));
			}
			x.append("</channels>\n");
			send(exchange, 200, XML, x.toString());
		}
	}

	// ---- E2: the feed of a channel

	private void feed(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Channel channel = state.channel(params.get("channelId"));
			if (channel == null) {
				send(exchange, 404, TEXT, "Error: unknown channel");
				return;
			}
			if (channel.code != null && !channel.code.equals(params.get("code"))) {
				send(exchange, 403, TEXT, "Error: wrong code");
				return;
			}
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			x.append("<rss version=\"2.0\" xmlns:media=\"urn:dorvador:stub:media\">\n<channel>\n");
			element(x, "title", channel.title);
			element(x, "description", channel.description);
			element(x, "lastBuildDate", date(channel.lastBuild));
			for (ServerState.Show show : channel.shows) {
				for (ServerState.Picture picture : show.pictures) {
					x.append("<item>\n");
					element(x, "title", picture.title);
					element(x, "description", picture.description);
					element(x, "link", image("original", picture.id));
					element(x, "author", channel.owner);
					element(x, "pubDate", date(picture.created));
					element(x, "pictureId", picture.id);
					element(x, "showId", show.id);
					element(x, "showName", show.title);
					x.append("<showIcon url=\"").append(escape(image("show", show.id))).append("\"/>\n");
					x.append("<showSource url=\"").append(escape(image("source", show.id))).append("\">").append(escape(show.source)).append("</showSource>\n");
					element(x, "pictureDuration", String.valueOf(show.duration));
					element(x, "pictureTransition", show.transition);
					x.append("<pictureOriginal url=\"").append(escape(pictureUrl(picture, "original"))).append("\"/>\n");
					x.append("<media:content url=\"").append(escape(pictureUrl(picture, "normal"))).append("\" isDefault=\"true\"/>\n");
					x.append("<media:content url=\"").append(escape(pictureUrl(picture, "large"))).append("\"/>\n");
					x.append("<media:thumbnail url=\"").append(escape(image("thumb", picture.id))).append("\"/>\n");
					x.append("</item>\n");
				}
			}
			x.append("</channel>\n</rss>\n");
			send(exchange, 200, XML, x.toString());
		}
	}

	// ---- E18: the devices of a live play: of the channel's subscribers (channelId given), else of
	// the director's account; each id behind the one-character prefix the app strips

	private void devices(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account director = state.accountByAuth(params.get("directorId"));
			if (director == null) {
				send(exchange, 403, TEXT, "Error: unknown director");
				return;
			}
			String channelId = params.get("channelId");
			List<String> emails = channelId != null ? state.subscribers(channelId) : Collections.singletonList(director.email);
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<devices>\n");
			for (String device : state.devicesOf(emails)) {
				element(x, "device", LSPServerURL.PREFIXE + device);
			}
			x.append("</devices>\n");
			send(exchange, 200, XML, x.toString());
		}
	}

	// ---- E3: the public channel directory

	private void publicChannels(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
			for (ServerState.Channel channel : state.publicChannels()) {
				channel(x, channel, channel.created, false);
			}
			x.append("</channels>\n");
			send(exchange, 200, XML, x.toString());
		}
	}

	// ---- E4: subscription to a public channel

	private void subscribe(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.account(params.get("e"), params.get("k"));
			ServerState.Channel channel = state.channel(params.get("i"));
			if (account == null) {
				send(exchange, 200, TEXT, "error: unknown account");
			} else if (channel == null || !channel.type.equals("public")) {
				send(exchange, 200, TEXT, "error: unknown channel");
			} else if (!state.subscribe(account.email, channel.id)) {
				send(exchange, 200, TEXT, "error: already subscribed");
			} else {
				// A subscription counts as a change of the channel: its lastBuildDate in E1 moves past
				// the one the app stored from E3, so the app rewrites its row and syncs the channel.
				state.touch(channel);
				send(exchange, 200, TEXT, "OK");
			}
		}
	}

	// ---- E5: unsubscribe

	private void unsubscribe(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.account(params.get("e"), params.get("k"));
			if (account == null) {
				send(exchange, 200, TEXT, "error: unknown account");
			} else if (!state.unsubscribe(account.email, params.get("i"))) {
				send(exchange, 200, TEXT, "error: not subscribed");
			} else {
				send(exchange, 200, TEXT, "OK");
			}
		}
	}

	// ---- E6: login with the one-time password; the app reads these two error texts exactly

	private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.account(params.get("e"));
			if (account == null) {
				send(exchange, 200, TEXT, "No account found for provided email");
			} else if (account.oneTimePassword == null || !account.oneTimePassword.equals(params.get("x"))) {
				send(exchange, 200, TEXT, "Bad one time password");
			} else {
				account.oneTimePassword = null;
				send(exchange, 200, TEXT, account.authString);
			}
		}
	}

	// ---- E7: with directorId, bind the device to the account; without, sign up (directorName)
	// or send a new password, unless the device is already bound to that e-mail

	private void register(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			String email = params.get("directorEmail");
			String deviceId = params.get("deviceId");
			if (params.containsKey("directorId")) {
				ServerState.Account account = state.account(email, params.get("directorId"));
				if (account == null) {
					send(exchange, 200, TEXT, "Status: unknown account");
				} else {
					account.devices.add(deviceId);
					send(exchange, 200, TEXT, "Status: device registered");
				}
				return;
			}
			ServerState.Account account = state.account(email);
			if (email == null || email.isEmpty()) {
				send(exchange, 200, TEXT, "Status: no e-mail");
			} else if (account != null && account.devices.contains(deviceId)) {
				send(exchange, 200, TEXT, "Status: device known");
			} else if (account == null && params.get("directorName") == null) {
				send(exchange, 200, TEXT, "Status: unknown account");
			} else {
				state.sendPassword(email, params.get("directorName"), params.get("lang"));
				send(exchange, 200, TEXT, "Status: mail sent");
			}
		}
	}

	// ---- E8, E9: devices that receive the pushes of an account

	private void registerDevice(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("k"));
			if (account == null) {
				send(exchange, 200, TEXT, "error: unknown account");
			} else {
				account.devices.add(params.get("d"));
				send(exchange, 200, TEXT, "OK");
			}
		}
	}

	private void unregisterDevice(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("k"));
			if (account == null) {
				send(exchange, 200, TEXT, "error: unknown account");
			} else {
				account.devices.remove(params.get("d"));
				send(exchange, 200, TEXT, "OK");
			}
		}
	}

	// ---- E10: the last played picture of an account

	private void setLastPlayed(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("k"));
			ServerState.Channel channel = state.channel(params.get("channelId"));
			if (account == null) {
				send(exchange, 403, TEXT, "Error: unknown account");
			} else if (channel == null) {
				send(exchange, 404, TEXT, "Error: unknown channel");
			} else {
				state.setLastPlayed(account, channel.id, params.get("showId"), params.get("pictureId"), params.get("d"));
				send(exchange, 200, TEXT, "OK");
			}
		}
	}

	// ---- E19: a comment on a picture, or a feedback

	private void comment(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			state.addComment(params.get("deviceId"), params.get("channelId"), params.get("showId"), params.get("pictureId"),
					params.get("message"), params.get("coordX"), params.get("coordY"), params.get("sender"), params.get("recipient"));
			send(exchange, 200, TEXT, "OK");
		}
	}

	// ---- E11 to E17: a producer's channels, shows and pictures (directorId = auth string)

	private void ownChannels(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("directorId"));
			if (account == null) {
				send(exchange, 403, TEXT, "Error: unknown account");
				return;
			}
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
			for (ServerState.Channel channel : state.channelsOwnedBy(account.email)) {
				x.append("<channel>\n");
				element(x, "id", channel.id);
				element(x, "title", channel.title);
				element(x, "description", channel.description);
				element(x, "type", channel.type);
				element(x, "code", channel.code == null ? "" : channel.code);
				for (String viewer : channel.viewers) {
					element(x, "viewer", viewer);
				}
				for (ServerState.Show show : channel.shows) {
					x.append("<show>\n");
					element(x, "id", show.id);
					element(x, "title", show.title);
					element(x, "source", show.source);
					element(x, "sourceId", show.sourceId == null ? "" : show.sourceId);
					x.append("</show>\n");
				}
				x.append("</channel>\n");
			}
			x.append("</channels>\n");
			send(exchange, 200, XML, x.toString());
		}
	}

	/** Creates a channel (answers its id), or updates, invites viewers to or deletes channelId. */
	private void channelUpdate(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("directorId"));
			if (account == null) {
				send(exchange, 200, TEXT, "Error: unknown account");
				return;
			}
			String id = params.get("channelId");
			if (id == null) {
				String description = params.get("channelDescription");
				ServerState.Channel channel = state.addChannel(ServerState.newId(), account.email, params.get("channelType").toLowerCase(Locale.ROOT),
						params.get("channelCode"), params.get("channelTitle"), description == null ? "" : description, new Date());
				send(exchange, 200, TEXT, channel.id);
				return;
			}
			ServerState.Channel channel = state.channel(id);
			if (channel == null || !channel.owner.equals(account.email)) {
				send(exchange, 200, TEXT, "Error: unknown channel");
				return;
			}
			if ("true".equals(params.get("deleteChannel"))) {
				state.removeChannel(id);
				send(exchange, 200, TEXT, "OK");
				return;
			}
			if (params.get("channelTitle") != null) {
				channel.title = params.get("channelTitle");
			}
			if (params.get("channelType") != null) {
				channel.type = params.get("channelType").toLowerCase(Locale.ROOT);
			}
			if (params.get("channelDescription") != null) {
				channel.description = params.get("channelDescription");
			}
			if (params.get("channelCode") != null) {
				channel.code = params.get("channelCode");
			}
			if (params.get("viewerEmail") != null) {
				for (String viewer : params.get("viewerEmail").split(",")) {
					viewer = viewer.trim();
					if (!viewer.isEmpty() && !channel.viewers.contains(viewer)) {
						channel.viewers.add(viewer);
						state.subscribe(viewer, channel.id);
					}
				}
			}
			state.touch(channel);
			send(exchange, 200, TEXT, "OK");
		}
	}

	// ---- web pages opened in the browser: creation (k, e) and publication (encryptedAccountId, encryptedChannelId)

	private void dashboard(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			String auth = params.containsKey("k") ? params.get("k") : params.get("encryptedAccountId");
			ServerState.Account account = state.accountByAuth(auth);
			ServerState.Channel channel = state.channel(params.get("encryptedChannelId"));
			if (account == null || (params.containsKey("e") && !account.email.equals(params.get("e")))) {
				send(exchange, 403, HTML, "<html><body>Unknown account</body></html>");
			} else if (channel != null && channel.owner.equals(account.email)) {
				send(exchange, 200, HTML, "<html><body><h1>" + escape(channel.title) + "</h1>" + escape(params.get("action")) + " - "
						+ escape(account.email) + "</body></html>");
			} else {
				send(exchange, 200, HTML, "<html><body><h1>" + escape(account.email) + "</h1>" + escape(params.get("action")) + "</body></html>");
			}
		}
	}

	/** Creates a show in channelId, marked as made by the app on deviceId; answers its id. */
	private void showCreate(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("directorId"));
			ServerState.Channel channel = state.channel(params.get("channelId"));
			if (account == null || channel == null || !channel.owner.equals(account.email)) {
				send(exchange, 200, TEXT, "Error: unknown channel");
				return;
			}
			ServerState.Show show = state.addShow(ServerState.newId(), channel.id, params.get("showTitle"), "fade", 4000, "DorvaDor");
			show.sourceId = params.get("deviceId");
			state.touch(channel);
			send(exchange, 200, TEXT, show.id);
		}
	}

	private void showRemove(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Show show = ownShow(params);
			if (show == null) {
				send(exchange, 200, TEXT, "Error: unknown show");
				return;
			}
			state.removeShow(show.id);
			state.touch(show.channel);
			send(exchange, 200, TEXT, "OK");
		}
	}

	/** The subscribers' devices would be told of the update; the answer says whether the show is the director's. */
	private void showNotify(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			send(exchange, 200, TEXT, ownShow(params) == null ? "Error: unknown show" : "OK");
		}
	}

	/** Adds a picture at the producer's address (pictureStandardUrl), first emptying the show when asked. */
	private void pictureAdd(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Show show = ownShow(params);
			if (show == null || !show.channel.id.equals(params.get("channelId"))) {
				send(exchange, 200, TEXT, "Error: unknown show");
				return;
			}
			if ("yes".equals(params.get("removeExistingPictures"))) {
				state.clearShow(show);
			}
			ServerState.Picture picture = state.addPicture(ServerState.newId(), show.id, params.get("pictureTitle"), params.get("pictureDescription"), new Date());
			picture.url = params.get("pictureStandardUrl");
			state.touch(show.channel);
			send(exchange, 200, TEXT, picture.id);
		}
	}

	private void pictureRemove(HttpExchange exchange, Map<String, String> params) throws IOException {
		synchronized (state) {
			ServerState.Account account = state.accountByAuth(params.get("directorId"));
			ServerState.Picture picture = state.picture(params.get("pictureId"));
			if (account == null || picture == null || !picture.show.channel.owner.equals(account.email)) {
				send(exchange, 200, TEXT, "Error: unknown picture");
				return;
			}
			state.removePicture(picture.id);
			state.touch(picture.show.channel);
			send(exchange, 200, TEXT, "OK");
		}
	}

	/** The show showId when it belongs to a channel of the directorId account, else null. */
	private ServerState.Show ownShow(Map<String, String> params) {
		ServerState.Account account = state.accountByAuth(params.get("directorId"));
		ServerState.Show show = state.show(params.get("showId"));
		if (account == null || show == null || !show.channel.owner.equals(account.email)) {
			return null;
		}
		return show;
	}

	/** The picture's own address when the producer gave one, else the server's image of that kind. */
	private String pictureUrl(ServerState.Picture picture, String kind) {
		return picture.url != null ? picture.url : image(kind, picture.id);
	}

	// ---- images: /pics/<kind>/<id>.png

	private void image(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (parts.length != 4 || !parts[3].endsWith(".png")) {
			send(exchange, 404, TEXT, "Error: unknown image");
			return;
		}
		String kind = parts[2];
		String id = parts[3].substring(0, parts[3].length() - ".png".length());
		String text = null;
		int width = 0;
		int height = 0;
		synchronized (state) {
			ServerState.Channel channel = state.channel(id);
			ServerState.Show show = state.show(id);
			ServerState.Picture picture = state.picture(id);
			if (kind.equals("channel") && channel != null) {
				text = channel.title; width = 96; height = 96;
			} else if (kind.equals("show") && show != null) {
				text = show.title; width = 64; height = 64;
			} else if (kind.equals("source") && show != null) {
				// a wide banner, as the details dialog's source view expects: it shows its image 15 px to the left
				text = show.source; width = 240; height = 40;
			} else if (picture != null) {
				text = picture.title;
				if (kind.equals("large")) {
					width = 640; height = 480;
				} else if (kind.equals("normal")) {
					width = 320; height = 240;
				} else if (kind.equals("thumb")) {
					width = 160; height = 120;
				} else if (kind.equals("original")) {
					width = 1024; height = 768;
				}
			}
		}
		if (width == 0) {
			send(exchange, 404, TEXT, "Error: unknown image");
			return;
		}
		send(exchange, 200, "image/png", png(width, height, id, text));
	}

	/** A solid picture, its colour drawn from the id, with the text written in the middle. */
	private static byte[] png(int width, int height, String id, String text) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(((id.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.6f, 0.7f));
		g.fillRect(0, 0, width, height);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(width / 10, height * 3 / 5))));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- answers

	/** One channel element, every field written (the app's parsers keep values from one channel to the next). */
	private void channel(StringBuilder x, ServerState.Channel channel, Date pubDate, boolean editable) {
		x.append("<channel>\n");
		element(x, "id", channel.id);
		element(x, "title", channel.title);
		element(x, "description", channel.description);
		element(x, "author", channel.owner);
		element(x, "icon", image("channel", channel.id));
		element(x, "type", channel.type);
		element(x, "address", "http://" + getHost() + "/webapi/channel/feed.do?channelId=" + channel.id);
		element(x, "pubDate", date(pubDate));
		element(x, "lastBuildDate", date(channel.lastBuild));
		element(x, "refresh", String.valueOf(channel.refresh));
		element(x, "downloadable", "true");
		element(x, "hidden", "false");
		element(x, "accepted", "true");
		element(x, "code", String.valueOf(channel.code != null));
		element(x, "editable", String.valueOf(editable));
		element(x, "lastplayedShow", "");
		element(x, "lastplayedPicture", "");
		x.append("</channel>\n");
	}

	private String image(String kind, String id) {
		return "http://" + getHost() + "/pics/" + kind + "/" + id + ".png";
	}

	private static void element(StringBuilder x, String name, String value) {
		x.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The dates of every answer, in the form the app writes its own ("Mon, 5 Mar 2012 14:03:22 GMT"). */
	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/**
	 * Decoded query parameters. Some callers send e-mails unencoded, so a "+" of an e-mail arrives
	 * as a space: in e it is turned back.
	 */
	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals <= 0) {
				continue;
			}
			String value = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
			String name = pair.substring(0, equals);
			if (name.equals("e")) {
				value = value.replace(' ', '+');
			}
			params.put(name, value);
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(!type.equals(TEXT) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
