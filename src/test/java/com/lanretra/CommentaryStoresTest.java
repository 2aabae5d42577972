package com.lanretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The comment stores: received comments (CommentaryManager), flash notifications (FlashManager)
 * and the comments the user wrote on the running slideshow (ScreenSaver's comment dialog, read
 * back by LSPImageView, cleared by Veilleur).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentaryStoresTest {

	/**
	 * Catches: a store that does not survive a reload, loses the fields a comment is drawn with,
	 * keeps the oldest first, or shares its file with another store (a flash in the comment list,
	 * or Veilleur's clearing of the slideshow's comments wiping the received ones).
	 */
	@Test
	public void eachStoreKeepsItsOwnListAcrossReloads() {
		Context ctx = RuntimeEnvironment.getApplication();
		CommentaryManager.getInstance().addCommentary(ctx, "c1", "s1", "p1", "http://pics/p1.png", "first", "bob@example.org", null, 10, 20);
		CommentaryManager.getInstance().addCommentary(ctx, "c1", "s1", "p2", "http://pics/p2.png", "second", "eve@example.org", "me", 30, 40);
		FlashManager.getInstance().addFlashNotif(ctx, "c2", "s2");

		// as ScreenSaver's comment dialog: the user's own comment on the current picture
		ArrayList<Commentary> current = SerializationCommentary.deserialiser(ctx, true);
		current.add(new Commentary(" ", "mine", "Me", null, 50, 60, "c3", "s3", "p3"));
		SerializationCommentary.seralization(current, ctx, true);

		ArrayList<Commentary> received = SerializationCommentary.deserialiser(ctx);
		assertEquals(2, received.size());
		Commentary newest = received.get(0);
		assertEquals("second", newest.getMessage());
		assertEquals("eve@example.org", newest.getFrom());
		assertEquals("me", newest.getTo());
		assertEquals("http://pics/p2.png", newest.getPoster());
		assertEquals(30, newest.getXpourcent());
		assertEquals(40, newest.getYpourcent());
		assertEquals("p2", newest.getImageid());
		assertNull(received.get(1).getTo());

		ArrayList<Commentary> flashes = SerializationFlash.deserialiser(ctx);
		assertEquals(1, flashes.size());
		assertEquals("c2", flashes.get(0).getChannelid());
		assertEquals("s2", flashes.get(0).getShowid());

		current = SerializationCommentary.deserialiser(ctx, true);
		assertEquals(1, current.size());
		assertEquals("s3", current.get(0).getShowid());
		assertEquals("p3", current.get(0).getImageid());

		// as Veilleur: the slideshow's comments cleared, the others kept
		SerializationCommentary.seralization(new ArrayList<Commentary>(), ctx, true);
		assertTrue(SerializationCommentary.deserialiser(ctx, true).isEmpty());
		assertEquals(2, SerializationCommentary.deserialiser(ctx).size());
		assertEquals(1, SerializationFlash.deserialiser(ctx).size());
	}
}
