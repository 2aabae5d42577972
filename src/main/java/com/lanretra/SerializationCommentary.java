package com.lanretra;

import android.content.Context;

import com.utils.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Stores the lists of Commentary in the application's private files. The plain forms hold the
 * received comments; the forms with current=true hold the comments of the running slideshow, the
 * ones the user wrote himself, which Veilleur clears.
 */
public class SerializationCommentary {

	private static final String FILE_COMMENTARY = "commentary.ser";
	private static final String FILE_CURRENT_COMMENTARY = "commentary_current.ser";

	public static ArrayList<Commentary> deserialiser(Context ctx)
	{
		return deserialiser(ctx, false);
	}

	/**
	 * Never returns null: an empty list is given when nothing is stored or the file can't be read.
	 */
	public static ArrayList<Commentary> deserialiser(Context ctx, boolean current)
	{
		return read(ctx, current ? FILE_CURRENT_COMMENTARY : FILE_COMMENTARY);
	}

	public static void seralization(ArrayList<Commentary> list, Context ctx)
	{
		seralization(list, ctx, false);
	}

	public static void seralization(ArrayList<Commentary> list, Context ctx, boolean current)
	{
		write(list, ctx, current ? FILE_CURRENT_COMMENTARY : FILE_COMMENTARY);
	}

	/**
	 * Shared with SerializationFlash. Synchronized so that a list is never read while it is being
	 * written.
	 */
	@SuppressWarnings("unchecked")
	static synchronized ArrayList<Commentary> read(Context ctx, String fileName)
	{
		ArrayList<Commentary> list = null;
		if (ctx.getFileStreamPath(fileName).exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(fileName));
				try {
					list = (ArrayList<Commentary>) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("SerializationCommentary", "cannot read " + fileName + " : " + e);
			}
		}
		if (list == null) list = new ArrayList<Commentary>();
		return list;
	}

	static synchronized void write(ArrayList<Commentary> list, Context ctx, String fileName)
	{
		try {
			ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("SerializationCommentary", "cannot write " + fileName + " : " + e);
		}
	}
}
