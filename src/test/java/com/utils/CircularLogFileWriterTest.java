/*
 * Checks that the writer, capped at a number of characters, keeps the newest text and trims the
 * oldest once a write would overflow the file.
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CircularLogFileWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The date format is a fixed letter, so each entry is "x: text\n". */
	@Test
	public void aFlushKeepsTheEarlierEntriesThatStillFit() throws Exception {
		File log = folder.newFile("log.txt");
		// Capacity 24: first (9 characters) and second (10) make 19 and fit; third adds 9, 28 in
		// all, so the 4 oldest characters go and the file keeps exactly 24.
		CircularLogFileWriter writer = new CircularLogFileWriter(24, log, "'x'");
		writer.write("first");
		writer.flush();
		writer.write("second");
		writer.flush();
		assertEquals("x: first\nx: second\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));

		writer.write("third");
		writer.close();
		assertEquals("the oldest characters make room", "irst\nx: second\nx: third\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}
}
