/*
 * Checks, under Robolectric, that SHA.SHA1 and MD5.getMessageDigest give each byte as two
 * lowercase hex digits, with the zero kept as in the 06 of the SHA-1 of abc. It also checks that
 * SharePerefenceUtils.getBySp gives an empty string for any key missing from the named preferences
 * file, and that a value saved with saveBySp reads back.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.MD5;
import util.SHA;
import util.SharePerefenceUtils;

/** Rules the login and settings jobs rest on: the hash hex and the stored user data's defaults. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest extends AppTestBase {

	@Test
	public void hashesAreLowerCaseHexWithLeadingZeros() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA.SHA1("abc"));
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", SHA.SHA1(""));
		// what the backend stores as the login hash of 13800000001 / 123456
		assertEquals("5ee181738f70f003f4d494ffacc391cfdc11a201", SHA.SHA1("13800000001" + PASSWORD));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".getBytes()));
	}

	@Test
	public void getBySpGivesEmptyForMissingKeys() {
		Context ctx = RuntimeEnvironment.getApplication();
		HashMap<String, String> m = SharePerefenceUtils.getBySp(ctx, "userdata", "ZHSJH", "NAME");
		// A TreeMap sorts the keys, so the string is the same whatever order the HashMap holds
		// them in.
		assertEquals("{NAME=, ZHSJH=}", new TreeMap<String, String>(m).toString());
		SharePerefenceUtils.saveBySp(ctx, "userdata", Collections.singletonMap("ZHSJH", "13800000001"));
		m = SharePerefenceUtils.getBySp(ctx, "userdata", "ZHSJH", "NAME");
		assertEquals("{NAME=, ZHSJH=13800000001}", new TreeMap<String, String>(m).toString());
		// A different preferences file does not see the value saved to userdata, so the key comes
		// back empty.
		assertEquals("", SharePerefenceUtils.getBySp(ctx, "other", "ZHSJH").get("ZHSJH"));
	}
}
