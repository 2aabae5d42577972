/*
 * Reads and writes the app's local SQLite tables for users, channel subscriptions, show and
 * picture rows, refresh delays and the last played channel, all through one shared instance.
 * initialize must run first, because it stores the Context and builds the DatabaseOpenHelper that
 * every handle comes from. Most methods first open a readable or writable database into the shared
 * static myDB field. They then run a parameterised query, update, delete or compiled insert, copy
 * the cursor values into strings, arrays, User or Channel objects, and close the cursor. Most
 * writers do nothing when no writable handle can be had, so callers see no change rather than an
 * error. Subscription rows are keyed by channelID plus user_email, while many display lookups
 * select by the ID column instead.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.selvevia.User;
import com.utils.data.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SortedSet;

/**
 * All state lives in static fields, so every reference returned by getInstance shares the same
 * helper, context and handle.
 */
public class DataGetter {
	
	/**
	 * The constructor assigns this field itself, so the first getInstance call both builds and
	 * records the instance, and later calls return it.
	 */
	private static DataGetter instance = null;
	/**
	 * Null until initialize runs. Before that, getReadableDataBase throws NullPointerException,
	 * while getWriteableDataBase catches the exception and returns null.
	 */
	private static DatabaseOpenHelper openDatabase;
	/**
	 * Shared handle that nearly every method overwrites before use. Nested calls such as getUser
	 * inside the channel loops replace it mid-iteration; the loops keep working because each holds
	 * its own Cursor. delete_Show reads it without refreshing it.
	 */
	private static SQLiteDatabase myDB;
	/**
	 * Used for the internal memory check, the Toast and the resource strings that identify the
	 * anonymous account.
	 */
	private static Context ctx;
	
	/**
	 * Private, so instances come only from getInstance; the assignment below is what lets
	 * getInstance return this object afterwards.
	 */
	private DataGetter(){
		super();
		instance = this;
	}

	public static DataGetter getInstance(){
		if(instance==null){
			return new DataGetter();
		}
		return instance;
	}

	/**
	 * Must be called before any query. Calling it again replaces both the context and the helper,
	 * and later handles then come from the new helper.
	 */
	public void initialize(Context ctx) {
		DataGetter.ctx = ctx;
		openDatabase=new DatabaseOpenHelper(ctx);
	}
	
	/**
	 * Opens a handle from the helper on every call. SQLiteOpenHelper returns a database or throws,
	 * so the null checks in callers only matter for the writable path.
	 */
	public static SQLiteDatabase getReadableDataBase(){
		return openDatabase.getReadableDatabase();
	}

	/**
	 * Returns null in two cases. The first is when the internal memory check reports full; a long
	 * Toast then tells the user. The second is when any exception is thrown while checking or
	 * opening, which is swallowed. Writers that call this check for null, so a full memory turns
	 * their insert, update or delete into a no-op.
	 */
	public static SQLiteDatabase getWriteableDataBase(){
		SQLiteDatabase base = null;
		try {
			if (!DorvaDorApplication.isInternalMemoryFull(ctx)) {

				base = openDatabase.getWritableDatabase();
			} else {
				Toast.makeText(ctx, ctx.getString(R.string.internal_memory_full),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
		return base;
	}
	
	/**
	 * Only loads myDB with a writable handle, or with null. delete_Show depends on some earlier
	 * call like this one having set myDB.
	 */
	public void upgrade(){
		myDB=getWriteableDataBase();
	}	
	
	/**
	 * The subscription row is deleted first, and only then are the remaining rows with this
	 * channelID counted. Pictures are removed when no such row is left. For example, two
	 * subscribers before the call leave one row, and the pictures stay.
	 */
	public void delete_channelAndPict(String chID, String email){
		
		// When no writable handle is available, neither the subscription nor the pictures are
		// touched.
		myDB=getWriteableDataBase();
		
		if(myDB!=null){
			myDB.delete("LFP_CHAINES", "channelID = ? AND user_email = ?",new String[]{String.valueOf(chID), String.valueOf(email)});
			if(getNbChannel(chID)<1){
				myDB.delete("LFP_PICT", " channelID = ?",new String[]{String.valueOf(chID)});
			}
		}
	
	}
	
	/**
	 * Deletes every picture row of the channel without counting the remaining subscribers. It does
	 * not open a handle; it uses myDB as the last call left it, and throws NullPointerException if
	 * that is null.
	 */
	public void delete_Show(String chid) {
		myDB.delete("LFP_PICT", "channelID = ?",new String[]{String.valueOf(chid)});
	}
	
	public void delete_channel(String chID, String email){
		
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			myDB.delete("LFP_CHAINES", "channelID = ? AND user_email = ?",new String[]{String.valueOf(chID), String.valueOf(email)});		
		}	
	}
	
	/**
	 * Removes every subscription of one user, then drops picture rows only for channels that no
	 * other user still subscribes to. Example: the user held A and B, and another user also holds
	 * A. After the delete, existCID(A) is true and existCID(B) is false, so only B's pictures go.
	 */
	public void delete_channels(String email) {

		// Read before the delete, because afterwards the same query would find no channels for
		// this user.
		String[] chaine=getChannelsUser(email);
		
		myDB = getWriteableDataBase();
		if (myDB == null) return;
		myDB.delete("LFP_CHAINES", "user_email = ?", new String[]{String.valueOf(email)});
		
		// getChannelsUser returns null, not an empty array, when the user had no subscriptions;
		// this check skips the loop in that case.
		if (chaine != null) {
			for (String chID : chaine) {
				if (!existCID(chID)) {
					myDB.delete("LFP_PICT", "channelID = ?", new String[]{String.valueOf(chID)});
				}
			}
		}
		
	}
	
	/**
	 * This method itself deletes only the LFP_USERS row whose Login equals user.getEmail(). A null
	 * user throws NullPointerException before any handle is opened.
	 */
	public void deleteUser(User user){
		
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			myDB.delete("LFP_USERS", "Login = ?",new String[]{String.valueOf(user.getEmail())});				
		}	
	}
	
	/**
	 * True when at least one subscription of any user references channelID. False when there are
	 * none or when no handle is available.
	 */
	public boolean existCID(String channelID){
		boolean result=true;
		
		myDB=getReadableDataBase();
		
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT channelID FROM LFP_CHAINES WHERE channelID = ?",new String[]{String.valueOf(channelID)});
			int nbraw=c.getCount();
			if(nbraw>=1){
				c.close();
				return  result;
			}else{
				c.close();
				return false;
			}					
		}	
		return false;
	}

	/**
	 * Same row-count test as existCID, but limited to one user's subscription. insertTabChaine
	 * relies on it to avoid inserting a second row for the same channel and user.
	 */
	public boolean existChanel(String channelID, String email){
		boolean result=true;
		
		myDB=getReadableDataBase();
		
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT channelID FROM LFP_CHAINES WHERE channelID = ? AND user_email = ?",new String[]{String.valueOf(channelID), String.valueOf(email)});
			int nbraw=c.getCount();
			if(nbraw>=1){
				c.close();
				return  result;
			}else{
				c.close();
				return false;
			}					
		}	
		return false;
	}
		
	/**
	 * insertOrUpdateTabRefreshGlobal uses this to choose between inserting a new LFP_REFRESH row
	 * and updating the existing one.
	 */
	public boolean existGlobalRefresh(String email){
		boolean result=true;
		
		myDB=getReadableDataBase();
		
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT email FROM LFP_REFRESH WHERE email = ?",new String[]{String.valueOf(email)});
			int nbraw=c.getCount();
			if(nbraw>=1){
				c.close();
				return  result;
			}else{
				c.close();
				return false;
			}					
		}	
		return false;
	}
	
	/**
	 * True when the channel has at least one LFP_PICT row carrying this showID.
	 */
	public boolean existShow(String channelID, String showID) {
		boolean result = true;

		myDB = getReadableDataBase();

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT showID FROM LFP_PICT WHERE channelID = ? AND showID = ?", new String[]{String.valueOf(channelID), String.valueOf(showID)});
			int nbraw = c.getCount();
			if (nbraw >= 1) {
				c.close();
				return result;
			} else {
				c.close();
				return false;
			}
		}
		return false;
	}	

	/**
	 * Adds a new account row. When the only existing account is the anonymous one, its channel
	 * folders and its user row are removed first, so the new account replaces it rather than
	 * sitting beside it.
	 */
	public void enreg_user(String login, String auth_string, String directorname) {

		try {
			// if an anonymous user exists, delete it together with its channel folders
			if (contains_anonymUser()) {
				// refresh the in-memory list of channels
				DorvaDorApplication.updateListOfchannel();
				// all channels
				for (Channel chan : DorvaDorApplication.getLignechaine()) {
					// delete the folder of this channel
					DorvaDorApplication.deleteFolderFromChannel(ctx, chan);
				}
				// delete the user
				deleteUser(getUser(ctx.getString(R.string.emailanonym)));
			}
			// Opened after the cleanup, because deleteUser and getUser also reassign myDB.
			myDB = getWriteableDataBase();
			if (myDB != null) {
				// Both dajout and dupdate get the same day/month/year hours:minutes text, to the
				// minute, in the default locale, and activer is fixed at 1.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				Date resultdate = new Date();
				String date = sdf.format(resultdate);
				// String.valueOf turns a null argument into the text "null", so a missing login is
				// stored as that text rather than as SQL NULL.
				myDB.execSQL("INSERT INTO LFP_USERS "
						+ "(Login, auth_string,directorname, dajout, dupdate, activer) VALUES (?, ?, ?, ?, ?, 1);",
						new Object[]{String.valueOf(login), String.valueOf(auth_string), String.valueOf(directorname), date, date});
			}
		} catch (Exception e) {
			// Any failure, including one during the anonymous cleanup, is only printed. If the
			// exception came before the insert, no user row is added.
			e.printStackTrace();
		}

	}
	
	/**
	 * True only when exactly one user exists and its auth string equals the anonymous auth string
	 * from resources. With two users it returns false, even if one of them is anonymous. getUser
	 * returns null for an empty table, which also gives false.
	 */
	public boolean contains_anonymUser() {
		ArrayList<User> users = getUser();

		if (users != null && users.size() == 1) {
			if (users.get(0).getAuth_string().equals(ctx.getString(R.string.authstringanonym))) {
				return true;
			}
		}
		return false;

	}
	
	/**
	 * Returns the directorname of the first row with this auth string. Returns null when nothing
	 * matches or no handle is available.
	 */
	public String getDirectorNameByAuthString(String authString) {

		String temp = null;

		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT directorname FROM LFP_USERS WHERE auth_string = ?", new String[]{String.valueOf(authString)});
			if (c.getCount() >= 1) {
				c.moveToFirst();
				temp = c.getString(c.getColumnIndex("directorname"));
				c.close();
			} else {
				c.close();
			}
		}
		return temp;
	}

	/**
	 * Same as getDirectorNameByAuthString, but matched on the Login column.
	 */
	public String getDirectorNameByMail(String mail) {
		String temp = null;

		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT directorname FROM LFP_USERS WHERE Login = ?", new String[]{String.valueOf(mail)});
			if (c.getCount() >= 1) {
				c.moveToFirst();
				temp = c.getString(c.getColumnIndex("directorname"));
				c.close();
			} else {
				c.close();
			}
		}
		return temp;
	}
	
	/**
	 * Looks up by the row ID column, not by channelID. Returns null when nothing matches.
	 */
	public String  getAddress(String iD){
		
		String temp=null;
		
		myDB=getReadableDataBase();
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT address FROM LFP_CHAINES WHERE ID = ?",new String[]{String.valueOf(iD)});
			if(c.getCount()>=1){
				c.moveToFirst();
   	         	temp=c.getString(c.getColumnIndex("address"));
   	         	c.close();
			}else{
				c.close();
			}		
		}	
		return temp;
	}
	
	/**
	 * Appends to the caller's list and keeps existing entries. Only subscriptions whose type is
	 * exactly 'private' are added, and only when their user_email has a matching LFP_USERS row.
	 * They come in ascending ordre.
	 */
	public void getChainesPrivate(ArrayList<Channel> listOfChannel){
		myDB=getReadableDataBase();
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT ID, channelID, user_email, title, author, icon,type, address, downloadable, refresh, hidden,accepted,ordre, description, date_abo, date_maj, hasCode, editable, new  FROM LFP_CHAINES,LFP_USERS WHERE LFP_CHAINES.type = 'private' AND LFP_CHAINES.user_email =LFP_USERS.Login ORDER BY LFP_CHAINES.ordre",null);
			if(c.getCount()>=1){
				c.moveToFirst();
				while(!c.isAfterLast()){
	            // For each row, getUser runs another query for the subscriber and reassigns myDB.
	            // The cursor c stays valid because it is a separate object.
	            Channel chaine_temp=new Channel(this.getUser(c.getString(c.getColumnIndex("user_email"))));
	            chaine_temp.setId(c.getString(c.getColumnIndex("channelID")));
	            chaine_temp.setTitle(c.getString(c.getColumnIndex("title")));
	            chaine_temp.setDirecteur(c.getString(c.getColumnIndex("author")));
	            chaine_temp.setIcon(c.getString(c.getColumnIndex("icon")));
	            chaine_temp.setType(c.getString(c.getColumnIndex("type")));
	            chaine_temp.setAddress(c.getString(c.getColumnIndex("address")));
	            // Flags are stored as text. parseBoolean gives true only for "true", ignoring
	            // case, so null or any other text reads as false.
	            chaine_temp.setDownloadable(Boolean.parseBoolean(c.getString(c.getColumnIndex("downloadable"))));
	            // refresh is parsed from its text form, so a null or non-numeric value throws
	            // NumberFormatException and stops the whole load with the cursor left open.
	            chaine_temp.setRefresh(Integer.parseInt(c.getString(c.getColumnIndex("refresh"))));
	            chaine_temp.setAccepted(Boolean.parseBoolean(c.getString(c.getColumnIndex("accepted"))));
	            chaine_temp.setHidden(Boolean.parseBoolean(c.getString(c.getColumnIndex("hidden"))));
	            chaine_temp.setDescription(c.getString(c.getColumnIndex("description")));
	            chaine_temp.setPubDate(c.getString(c.getColumnIndex("date_abo")));
	            chaine_temp.setLastBuild(c.getString(c.getColumnIndex("date_maj")));
	            chaine_temp.setIdOfBD(c.getString(c.getColumnIndex("ID")));
				chaine_temp.setHasCode(Boolean.parseBoolean(c.getString(c.getColumnIndex("hasCode"))));
	            chaine_temp.setEditable(Boolean.parseBoolean(c.getString(c.getColumnIndex("editable"))));
	            chaine_temp.setNew(Boolean.parseBoolean(c.getString(c.getColumnIndex("new"))));
	            listOfChannel.add(chaine_temp);
	            c.moveToNext();
				}			
			}
			c.close();
		}
	}
	
	/**
	 * Same mapping as getChainesPrivate without the type filter: every subscription whose user
	 * exists, sorted by ordre and appended to the caller's list.
	 */
	public void getChaines(ArrayList<Channel> listOfChannel){
		myDB=getReadableDataBase();
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT ID, channelID, user_email, title, author, icon,type, address, downloadable, refresh, hidden,accepted,ordre, description, date_abo, date_maj, hasCode, editable, new  FROM LFP_CHAINES,LFP_USERS WHERE LFP_CHAINES.user_email =LFP_USERS.Login ORDER BY LFP_CHAINES.ordre",null);
			int nbraw=0;
			try{
				// An IllegalStateException here is printed and leaves nbraw at 0. Nothing is
				// added, but the cursor is still closed below.
				nbraw=c.getCount();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
			
			if(nbraw>=1){
				c.moveToFirst();
				while(!c.isAfterLast()){
	            Channel chaine_temp=new Channel(this.getUser(c.getString(c.getColumnIndex("user_email"))));
	            chaine_temp.setId(c.getString(c.getColumnIndex("channelID")));
	            chaine_temp.setTitle(c.getString(c.getColumnIndex("title")));
	            chaine_temp.setDirecteur(c.getString(c.getColumnIndex("author")));
	            chaine_temp.setIcon(c.getString(c.getColumnIndex("icon")));
	            chaine_temp.setType(c.getString(c.getColumnIndex("type")));
	            chaine_temp.setAddress(c.getString(c.getColumnIndex("address")));
	            chaine_temp.setDownloadable(Boolean.parseBoolean(c.getString(c.getColumnIndex("downloadable"))));
	            chaine_temp.setRefresh(Integer.parseInt(c.getString(c.getColumnIndex("refresh"))));
	            chaine_temp.setAccepted(Boolean.parseBoolean(c.getString(c.getColumnIndex("accepted"))));
	            chaine_temp.setHidden(Boolean.parseBoolean(c.getString(c.getColumnIndex("hidden"))));
	            chaine_temp.setDescription(c.getString(c.getColumnIndex("description")));
	            chaine_temp.setPubDate(c.getString(c.getColumnIndex("date_abo")));
	            chaine_temp.setLastBuild(c.getString(c.getColumnIndex("date_maj")));
	            chaine_temp.setIdOfBD(c.getString(c.getColumnIndex("ID")));
				chaine_temp.setHasCode(Boolean.parseBoolean(c.getString(c.getColumnIndex("hasCode"))));
	            chaine_temp.setEditable(Boolean.parseBoolean(c.getString(c.getColumnIndex("editable"))));
	            chaine_temp.setNew(Boolean.parseBoolean(c.getString(c.getColumnIndex("new"))));
	            listOfChannel.add(chaine_temp);
	            c.moveToNext();
				}			
			}
			c.close();
		}
	}
	
	public void getChaine(String id, Channel chan){
		myDB=getReadableDataBase();
		if(myDB!=null){
			// Fills chan from the subscription row whose ID is id. chan is left as it was when no
			// such subscription exists.
			Cursor c=myDB.rawQuery("SELECT ID, channelID, user_email, title, author, icon,type, address, downloadable, refresh, hidden,accepted,ordre, description, date_abo, date_maj, hasCode, editable, new  FROM LFP_CHAINES,LFP_USERS WHERE LFP_CHAINES.ID = ? AND LFP_CHAINES.user_email =LFP_USERS.Login ORDER BY ordre",new String[]{String.valueOf(id)});
			// Only the first row is copied. The subscriber User inside chan is left unchanged
			// here, unlike the list loaders, which build each Channel from getUser.
			if(c.getCount()>=1){
				c.moveToFirst();
	            chan.setId(c.getString(c.getColumnIndex("channelID")));
	            chan.setTitle(c.getString(c.getColumnIndex("title")));
	            chan.setDirecteur(c.getString(c.getColumnIndex("author")));
	            chan.setIcon(c.getString(c.getColumnIndex("icon")));
	            chan.setType(c.getString(c.getColumnIndex("type")));
	            chan.setAddress(c.getString(c.getColumnIndex("address")));
	            chan.setDownloadable(Boolean.parseBoolean(c.getString(c.getColumnIndex("downloadable"))));
	            chan.setRefresh(Integer.parseInt(c.getString(c.getColumnIndex("refresh"))));
	            chan.setAccepted(Boolean.parseBoolean(c.getString(c.getColumnIndex("accepted"))));
	            chan.setHidden(Boolean.parseBoolean(c.getString(c.getColumnIndex("hidden"))));
	            chan.setDescription(c.getString(c.getColumnIndex("description")));
	            chan.setPubDate(c.getString(c.getColumnIndex("date_abo")));
	            chan.setLastBuild(c.getString(c.getColumnIndex("date_maj")));
	            chan.setIdOfBD(c.getString(c.getColumnIndex("ID")));
	            chan.setHasCode(Boolean.parseBoolean(c.getString(c.getColumnIndex("hasCode"))));
	            chan.setEditable(Boolean.parseBoolean(c.getString(c.getColumnIndex("editable"))));
	            chan.setNew(Boolean.parseBoolean(c.getString(c.getColumnIndex("new"))));
			}
			c.close();
		}
	}
	
	/**
	 * Returns the user's global refresh delay, or -1 when the user has no LFP_REFRESH row. Only
	 * the first distinct value is read, so with several differing rows one of them is returned.
	 */
	public int getTimeforChannelRefresh(String email){
		
		myDB=getReadableDataBase();
		
		int refresh=-1;
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT DISTINCT refreshGlobal  FROM LFP_REFRESH WHERE email = ?", new String[]{String.valueOf(email)});
			int nbraw=c.getCount();
				
			if(nbraw>0){
			    c.moveToFirst();
			    refresh=c.getInt(c.getColumnIndex("refreshGlobal"));
			}

			c.close();
		}
		return refresh;
	}
	
	/**
	 * Adds every distinct per-subscription refresh value to the caller's set and keeps the entries
	 * already there. Example: rows with refresh 30, 60 and 30 give DISTINCT 30, 60, and both are
	 * added. An empty table adds nothing, because the loop then runs zero times.
	 */
	public void getTimeforPictureRefresh(SortedSet<Integer> set){
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT DISTINCT refresh  FROM LFP_CHAINES ORDER BY refresh", null);
			int nbraw=c.getCount();
			c.moveToFirst();
			
			for(int i=0;i<nbraw;i++){
				int temp=c.getInt(c.getColumnIndex("refresh"));
				// add the refresh delay only if not already in the set
				if (!set.contains(temp))
					set.add(temp);
				
				c.moveToNext();
			}
			c.close();
		}
		return;
	}

	/**
	 * Returns one User per LFP_REFRESH row with this global delay, or null (not an empty list)
	 * when there are none. A row whose email has no LFP_USERS match adds a null element, since
	 * getUser returns null.
	 */
	public ArrayList<User> getChannelsRefresh(int refreshGlobal) {

		myDB = getReadableDataBase();

		ArrayList<User> tab_temp = null;

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT email  FROM LFP_REFRESH WHERE refreshGlobal = ?", new String[]{String.valueOf(refreshGlobal)});
			int nbraw = c.getCount();
			if (nbraw > 0) {
				tab_temp = new ArrayList<User>();
				c.moveToFirst();
				for (int i = 0; i < nbraw; i++) {
					tab_temp.add(this.getUser(c.getString(c.getColumnIndex("email"))));
					c.moveToNext();
				}
			}
			c.close();
		}

		return tab_temp;
	}
	
	/**
	 * Counts this user's subscription rows. Also returns 0 when no handle is available.
	 */
	public int getNbChannelUser(String email){
		
		myDB=getReadableDataBase();
		
		int nbraw=0;
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT channelID,user_email,title FROM LFP_CHAINES WHERE user_email = ?",new String[]{String.valueOf(email)});
			nbraw=c.getCount();
			c.close();
		
		}
		return nbraw;
	}
	
	/**
	 * Returns the distinct large picture URLs of one show, ordered by show order and then by
	 * picture order. When nothing matches it returns an empty array, and it returns null only
	 * without a handle, unlike getShow and getChannelsUser.
	 */
	public String[] getPicture(String iD, String showID){
		
		myDB=getReadableDataBase();
	
		String []liste_photo=null;
	
		if(myDB!=null){
			// ID selects the subscription row, and the join maps it to its channelID. Pictures are
			// therefore shared by every subscriber of that channel.
			Cursor c=myDB.rawQuery("SELECT DISTINCT pictureURLLarge FROM LFP_PICT, LFP_CHAINES WHERE ID = ? " +"AND LFP_PICT.channelID = LFP_CHAINES.channelID AND showID = ? ORDER BY showOrdre,pictOrdre",new String[]{String.valueOf(iD), String.valueOf(showID)});
			int nbraw=c.getCount();
  	      
			liste_photo =new String[nbraw];
			if(nbraw>=1){
				c.moveToFirst();
				for(int i=0;i<nbraw;i++){
					liste_photo[i]=c.getString(c.getColumnIndex("pictureURLLarge"));
					c.moveToNext();
				}
			}				
			c.close();
		}	
		return liste_photo;
	}
	
	/**
	 * Returns null rather than an empty array when the user has no subscriptions. delete_channels
	 * checks for exactly that.
	 */
	public String[] getChannelsUser(String email) {

		myDB = getReadableDataBase();

		String[] liste_chaine = null;

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT channelID FROM LFP_CHAINES WHERE user_email = ?", new String[]{String.valueOf(email)});
			int nbraw = c.getCount();

			if (nbraw >= 1) {
				liste_chaine = new String[nbraw];
				c.moveToFirst();
				for (int i = 0; i < nbraw; i++) {
					liste_chaine[i] = c.getString(c.getColumnIndex("channelID"));
					c.moveToNext();
				}
			}
			c.close();
		}
		return liste_chaine;
	}
	
	/**
	 * Returns the show IDs of the channel behind subscription ID, one per showOrdre group, or null
	 * when there are none. Two shows with the same showOrdre value produce a single entry.
	 */
	public String[] getShow(String iD){
		
		myDB=getReadableDataBase();
	
		String []liste_show=null;
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT showID  FROM LFP_PICT, LFP_CHAINES WHERE ID = ? AND LFP_CHAINES.channelID = LFP_PICT.channelID GROUP BY showOrdre ORDER BY ID,showOrdre ",new String[]{String.valueOf(iD)});
			int nbraw=c.getCount();
  	      
			if(nbraw>=1){
				liste_show =new String[nbraw];
				c.moveToFirst();
				for(int i=0;i<nbraw;i++){
					liste_show[i]=c.getString(c.getColumnIndex("showID"));
					c.moveToNext();
				}
			}				
			c.close();
		}	
		
		return liste_show;
	}
	
	/**
	 * Returns one entry per matching LFP_PICT row, without DISTINCT, so a showID repeats as often
	 * as it has rows. Returns null when there are none.
	 */
	public String[] getShowByCHID(String chiD) {

		myDB = getReadableDataBase();

		String[] liste_show = null;

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT showID  FROM LFP_PICT WHERE channelID = ? ", new String[]{String.valueOf(chiD)});
			int nbraw = c.getCount();

			if (nbraw >= 1) {
				liste_show = new String[nbraw];
				c.moveToFirst();
				for (int i = 0; i < nbraw; i++) {
					liste_show[i] = c.getString(c.getColumnIndex("showID"));
					c.moveToNext();
				}
			}
			c.close();
		}

		return liste_show;
	}
	
	/**
	 * Appends distinct thumbnail URLs to the caller's list in show and picture order. moveToFirst
	 * reads the first row and moveToNext the rest, so an empty result adds nothing.
	 */
	public void getThumbnail(String iD, String showID, ArrayList<String> mes_thumbnails){
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT DISTINCT pictureURLThum FROM LFP_PICT, LFP_CHAINES WHERE ID = ? AND LFP_CHAINES.channelID = LFP_PICT.channelID" +
					" AND showID = +? ORDER BY showOrdre,pictOrdre ",new String[]{String.valueOf(iD), String.valueOf(showID)});
			if(c.moveToFirst())
				mes_thumbnails.add(c.getString(c.getColumnIndex("pictureURLThum")));
			
			while(c.moveToNext()){
				mes_thumbnails.add(c.getString(c.getColumnIndex("pictureURLThum")));				
			}			
			c.close();
		}
	}
	
	/**
	 * Title of the subscription row with this ID, or null.
	 */
	public String getTitle(String iD){
		
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT title FROM LFP_CHAINES WHERE ID = ?",new String[]{String.valueOf(iD)});
			if(c.getCount()>=1){
				c.moveToFirst();
   	         	temp=c.getString(c.getColumnIndex("title"));
   	         	c.close();
			}else{
				c.close();
			}		
		}	
	
		return temp;
	}
	
	/**
	 * Title from the first subscription row with this channelID, whichever user that row belongs
	 * to. Returns null when there is none.
	 */
	public String getTitleWithChanID(String ChaniD){
		String temp=null;
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT title FROM LFP_CHAINES WHERE channelID = ?",new String[]{String.valueOf(ChaniD)});
			if(c.getCount()>=1){
				c.moveToFirst();
				temp=c.getString(c.getColumnIndex("title"));
				c.close();
			}else{
				c.close();
			}		
		}	
	
		return temp;
	}
	
	
	/**
	 * Matches showID across all channels and returns the showName of the first row found.
	 */
	public String getShowTitle(String showID){
		
		String temp=null;
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT showName FROM LFP_PICT WHERE showID = ?",new String[]{String.valueOf(showID)});
			if(c.getCount()>=1){
				c.moveToFirst();
   	         	temp=c.getString(c.getColumnIndex("showName"));
   	         	c.close();
			}else{
				c.close();
			}		
		}	
	
		return temp;
	}

	/**
	 * The picture is found by its large URL within the channel of subscription ID. Returns null
	 * when it is not found.
	 */
	public String getPictureTitle(String iD, String pictureURLLarge){
		
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT pictTitle FROM LFP_PICT, LFP_CHAINES WHERE ID = ? AND pictureURLLarge = ? "+
			"AND LFP_PICT.channelID = LFP_CHAINES.channelID",new String[]{String.valueOf(iD), String.valueOf(pictureURLLarge)});
			if(c.getCount()>=1){
				c.moveToFirst();
			    temp=c.getString(c.getColumnIndex("pictTitle"));
			     c.close();
			}else{
				c.close();
			}		
		}	
	
		return temp;
	}
	
	/**
	 * Same join and match as getPictureTitle, but returns the link column.
	 */
	public String getPictureLink2(String iD, String pictureURLLarge){
		
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT link FROM LFP_PICT, LFP_CHAINES WHERE ID = ? AND pictureURLLarge = ? "+
			"AND LFP_PICT.channelID = LFP_CHAINES.channelID",new String[]{String.valueOf(iD), String.valueOf(pictureURLLarge)});
			if(c.getCount()>=1){
				c.moveToFirst();
 	         	temp=c.getString(c.getColumnIndex("link"));
 	         	c.close();
			}else{
				c.close();
			}		
		}	
	
		return temp;
	}
	
	/**
	 * Returns the author column of the subscription row, not its user_email column. Returns null
	 * when the ID matches nothing.
	 */
	public String getEmailUser(String iD){
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT author FROM LFP_CHAINES WHERE ID = ?",new String[]{String.valueOf(iD)});
			if(c.getCount()>=1){
				c.moveToFirst();
				temp=c.getString(c.getColumnIndex("author"));
				c.close();
			}else{
				c.close();
			}
			 		
		}	
		
		return temp;
	}

	/**
	 * Returns -1 when the user has no LFP_REFRESH row or no handle is available.
	 */
	public int getRefreshGlobal(String email) {

		myDB = getReadableDataBase();

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT refreshGlobal FROM LFP_REFRESH WHERE email = ?", new String[]{String.valueOf(email)});
			if (c.getCount() >= 1) {
				c.moveToFirst();
				int i = c.getInt(c.getColumnIndex("refreshGlobal"));
				c.close();
				return i;
			} else {
				c.close();

			}
		}

		return -1;
	}
	
	/**
	 * Refresh delay of one user's subscription to the channel. Returns -1 when that subscription
	 * does not exist.
	 */
	public int getRefresh(String chID, String email){
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT refresh FROM LFP_CHAINES WHERE channelID = ? AND user_email = ?",new String[]{String.valueOf(chID), String.valueOf(email)});
			if(c.getCount()>=1){
				c.moveToFirst();
                int i=c.getInt(c.getColumnIndex("refresh"));
                c.close();
                return i;
            }else{
            	c.close();
            	
            }	
		}	
		
		return -1;
	}
	
	/**
	 * Returns the type text of the subscription row, such as the 'private' value that
	 * getChainesPrivate filters on, or null.
	 */
	public String getType(String iD){
		
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT type FROM LFP_CHAINES WHERE ID = ?",new String[]{String.valueOf(iD)});
			if(c.getCount()>=1){
				c.moveToFirst();
 	         	temp=c.getString(c.getColumnIndex("type"));
 	         	c.close();
			}else{
				c.close();
			}		
		}	
		return temp;
	}
	
	/**
	 * Returns the icon column of the subscription row with this ID, or null.
	 */
	public  String getIcon(String iD){
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT icon FROM LFP_CHAINES WHERE ID = ?",new String[]{String.valueOf(iD)});
			if(c.getCount()>=1){
				c.moveToFirst();
                temp=c.getString(c.getColumnIndex("icon"));
                c.close();
            }else{
            	c.close();
            } 		
		}	
	
		return temp;
	}
	
	/**
	 * Returns the code column of one user's subscription, or null when that subscription is
	 * absent.
	 */
	public  String getCode(String chID, String email){
		String temp=null;
	
		myDB=getReadableDataBase();
	
		if (myDB != null) {

			Cursor c = myDB.rawQuery("SELECT code FROM LFP_CHAINES WHERE channelID = ? AND user_email = ?", new String[]{String.valueOf(chID), String.valueOf(email)});

			if (c.getCount() >= 1) {
				c.moveToFirst();
				temp = c.getString(c.getColumnIndex("code"));
				c.close();
			} else {
				c.close();
			}
		}	
	
		return temp;
	}

	/**
	 * Returns "" rather than null when the ID matches nothing or no handle is available. A stored
	 * null column still comes back as null.
	 */
	public String getLastShowlay(String iD) {
		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT lastShowPlay FROM LFP_CHAINES WHERE ID = ?", new String[]{String.valueOf(iD)});
			if (c.getCount() >= 1) {
				c.moveToFirst();
				String string = c.getString(c.getColumnIndex("lastShowPlay"));
				c.close();
				return string;
			} else {
				c.close();

			}
		}
		return "";

	}
	
	/**
	 * Same empty-string fallback as getLastShowlay, for the lastPictPlay column.
	 */
	public String getLastPictPlay(String iD) {
		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT lastPictPlay FROM LFP_CHAINES WHERE ID = ?", new String[]{String.valueOf(iD)});
			if (c.getCount() >= 1) {
				c.moveToFirst();
				String string = c.getString(c.getColumnIndex("lastPictPlay"));
				c.close();
				return string;
			} else {
				c.close();

			}
		}
		return "";

	}
	
	/**
	 * Picks one row from LFP_LAST_PLAYED_CHAN by comparing dates, maps its auth string to a user,
	 * and returns that user's subscription ID for the channel. Returns "" for an empty table, no
	 * handle, or an auth string with no user. getID can still return null when the user no longer
	 * has that subscription.
	 */
	public String getLastPlayedChannel() {
		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT auth_string, lastPlayedChannel, lastPlayedDate FROM LFP_LAST_PLAYED_CHAN", null);
			int nbraw = c.getCount();
			if (nbraw >= 1) {
				c.moveToFirst();
				//set the last date
				String date = c.getString(c.getColumnIndex("lastPlayedDate"));
				String auth_string = c.getString(c.getColumnIndex("auth_string"));
				String channelId = c.getString(c.getColumnIndex("lastPlayedChannel"));
				c.moveToNext();
				for (int i = 1; i < nbraw; i++) {
					// get date
					String date_temp = c.getString(c.getColumnIndex("lastPlayedDate"));
					// The candidate replaces the current pick whenever compareDate(current,
					// candidate) returns false. Example with rows R1, R2 and R3: R1 starts; R2
					// replaces it if compareDate(R1, R2) is false; R3 is then compared against
					// whichever row survived.
					if (!DorvaDorApplication.compareDate(DorvaDorApplication.transformDate(date), DorvaDorApplication.transformDate(date_temp))) {

						date = date_temp;
						auth_string = c.getString(c.getColumnIndex("auth_string"));
						channelId = c.getString(c.getColumnIndex("lastPlayedChannel"));
					}
					c.moveToNext();
				}
				// Closed before getUserByAUTH_STRING and getID run, because both reassign myDB and
				// open their own cursors.
				c.close();
				// get the right user to complete the last play channel
				User user = getUserByAUTH_STRING(auth_string);

				if (user == null) {
					return "";
				} else {
					return getID(channelId, user.getEmail());
				}

			} else {
				c.close();
			}
		}
		return "";

	}
	
	/**
	 * Returns the icon of one show in the channel of subscription ID, or null when the show is
	 * absent.
	 */
	public String getShowIcon2(String iD, String showId){
		
		String temp=null;
		
		myDB=getReadableDataBase();
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT DISTINCT showIcon FROM LFP_CHAINES, LFP_PICT WHERE ID = ? AND LFP_CHAINES.channelID = LFP_PICT.channelID" +
					" AND showID = ? GROUP BY showID ORDER BY showName ",new String[]{String.valueOf(iD), String.valueOf(showId)});
			if(c.getCount()>=1){
				c.moveToFirst();
                temp=c.getString(c.getColumnIndex("showIcon"));
                c.close();
            }else{
            	c.close();
            } 		
		}	
	
		return temp;
	}
	

	/**
	 * Total number of subscription rows across all users.
	 */
	public int getNbChannel(){
		
		myDB=getReadableDataBase();
		
		int nbraw=0;
				
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT channelID FROM LFP_CHAINES",null);
			nbraw=c.getCount();
			c.close();
		}
		return nbraw;				
	}
	
	/**
	 * Counts the subscriptions to this channel across all users. delete_channelAndPict calls it
	 * after deleting one subscription, to see whether any remain.
	 */
	public int getNbChannel(String chID){
		
		myDB=getReadableDataBase();
		
		int nbraw=0;
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT channelID FROM LFP_CHAINES WHERE channelID = ?",new String[]{String.valueOf(chID)});
			nbraw=c.getCount();
			c.close();
		}
		return nbraw;
	}
	
	/**
	 * ID of one user's subscription to the channel, or null. getLastPlayedChannel returns this
	 * value directly.
	 */
	public String getID(String channelID, String email) {

		String temp = null;

		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT ID FROM LFP_CHAINES WHERE channelID = ? AND  user_email = ?", new String[]{String.valueOf(channelID), String.valueOf(email)});

			if (c.getCount() >= 1) {

				c.moveToFirst();
				temp = c.getString(c.getColumnIndex("ID"));
				c.close();
			} else {
				c.close();

			}
		}
		return temp;

	}
	
	// ID of the first accepted subscription to this channel
	public String getID(String channelID) {

		String temp = null;

		myDB = getReadableDataBase();
		if (myDB != null) {
			// Matches only the exact lowercase text 'true', which is what updateCheck writes
			// through String.valueOf.
			Cursor c = myDB.rawQuery("SELECT ID FROM LFP_CHAINES WHERE channelID = ? AND accepted = 'true' ", new String[]{String.valueOf(channelID)});

			if (c.getCount() >= 1) {
				c.moveToFirst();
				temp = c.getString(c.getColumnIndex("ID"));
				c.close();
			} else {
				c.close();

			}
		}
		return temp;
	}
	
	/**
	 * Returns all users, or null when the table is empty. contains_anonymUser checks for that
	 * null.
	 */
	public ArrayList<User> getUser(){
		myDB=getReadableDataBase();
		
		ArrayList<User> user=null ;
	
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT Login,auth_string,dajout, dupdate, activer FROM LFP_USERS",null);
			int nbraw=c.getCount();
			if(nbraw>=1){
				c.moveToFirst();
				user= new ArrayList<User>();
				for (int i = 0; i < nbraw; i++) {
					user.add(new User(c.getString(c.getColumnIndex("Login")), c.getString(c.getColumnIndex("auth_string")), c
							.getString(c.getColumnIndex("dajout")), c.getString(c.getColumnIndex("dupdate")), c.getInt(c.getColumnIndex("activer"))));
					c.moveToNext();
				}
			}
			c.close();
		}	
		
		return user;
	}
	
	/**
	 * Returns the first user with this Login, or null. The channel loaders build each Channel from
	 * this result.
	 */
	public User getUser(String email){
		
		myDB=getReadableDataBase();
		
		User user=null;
	  
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT Login,auth_string,dajout, dupdate, activer FROM LFP_USERS WHERE Login = ?",new String[]{String.valueOf(email)});
			
			if(c.getCount()>=1){
				c.moveToFirst();
				user = new User(c.getString(c.getColumnIndex("Login")), c.getString(c.getColumnIndex("auth_string")), c.getString(c
							.getColumnIndex("dajout")), c.getString(c.getColumnIndex("dupdate")), c.getInt(c.getColumnIndex("activer")));
			}
			c.close();
		}	
		return user;
	}
	
	/**
	 * Returns the first user with this auth string, or null. getLastPlayedChannel turns a null
	 * result into "".
	 */
	public User getUserByAUTH_STRING(String auth_string) {

		myDB = getReadableDataBase();

		User user = null;

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT Login,auth_string,dajout, dupdate, activer FROM LFP_USERS WHERE auth_string = ?", new String[]{String.valueOf(auth_string)});

			if (c.getCount() >= 1) {
				c.moveToFirst();
				user = new User(c.getString(c.getColumnIndex("Login")), c.getString(c.getColumnIndex("auth_string")), c
						.getString(c.getColumnIndex("dajout")), c.getString(c.getColumnIndex("dupdate")), c.getInt(c.getColumnIndex("activer")));
			}
			c.close();
		}
		return user;
	}
	
	/**
	 * Returns only users whose activer is 1, or null when there are none.
	 */
	public ArrayList<User> getActivatedUser(){
		myDB=getReadableDataBase();
		
		ArrayList<User> user=null;
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT Login,auth_string,dajout, dupdate, activer FROM LFP_USERS WHERE activer = 1",null);
			int nbraw=c.getCount();
			if(nbraw>=1){
				c.moveToFirst();
				user= new ArrayList<User>();
				for (int i = 0; i < nbraw; i++) {
					user.add(new User(c.getString(c.getColumnIndex("Login")), c.getString(c.getColumnIndex("auth_string")), c
							.getString(c.getColumnIndex("dajout")), c.getString(c.getColumnIndex("dupdate")), c.getInt(c.getColumnIndex("activer"))));
					c.moveToNext();
	            }
			}
			c.close();
		}		
		return user;
	}

	/**
	 * True when LFP_USERS has at least one row. False when it is empty or no handle is available.
	 */
	public boolean hasUser() {
		boolean result = true;

		myDB = getReadableDataBase();
		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT Login,auth_string FROM LFP_USERS", null);
			int nbraw = c.getCount();
			if (nbraw >= 1) {
				c.close();
				return result;
			} else {
				c.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * Number of LFP_USERS rows, or 0 when no handle is available.
	 */
	public int getNbUser() {

		myDB = getReadableDataBase();

		int count;

		if (myDB != null) {
			Cursor c = myDB.rawQuery("SELECT Login,auth_string FROM LFP_USERS", null);
			count = c.getCount();
			c.close();
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Inserts one show row for a channel. showIcon is stored with a trailing space, for example
	 * "a.png" becomes "a.png ", and a null icon becomes "null ". A null cID, sID or sName makes
	 * bindString throw IllegalArgumentException.
	 */
	public void insertTabPict(String cID, String sID, String sName, String showIcon, int showOrdre) {

		myDB = getWriteableDataBase();
		if (myDB != null) {

			final String sql = "INSERT INTO LFP_PICT (channelID, showID, showName, showIcon,showOrdre) "
					+ "VALUES (?, ?, ?, ?, ?)";

			final SQLiteStatement statement = myDB.compileStatement(sql);
			statement.bindString(1, cID);
			statement.bindString(2, sID);
			statement.bindString(3, sName);
			statement.bindString(4, new StringBuilder(String.valueOf(showIcon)).append(" ").toString());
			statement.bindLong(5, showOrdre);

			statement.execute();
			statement.close();
		}
	}
	
	/**
	 * Inserts a subscription only when existChanel finds none for this channelID and user. A
	 * repeated call, or a call with no writable handle, does nothing. Every string argument must
	 * be non-null, since bindString rejects null.
	 */
	public void insertTabChaine(String cID, String user_email,String title, String author,String icon, String type, String address, String downloadable, int refresh, String hidden,
			String accepted, String description, String date_abo,String date_maj, String code, String lastPlayShow, String lastPlayPict, String hasCode, int ordre, String editable, String is_new){
		
		
		// insert only if this user is not already subscribed to the channel
		if(!this.existChanel(cID, user_email)){
			myDB=getWriteableDataBase();
			
			if(myDB!=null){
			
			final String sql="INSERT INTO LFP_CHAINES " +
					"(channelID, user_email, title, author, icon,type, address, downloadable, refresh, " +
					"hidden,accepted,ordre, description, date_abo, date_maj, code,  lastShowPlay, lastPictPlay,hasCode, editable, new ) " +
					"VALUES (?,?, ?, ?, ?,?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)";
	  		
			final SQLiteStatement statement = myDB.compileStatement(sql);		 

			// Bind positions follow the column list in sql, so adding a column means renumbering
			// every later index.
			statement.bindString(1,cID);
			statement.bindString(2,user_email);
			statement.bindString(3,title);
			statement.bindString(4,author);
			statement.bindString(5,icon);
			statement.bindString(6,type);
			statement.bindString(7,address);
			statement.bindString(8,downloadable);		 	
			statement.bindLong(9,refresh);
			statement.bindString(10,hidden);
			statement.bindString(11,accepted);
			statement.bindLong(12,ordre);
			statement.bindString(13,description);
			statement.bindString(14,date_abo);
			statement.bindString(15,date_maj);
			statement.bindString(16,code);
			statement.bindString(17,lastPlayShow);
			statement.bindString(18,lastPlayPict);	
			statement.bindString(19,hasCode);
			statement.bindString(20,editable);
			statement.bindString(21,is_new);
			statement.execute();
			statement.close();
			}
		}

	}
	
	/**
	 * Checks for an existing row, then either inserts a new one or updates refreshGlobal on all
	 * rows with this email. Each branch opens its own writable handle.
	 */
	public void insertOrUpdateTabRefreshGlobal(String email,int refreshGlobal){
		
		//check if already exist
		if(!existGlobalRefresh(email)){
			myDB=getWriteableDataBase();
		
			if(myDB!=null){		
				String sql="INSERT INTO LFP_REFRESH (email, refreshGlobal) VALUES (?,?)";			
				final SQLiteStatement statement = myDB.compileStatement(sql);		
				statement.bindString(1,email);	 
				statement.bindLong(2,refreshGlobal);
						
				statement.execute();
				statement.close();		

			}
		//if so, update it.
		}else{
			myDB=getWriteableDataBase();
			
			if(myDB!=null){
				ContentValues content = new ContentValues();				  
				content.put("refreshGlobal", refreshGlobal);
				myDB.update("LFP_REFRESH",content, " email = ?",new String[]{String.valueOf(email)});
			}
		}
		
	}
	
	/**
	 * True as soon as any subscription row for the channel has accepted parsing as true. False
	 * when no row does, or when there are no rows.
	 */
	public boolean isAccepted(String channelID){
			
		myDB=getReadableDataBase();
		
		boolean accepted=false;
		
		if(myDB!=null){
			Cursor c=myDB.rawQuery("SELECT accepted FROM LFP_CHAINES WHERE channelID = ?",new String[]{String.valueOf(channelID)});
			if(c.getCount()>=1){
				c.moveToFirst();
	            while(!c.isAfterLast()){
	            	accepted=Boolean.parseBoolean(c.getString(c.getColumnIndex("accepted")));
	            	if (accepted) {
						break;
					} else {
						c.moveToNext();
					}
	            }			
			}
			c.close();
		}
					
		return accepted;
	}
	
	/**
	 * Copies user.getDate_update() into dupdate of the row whose Login is the user's email.
	 */
	public void updatedateMaj(User user){
			
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("dupdate",user.getDate_update());
			myDB.update("LFP_USERS",values, "Login = ?",new String[]{String.valueOf(user.getEmail())});
		}

		
	}
	
	/**
	 * Matched by the channel's id and its subscriber's email, so chan must carry a subscriber
	 * User, or getSpectateur().getEmail() throws.
	 */
	public void updateLastBuildDate(Channel chan){
		
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("date_maj",chan.getLastBuild());
			myDB.update("LFP_CHAINES",values, "channelID = ? AND user_email = ?",new String[]{String.valueOf(chan.getId()), String.valueOf(chan.getSpectateur().getEmail())});
		}
		
	}
	
	/**
	 * Updates the code column of the subscription selected by row ID, not by channelID and user.
	 */
	public void updatedateCode(String iD, String code){
		
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("code",code);
			myDB.update("LFP_CHAINES",values, "ID = ?",new String[]{String.valueOf(iD)});
		}
		
	}
	
	/**
	 * Writes user.getActiver() into activer. getActivatedUser later keeps only the rows where this
	 * equals 1.
	 */
	public void updateActiver(User user){
		
		myDB=getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("activer",user.getActiver());
			myDB.update("LFP_USERS",values, "Login = ?",new String[]{String.valueOf(user.getEmail())});
		}
		
	}

	/**
	 * Stores the flag as the text "true" or "false", matching what getID and isAccepted read back.
	 */
	public void updateCheck(boolean accepted, String channelID, String email) {

		myDB = getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("accepted",String.valueOf(accepted));
			myDB.update("LFP_CHAINES",values, "channelID = ? AND user_email = ?",new String[]{String.valueOf(channelID), String.valueOf(email)});
			}
		}
		
	/**
	 * Stores the flag as the text "true" or "false", which the channel loaders read back with
	 * parseBoolean.
	 */
	public void updateNew(boolean is_new, String channelID, String email) {

		myDB = getWriteableDataBase();
	
		if(myDB!=null){
			ContentValues values=new ContentValues();
			values.put("new",String.valueOf(is_new));
			myDB.update("LFP_CHAINES",values, "channelID = ? AND user_email = ?",new String[]{String.valueOf(channelID), String.valueOf(email)});
			}
		}
	
	/**
	 * Stores nv_ordre plus 10, so 3 becomes 13. getChaines and getChainesPrivate sort by this
	 * stored value.
	 */
	public void updateOrdre(String channelID,String email, int nv_ordre) {

		myDB = getWriteableDataBase();
		
		if(myDB!=null){
			ContentValues values2=new ContentValues();
			values2.put("ordre",nv_ordre+10);
			myDB.update("LFP_CHAINES",values2, "channelID = ? AND user_email = ?",new String[]{String.valueOf(channelID), String.valueOf(email)});
		}
	}

	/**
	 * Records the show ID that getLastShowlay later returns for this subscription.
	 */
	public void updateLastShow(String channelID, String email, String showID) {

		myDB = getWriteableDataBase();
	
		if (myDB != null) {
			ContentValues values = new ContentValues();
			values.put("lastShowPlay", showID);
			myDB.update("LFP_CHAINES", values, "channelID = ? AND user_email = ?", new String[]{String.valueOf(channelID), String.valueOf(email)});
		}

	}
	
	/**
	 * Records the picture ID that getLastPictPlay later returns for this subscription.
	 */
	public void updateLastPict(String channelID, String email, String pictID) {

		myDB = getWriteableDataBase();

		if (myDB != null) {
			ContentValues values = new ContentValues();
			values.put("lastPictPlay", pictID);
			myDB.update("LFP_CHAINES", values, "channelID = ? AND user_email = ?", new String[]{String.valueOf(channelID), String.valueOf(email)});
		}

	}
	
	/**
	 * Replaces the account's last played entry by deleting and then inserting, so at most one row
	 * per auth_string results from this method. Any exception, including a null bind, is
	 * swallowed. Such an exception can leave the delete done without the insert.
	 */
	public void updateOrInsertLastPlayedChannel(String auth_string, String lastPlayChannel, String lastPlayDate) {

		try{
		myDB = getWriteableDataBase();
		if (myDB != null) {

			// keep a single last played entry per account
			myDB.delete("LFP_LAST_PLAYED_CHAN", "auth_string = ?", new String[]{String.valueOf(auth_string)});
			final String sql = "INSERT INTO LFP_LAST_PLAYED_CHAN (auth_string, lastPlayedChannel, lastPlayedDate) "
					+ "VALUES (?, ?, ?)";

			final SQLiteStatement statement = myDB.compileStatement(sql);
			statement.bindString(1, auth_string);
			statement.bindString(2, lastPlayChannel);
			statement.bindString(3, lastPlayDate);

			statement.execute();
			statement.close();
		}
		}catch(Exception e){
		}

	}	
}
