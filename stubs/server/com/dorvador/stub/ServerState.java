/*
 * Stand-in for the app's web service, for tests and the start command: the state the service
 * keeps in memory (accounts with their pending one-time password and devices, channels with their
 * shows and pictures, each account's subscriptions, comments and feedback) and the loader of its seed file (seed.txt beside this class). StubServer answers
 * from it; a test or run changes it directly through the public methods. Every method holds the
 * lock of this object, and StubServer holds it while it writes an answer, so a change never shows
 * half done.
 */
package com.dorvador.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServerState {

	/** Where the seed is looked for when it is not on the class path (Maven runs from the project folder). */
	private static final String SEED_FILE = "stubs/server/com/dorvador/stub/seed.txt";

	public static class Account {
		public final String email;
		public final String authString;
		/** Seconds between two refreshes of the channel list (E1's top-level refresh). */
		public int refresh = 3600;
		/** Director name and language given at sign-up (E7). */
		public String name;
		public String lang;
		/**
		 * The one-time password last e-mailed to the account (E7), null once used for a login
		 * (E6): a run reads it here as a user reads the e-mail.
		 */
		public String oneTimePassword;
		/** Capptain ids of the devices this account is bound to (E7 with directorId, E8, E9). */
		public final Set<String> devices = new LinkedHashSet<String>();

		Account(String email, String authString) {
			this.email = email;
			this.authString = authString;
		}
	}

	public static class Channel {
		public final String id;
		/** E-mail of the account that owns the channel; it is also the channel's author. */
		public final String owner;
		/** public, private or personal. */
		public String type;
		/** Access code, null when the channel has none. */
		public String code;
		public String title;
		public String description;
		/** Seconds, per channel. */
		public int refresh = 0;
		public final Date created;
		/** Last change of the channel, its shows or its pictures: moved on by touch(). */
		public Date lastBuild;
		public final List<Show> shows = new ArrayList<Show>();
		/** E-mails invited to the channel by its owner, in invitation order. */
		public final List<String> viewers = new ArrayList<String>();

		Channel(String id, String owner, String type, String code, String title, String description, Date created) {
			this.id = id;
			this.owner = owner;
			this.type = type;
			this.code = code;
			this.title = title;
			this.description = description;
			this.created = created;
			this.lastBuild = created;
		}
	}

	public static class Show {
		public final String id;
		public final Channel channel;
		public String title;
		/** fade, flash, slide or random. */
		public String transition;
		/** Milliseconds each picture stays on screen. */
		public int duration;
		/** Name of the source the pictures come from. */
		public String source;
		/** Device that created the show from the app, null for the others. */
		public String sourceId;
		public final List<Picture> pictures = new ArrayList<Picture>();

		Show(String id, Channel channel, String title, String transition, int duration, String source) {
			this.id = id;
			this.channel = channel;
			this.title = title;
			this.transition = transition;
			this.duration = duration;
			this.source = source;
		}
	}

	public static class Picture {
		public final String id;
		public final Show show;
		public String title;
		public String description;
		public final Date created;
		/** Address the producer's device gave (lspp://device/show/file), null when the server draws the picture. */
		public String url;

		Picture(String id, Show show, String title, String description, Date created) {
			this.id = id;
			this.show = show;
			this.title = title;
			this.description = description;
			this.created = created;
		}
	}

	/** What E10 was sent last for one account. */
	public static class LastPlayed {
		public final String channelId;
		public final String showId;
		public final String pictureId;
		public final String deviceId;
		public final Date date;

		LastPlayed(String channelId, String showId, String pictureId, String deviceId, Date date) {
			this.channelId = channelId;
			this.showId = showId;
			this.pictureId = pictureId;
			this.deviceId = deviceId;
			this.date = date;
		}
	}

	/** A comment on a picture (or a feedback) as E19 received it. */
	public static class Comment {
		public final String deviceId;
		public final String channelId;
		public final String showId;
		public final String pictureId;
		public final String message;
		public final String coordX;
		public final String coordY;
		public final String sender;
		/** Null when the comment is for everybody. */
		public final String recipient;

		Comment(String deviceId, String channelId, String showId, String pictureId, String message, String coordX, String coordY,
				String sender, String recipient) {
			this.deviceId = deviceId;
			this.channelId = channelId;
			this.showId = showId;
			this.pictureId = pictureId;
			this.message = message;
			this.coordX = coordX;
			this.coordY = coordY;
			this.sender = sender;
			this.recipient = recipient;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	private final Map<String, Show> shows = new LinkedHashMap<String, Show>();
	private final Map<String, Picture> pictures = new LinkedHashMap<String, Picture>();
	/** E-mail -> (channel id -> subscription date), in subscription order. */
	private final Map<String, Map<String, Date>> subscriptions = new LinkedHashMap<String, Map<String, Date>>();
	/** E-mail -> the last played picture it reported. */
	private final Map<String, LastPlayed> lastPlayed = new LinkedHashMap<String, LastPlayed>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * The state described by seed.txt: from the class path, else from the file under stubs/server.
	 */
	public static ServerState fromSeed() {
		try {
			InputStream in = ServerState.class.getResourceAsStream("seed.txt");
			if (in == null) {
				in = new FileInputStream(new File(SEED_FILE));
			}
			try {
				return fromSeed(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed of the stand-in server not readable", e);
		}
	}

	/**
	 * Reads the seed format: one record a line, fields separated by "|", blank lines and lines
	 * starting with # skipped (seed.txt describes the records).
	 */
	public static ServerState fromSeed(InputStream in) throws IOException {
		ServerState state = new ServerState();
		Date now = new Date();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			if (f[0].equals("account")) {
				state.addAccount(f[1], f[2]);
			} else if (f[0].equals("channel")) {
				state.addChannel(f[1], f[2], f[3], f[4].equals("-") ? null : f[4], f[5], f[6], now);
			} else if (f[0].equals("show")) {
				state.addShow(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6]);
			} else if (f[0].equals("picture")) {
				state.addPicture(f[1], f[2], f[3], f[4], now);
			} else if (f[0].equals("subscribe")) {
				state.subscribe(f[1], f[2]);
			} else if (f[0].equals("device")) {
				state.bindDevice(f[1], f[2]);
			} else {
				throw new IOException("unknown seed record: " + line);
			}
		}
		return state;
	}

	public synchronized Account addAccount(String email, String authString) {
		Account account = new Account(email, authString);
		accounts.put(email, account);
		return account;
	}

	/** The account of this e-mail, or null. */
	public synchronized Account account(String email) {
		return accounts.get(email);
	}

	/** The account holding this auth string, or null. */
	public synchronized Account accountByAuth(String authString) {
		for (Account account : accounts.values()) {
			if (account.authString.equals(authString)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Signs up an e-mail (E7): an unknown one gets an account with a new auth string. Either way a
	 * new one-time password is kept for it, as the e-mail sent to the user would carry it.
	 */
	public synchronized Account sendPassword(String email, String name, String lang) {
		Account account = accounts.get(email);
		if (account == null) {
			account = addAccount(email, token(16));
			account.name = name;
			account.lang = lang;
		}
		account.oneTimePassword = token(4);
		return account;
	}

	/** Hexadecimal digits of that many random bytes: URL-safe, as the app needs its ids. */
	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	/** The account when e-mail and auth string both match it, else null. */
	public synchronized Account account(String email, String authString) {
		Account account = accounts.get(email);
		if (account == null || !account.authString.equals(authString)) {
			return null;
		}
		return account;
	}

	public synchronized void setLastPlayed(Account account, String channelId, String showId, String pictureId, String deviceId) {
		lastPlayed.put(account.email, new LastPlayed(channelId, showId, pictureId, deviceId, new Date()));
	}

	/** What the account reported last, or null. */
	public synchronized LastPlayed lastPlayed(String email) {
		return lastPlayed.get(email);
	}

	public synchronized Comment addComment(String deviceId, String channelId, String showId, String pictureId, String message,
			String coordX, String coordY, String sender, String recipient) {
		Comment comment = new Comment(deviceId, channelId, showId, pictureId, message, coordX, coordY, sender, recipient);
		comments.add(comment);
		return comment;
	}

	/** Every comment received, oldest first. */
	public synchronized List<Comment> comments() {
		return new ArrayList<Comment>(comments);
	}

	/** Adds a channel; its owner is subscribed to it. */
	public synchronized Channel addChannel(String id, String owner, String type, String code, String title, String description, Date created) {
		Channel channel = new Channel(id, owner, type, code, title, description, created);
		channels.put(id, channel);
		subscribe(owner, id);
		return channel;
	}

	/** Adds a show at the end of its channel. Call touch(channel) when the app must see the change. */
	public synchronized Show addShow(String id, String channelId, String title, String transition, int duration, String source) {
		Channel channel = channels.get(channelId);
		Show show = new Show(id, channel, title, transition, duration, source);
		channel.shows.add(show);
		shows.put(id, show);
		return show;
	}

	/** Adds a picture at the end of its show. Call touch(channel) when the app must see the change. */
	public synchronized Picture addPicture(String id, String showId, String title, String description, Date created) {
		Show show = shows.get(showId);
		Picture picture = new Picture(id, show, title, description, created);
		show.pictures.add(picture);
		pictures.put(id, picture);
		return picture;
	}

	public synchronized Channel channel(String id) {
		return channels.get(id);
	}

	public synchronized Show show(String id) {
		return shows.get(id);
	}

	public synchronized Picture picture(String id) {
		return pictures.get(id);
	}

	/** Every channel of type public, in creation order. */
	public synchronized List<Channel> publicChannels() {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel channel : channels.values()) {
			if (channel.type.equals("public")) {
				list.add(channel);
			}
		}
		return list;
	}

	/** The channels this e-mail is subscribed to (owned ones included), in subscription order. */
	public synchronized List<Channel> channelsOf(String email) {
		List<Channel> list = new ArrayList<Channel>();
		Map<String, Date> subscribed = subscriptions.get(email);
		if (subscribed != null) {
			for (String id : subscribed.keySet()) {
				list.add(channels.get(id));
			}
		}
		return list;
	}

	/** Binds the device to the account of this e-mail. */
	public synchronized void bindDevice(String deviceId, String email) {
		accounts.get(email).devices.add(deviceId);
	}

	/** The devices bound to any of these e-mails. */
	public synchronized List<String> devicesOf(List<String> emails) {
		List<String> list = new ArrayList<String>();
		for (String email : emails) {
			for (String device : accounts.get(email).devices) {
				if (!list.contains(device)) {
					list.add(device);
				}
			}
		}
		return list;
	}

	/** The e-mails subscribed to the channel (its owner included). */
	public synchronized List<String> subscribers(String channelId) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Date>> subscribed : subscriptions.entrySet()) {
			if (subscribed.getValue().containsKey(channelId)) {
				list.add(subscribed.getKey());
			}
		}
		return list;
	}

	/** When this e-mail subscribed to the channel, or null. */
	public synchronized Date subscriptionDate(String email, String channelId) {
		Map<String, Date> subscribed = subscriptions.get(email);
		return subscribed == null ? null : subscribed.get(channelId);
	}

	/** Subscribes the e-mail to the channel; false when the channel is unknown or already subscribed. */
	public synchronized boolean subscribe(String email, String channelId) {
		if (!channels.containsKey(channelId)) {
			return false;
		}
		Map<String, Date> subscribed = subscriptions.get(email);
		if (subscribed == null) {
			subscribed = new LinkedHashMap<String, Date>();
			subscriptions.put(email, subscribed);
		}
		if (subscribed.containsKey(channelId)) {
			return false;
		}
		subscribed.put(channelId, new Date());
		return true;
	}

	public synchronized boolean unsubscribe(String email, String channelId) {
		Map<String, Date> subscribed = subscriptions.get(email);
		return subscribed != null && subscribed.remove(channelId) != null;
	}

	/** Removes the channel, its shows, its pictures and every subscription to it. */
	public synchronized boolean removeChannel(String id) {
		Channel channel = channels.remove(id);
		if (channel == null) {
			return false;
		}
		for (Show show : channel.shows) {
			shows.remove(show.id);
			for (Picture picture : show.pictures) {
				pictures.remove(picture.id);
			}
		}
		for (Map<String, Date> subscribed : subscriptions.values()) {
			subscribed.remove(id);
		}
		return true;
	}

	/**
	 * Marks a change of the channel: lastBuild moves to now, and at least one minute past its
	 * previous value, since the app compares these dates to the minute.
	 */
	public synchronized void touch(Channel channel) {
		long next = Math.max(System.currentTimeMillis(), channel.lastBuild.getTime() + 60 * 1000L);
		channel.lastBuild = new Date(next);
	}

	/** The channels this e-mail owns, in creation order. */
	public synchronized List<Channel> channelsOwnedBy(String email) {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel channel : channels.values()) {
			if (channel.owner.equals(email)) {
				list.add(channel);
			}
		}
		return list;
	}

	/** A new id of 32 hexadecimal digits, as the seed's. */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Removes the show and its pictures. */
	public synchronized boolean removeShow(String id) {
		Show show = shows.remove(id);
		if (show == null) {
			return false;
		}
		show.channel.shows.remove(show);
		for (Picture picture : show.pictures) {
			pictures.remove(picture.id);
		}
		return true;
	}

	/** Removes every picture of the show. */
	public synchronized void clearShow(Show show) {
		for (Picture picture : show.pictures) {
			pictures.remove(picture.id);
		}
		show.pictures.clear();
	}

	public synchronized boolean removePicture(String id) {
		Picture picture = pictures.remove(id);
		return picture != null && picture.show.pictures.remove(picture);
	}
}
