/*
 * Checks EaseUtils group and file helpers against the EMServer fixture. The seeded server provides
 * group names, member counts and member order. Once disconnected, getGroupFromServer falls back to
 * the local group manager, and null groups give 0 or an empty list. parseUri must turn a file in
 * the app's files directory into a content Uri from the app's provider.
 */
package com.hyphenate.easeui.utils;

import android.net.Uri;

import com.hyphenate.chat.*;
import com.prirarix.whistle.module.chat.view.ChatActivityTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EaseUtilsTest {
	@After
	public void tearDown() {
		// Resets the shared fixture so one test's server state does not leak into the next.
		EMServer.reset();
	}

	@Test
	public void groupFromServerWithLocalFallbackMembersAndFileUri() throws Exception {
		ChatActivityTest.seed("");
		EMGroup group = EaseUtils.getGroupFromServer("g1");
		assertEquals("Class 1", group.getGroupName());
		assertEquals(4, EaseUtils.getMemberCount(group));
		assertEquals(Arrays.asList("u2", "u3", "u1", "u4"), EaseUtils.getMemberList(group));
		assertEquals("Other", EaseUtils.getGroupFromServer("g2").getGroupName());

		// From here on the server is unreachable, which exercises the local fallback.
		EMServer.setConnected(false);
		// Offline, g1 comes back as the very object the local manager holds, while g2 gives null.
		assertSame(EMClient.getInstance().groupManager().getGroup("g1"), EaseUtils.getGroupFromServer("g1"));
		assertNull(EaseUtils.getGroupFromServer("g2"));
		assertEquals(0, EaseUtils.getMemberCount(null));
		assertTrue(EaseUtils.getMemberList(null).isEmpty());

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
		Uri uri = EaseUtils.parseUri(RuntimeEnvironment.getApplication(), file.getPath());
		assertEquals("content", uri.getScheme());
		assertEquals("com.prirarix.whistle.provider", uri.getAuthority());
	}
}
