/*
 * Builds UUID strings from the current time in milliseconds plus a random long seeded at class
 * load.
 */
package com.utils;

import java.util.Random;
import java.util.UUID;

public class UUIDGenerator {
	static Random random;
	static {
		random=  new Random(System.currentTimeMillis());
	}
	
	public static String getNewUUID() {
		return new UUID(System.currentTimeMillis(), random.nextLong()).toString();
	}
}
