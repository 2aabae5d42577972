package com.lanretra;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stores the list of flash notifications (Commentary carrying only channel and show ids) in the
 * application's private files, next to the comments of SerializationCommentary.
 */
public class SerializationFlash {

	private static final String FILE_FLASH = "flash.ser";

	/**
	 * Never returns null: an empty list is given when nothing is stored or the file can't be read.
	 */
	public static ArrayList<Commentary> deserialiser(Context ctx)
	{
		return SerializationCommentary.read(ctx, FILE_FLASH);
	}

	public static void seralization(ArrayList<Commentary> list, Context ctx)
	{
		SerializationCommentary.write(list, ctx, FILE_FLASH);
	}
}
