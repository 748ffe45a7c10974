package com.hyphenate.easeui.utils;

import android.net.Uri;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMServer;
import com.prirarix.whistle.module.chat.view.ChatActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EaseUtilsTest {
    @After
    public void tearDown() {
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

        EMServer.setConnected(false);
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
