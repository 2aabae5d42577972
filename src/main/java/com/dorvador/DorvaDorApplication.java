package com.dorvador;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.database.DataGetter;
import com.dorlelor.LSPHttpClient;
import com.fenratia.LSPServerURL;
import com.utils.Log;
import com.utils.cache.CacheService;
import com.utils.data.Channel;
import com.utils.thumbnails.ThumbnailService;
import com.xml.DeleteFolderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application class named by the manifest. onCreate prepares what every screen uses first: the
 * database access, the picture cache and the two thumbnail services. The static members are the
 * app-wide state and helpers the screens call: the channel list, dates, storage, feeds and the
 * device requests to the server.
 */
public class DorvaDorApplication extends Application {

	private static final String TAG = "DorvaDorApplication";

	/**
	 * Folders under the external storage: the saved channel feeds, and one folder per show.
	 */
	private static final String FOLDER_FEEDS = "/DorvaDor/LifeShow";
	private static final String FOLDER_SHOWS = "/DorvaDor/shows";

	/**
	 * Below this free space (5 MiB) a storage counts as full.
	 */
	private static final long MIN_FREE_SPACE = 5 * 1024 * 1024;

	/**
	 * Bitmaps kept in memory by each thumbnail service: full pictures of the slideshow, and the
	 * small pictures (imagettes) of the grids and galleries.
	 */
	private static final int NB_PICTURES = 5;
	private static final int NB_THUMBNAILS = 50;

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Server dates are RFC 822 ("Mon, 05 Mar 2012 14:03:22 +0200"); the weekday before the comma
	 * is not read. They are shown and compared as "dd/MM/yyyy HH:mm", in the server's time zone
	 * (PictureDetailTASK shifts that hour to the device's own zone).
	 */
	private static final String SERVER_DATE_FORMAT = "d MMM yyyy HH:mm:ss Z";
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";
	private static final TimeZone SERVER_TIME_ZONE = TimeZone.getTimeZone("Europe/Paris");

	/** Capptain id of this device, set by LaunchPlayer once the agent gives it. */
	public static String APPLICATION_DEVICE_ID = null;

	public static CacheService cacheservice;
	public static ThumbnailService thumbmailService;
	public static ThumbnailService thumbmailServiceImagette;

	/**
	 * The channels of every local user, in the stored order. Always the same object, so callers
	 * may keep it and synchronise on it.
	 */
	private static final ArrayList<Channel> lignechaine = new ArrayList<Channel>();

	private static Bitmap default_image_font = null;

	@Override
	public void onCreate() {
		super.onCreate();

		DataGetter.getInstance().initialize(this);

		// The cache folder holds only cached pictures: GestionCachePersistant deletes any file
		// there that it does not track.
		CacheService.urlcachedirectory = new File(getCacheDir(), "urlcache").getAbsolutePath();
		cacheservice = new CacheService();
		cacheservice.start();

		thumbmailService = new ThumbnailService(NB_PICTURES);
		thumbmailService.start();
		thumbmailServiceImagette = new ThumbnailService(NB_THUMBNAILS);
		thumbmailServiceImagette.start();
	}

	/*
	 * Network and storage state
	 */

	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSdPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space is read from the folder itself (File.getUsableSpace, the same figure as StatFs'
	 * available blocks).
	 */
	public static boolean isSDFull() {
		return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_SPACE;
	}

	/**
	 * Checked before every database write; the database lives in the application's internal
	 * storage.
	 */
	public static boolean isInternalMemoryFull(Context ctx) {
		return ctx.getFilesDir().getUsableSpace() < MIN_FREE_SPACE;
	}

	/*
	 * Channel list
	 */

	public static ArrayList<Channel> getLignechaine() {
		return lignechaine;
	}

	/**
	 * Reloads the list from the database. The rows are read first and swapped in under the lock,
	 * so readers holding the lock never see a half-filled list.
	 */
	public static void updateListOfchannel() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		DataGetter.getInstance().getChaines(channels);
		synchronized (lignechaine) {
			lignechaine.clear();
			lignechaine.addAll(channels);
		}
	}

	/**
	 * Writes the position of every channel of the list back to the database (column ordre), so
	 * the stored order has no gaps after deletions and new channels (inserted at 99) keep their
	 * place at the end.
	 */
	public static void updateOrder() {
		synchronized (lignechaine) {
			for (int i = 0; i < lignechaine.size(); i++) {
				Channel chan = lignechaine.get(i);
				DataGetter.getInstance().updateOrdre(chan.getId(), chan.getSpectateur().getEmail(), i);
			}
		}
	}

	/** True when a channel of the list has this id. */
	public static boolean isChannelExist(String channelId) {
		synchronized (lignechaine) {
			for (Channel chan : lignechaine) {
				if (chan.getId() != null && chan.getId().equals(channelId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the feed of the channel has been saved, so it can play offline. */
	public static boolean isChannelSynchronized(String channelId) {
		return getFeedFile(channelId).isFile();
	}

	/*
	 * Dates
	 */

	/**
	 * Turns a server date into "dd/MM/yyyy HH:mm". A value that cannot be read (already
	 * transformed, empty or null) is returned unchanged.
	 */
	public static String transformDate(String date) {
		if (date == null) {
			return null;
		}
		String value = date.trim();
		// the weekday is skipped: the app writes its own dates with "ddd" in its place
		int comma = value.indexOf(',');
		if (comma >= 0) {
			value = value.substring(comma + 1).trim();
		}
		try {
			Date d = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(value);
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			sdf.setTimeZone(SERVER_TIME_ZONE);
			return sdf.format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * True when the first date (from transformDate) is later than the second. A first date that
	 * cannot be read is never later; any readable date is later than an unreadable second one.
	 */
	public static boolean compareDate(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(SERVER_TIME_ZONE);
		Date d1;
		try {
			d1 = sdf.parse(date1);
		} catch (Exception e) {
			return false;
		}
		try {
			return d1.after(sdf.parse(date2));
		} catch (Exception e) {
			return true;
		}
	}

	/*
	 * Files on the external storage
	 */

	/**
	 * Creates &lt;external storage&gt;/DorvaDor/shows/&lt;showId&gt;. The flag makes no
	 * difference to the folder.
	 */
	public static void createShowFolder(String showId, boolean notEditable) throws IOException {
		File shows = new File(Environment.getExternalStorageDirectory().toString() + FOLDER_SHOWS);
		File folder = new File(shows, showId);
		// showId comes from the server or another device, so it must stay inside the shows folder
		if (!isInsideFolder(shows, folder)) {
			throw new IOException("invalid show folder : " + showId);
		}
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
	}

	/**
	 * Deletes the show folders named in the channel's saved feed.
	 */
	public static void deleteFolderFromChannel(Context ctx, Channel chan) {
		parseXmlFromSDCard(ctx, new DeleteFolderParser(), chan);
	}

	/**
	 * Saves the document at url as &lt;external storage&gt;/DorvaDor/LifeShow/&lt;fileName&gt;
	 * (fileName is "&lt;channel id&gt;.xml"). The previous copy is replaced only once the new one
	 * is complete.
	 */
	public static void saveFileOnSDCard(URL url, String fileName) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory().toString() + FOLDER_FEEDS);
		File file = new File(folder, fileName);
		if (!isInsideFolder(folder, file)) {
			throw new IOException("invalid feed name : " + fileName);
		}
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		File tmp = new File(folder, fileName + ".tmp");
		HttpURLConnection con = null;
		try {
			con = openConnection(url);
			copy(con.getInputStream(), tmp);
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			tmp.delete();
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Downloads url into dest. Failures are only logged, and leave no partial file, so a later
	 * call tries again.
	 */
	public static void saveOnSDCardHTTPFile(String url, File dest) {
		HttpURLConnection con = null;
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			con = openConnection(new URL(url));
			copy(con.getInputStream(), dest);
		} catch (Exception e) {
			Log.e(TAG, "download failed " + url + " : " + e);
			dest.delete();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/*
	 * XML documents
	 */

	/** Fetches url and parses it with handler. False on any failure. */
	public static boolean parseXmlFromURL(DefaultHandler handler, String url) {
		HttpURLConnection con = null;
		try {
			con = openConnection(new URL(url));
			parse(handler, con.getInputStream());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "parse from url failed : " + e);
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Fetches the channel's feed (its address, plus the access code when the channel has one, as
	 * ChannelGetterTask does) and parses it with handler. False when offline or on any failure.
	 */
	public static boolean parseXmlFromInternet(Context ctx, DefaultHandler handler, Channel chan) {
		if (!isOnline(ctx)) {
			return false;
		}
		HttpURLConnection con = null;
		try {
			String address = chan.getAddress();
			if (chan.isHasCode()) {
				String code = DataGetter.getInstance().getCode(chan.getId(), chan.getSpectateur().getEmail());
				address = address + LSPServerURL.HTTP_REQUEST_CODE_PART + URLEncoder.encode(code, "utf-8");
			}
			con = openConnection(new URL(address));
			parse(handler, con.getInputStream());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "parse from internet failed for " + chan.getId() + " : " + e);
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Parses the channel's saved feed (&lt;external storage&gt;/DorvaDor/LifeShow/&lt;channel
	 * id&gt;.xml) with handler. False when there is none or on any failure.
	 */
	public static boolean parseXmlFromSDCard(Context ctx, DefaultHandler handler, Channel chan) {
		File feed = getFeedFile(chan.getId());
		if (!feed.isFile()) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(feed);
			parse(handler, in);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "parse from sd card failed for " + chan.getId() + " : " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/*
	 * Pictures
	 */

	/**
	 * The picture shown while nothing else is: one black bitmap, the same object on every call
	 * (LSPImageView recognises it with equals).
	 */
	public static synchronized Bitmap getDefault_image_font() {
		if (default_image_font == null) {
			default_image_font = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			default_image_font.eraseColor(Color.BLACK);
		}
		return default_image_font;
	}

	/*
	 * Device requests to the server. Each runs on its own thread; the answer is not used.
	 */

	public static void registrationXMPP(final String authString, final String deviceId) {
		sendRequest("register", new Request() {
			public String address() throws IOException {
				return LSPServerURL.HTTP_REQUEST_REGIST_XMPP
						+ "k=" + URLEncoder.encode(authString, "utf-8")
						+ "&d=" + URLEncoder.encode(deviceId, "utf-8");
			}
		});
	}

	public static void unregistrationXMPP(final String authString, final String deviceId) {
		sendRequest("unregister", new Request() {
			public String address() throws IOException {
				return LSPServerURL.HTTP_REQUEST_UNREGIST_XMPP
						+ "k=" + URLEncoder.encode(authString, "utf-8")
						+ "&d=" + URLEncoder.encode(deviceId, "utf-8");
			}
		});
	}

	public static void postLastPlayedPicture(final String authString, final String channelId, final String showId,
			final String pictureId, final String deviceId) {
		sendRequest("last played", new Request() {
			public String address() throws IOException {
				return LSPServerURL.HTTP_REQUEST_POST_LAST_PLAYED_PICTURE
						+ "k=" + URLEncoder.encode(authString, "utf-8")
						+ "&channelId=" + URLEncoder.encode(channelId, "utf-8")
						+ "&showId=" + URLEncoder.encode(showId, "utf-8")
						+ "&pictureId=" + URLEncoder.encode(pictureId, "utf-8")
						+ "&d=" + URLEncoder.encode(deviceId, "utf-8");
			}
		});
	}

	/*
	 * Helpers
	 */

	/** Builds the address of a request, on the request's thread. */
	private interface Request {
		String address() throws IOException;
	}

	private static void sendRequest(final String name, final Request request) {
		new Thread(new Runnable() {
			public void run() {
				HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient();
				try {
					HttpResponse response = httpClient.execute(new HttpGet(request.address()));
					Log.d(TAG, name + " : " + response.getStatusLine());
				} catch (Exception e) {
					Log.e(TAG, name + " request failed : " + e);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private static File getFeedFile(String channelId) {
		return new File(Environment.getExternalStorageDirectory().toString() + FOLDER_FEEDS, channelId + ".xml");
	}

	private static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(CONNECTION_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.connect();
		return con;
	}

	private static void copy(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * SAX set up as the other parsers of the app do, but namespace aware: the handlers read
	 * localName, which a parser without namespaces leaves empty.
	 */
	private static void parse(DefaultHandler handler, InputStream in) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler);
		xr.parse(new InputSource(in));
	}

	/**
	 * Canonical paths resolve ".." and links; the added separator keeps a sibling such as
	 * "shows2" out. An I/O error counts as outside.
	 */
	private static boolean isInsideFolder(File base, File child) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return child.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
