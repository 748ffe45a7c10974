package com.prirarix.whistle.common.widget.chatrow;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.VoiceUtils;
import com.prirarix.whistle.module.chat.view.ChatActivity;
import com.prirarix.whistle.module.chat.view.ImageBrowseActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.prirarix.whistle.module.chat.view.ChatActivityTest.idle;
import static com.prirarix.whistle.module.chat.view.ChatActivityTest.open;
import static com.prirarix.whistle.module.chat.view.ChatActivityTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ChatRowTest {
    private ListView list;

    @After
    public void tearDown() {
        VoiceUtils.stop();
        EMServer.reset();
    }

    private ChatActivity chat(String user) {
        ChatActivity chat = open(false, user);
        list = chat.findViewById(R.id.list);
        return chat;
    }

    private AbstractWhistleChatRow row(int i) {
        return (AbstractWhistleChatRow) list.getChildAt(i);
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void eachMessageGetsItsRowAndItsJob() throws Exception {
        SchoolService school = TestSupport.school();
        school.files.put("chat.png", png(200, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/v.amr"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        seed("{'id':'t','from':'u2','to':'u1','time':1,'text':'hi [):] http://127.0.0.1/x'},"
                + "{'id':'c','from':'u2','to':'u1','time':2,'attributes':{'user_card_info':{'name':'Wang','head':''}}},"
                + "{'id':'k','from':'u2','to':'u1','time':3,'text':'Guide','attributes':{'url':'http://127.0.0.1/d','action_info':["
                + "{'type':'process','title':'P','content':['a','b']},{'type':'text','title':'T','content':'x'},"
                + "{'type':'hyperlink','title':'L','content':{'url':'http://127.0.0.1/l'}},{'type':'app','title':'A'},{'type':'pic','title':'P2'}]}},"
                + "{'id':'i','from':'u2','to':'u1','time':4,'type':'IMAGE','localUrl':'/tmp/none.png','remoteUrl':'http://127.0.0.1/none.png'},"
                + "{'id':'v','from':'u2','to':'u1','time':5,'type':'VOICE','localUrl':'/tmp/v.amr','length':30},"
                + "{'id':'s1','from':'u1','to':'u2','time':6,'text':'wait','status':'INPROGRESS'},"
                + "{'id':'s2','from':'u1','to':'u2','time':7,'text':'lost','status':'FAIL'},"
                + "{'id':'ai','from':'admin','to':'u1','time':8,'type':'IMAGE','remoteUrl':'" + school.url("files/chat.png") + "'}");
        ChatActivity chat = chat("u2");
        Class<?>[] kinds = {TextChatRow.class, AppCardChatRow.class, KnowCardChatRow.class, ImageChatRow.class,
                VoiceChatRow.class, TextChatRow.class, TextChatRow.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], row(i).getClass());
        }
        // text: links and smileys, acked
        Spanned text = (Spanned) ((TextView) row(0).findViewById(R.id.tv_chatcontent)).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(EMClient.getInstance().chatManager().getMessage("t").isAcked());
        // sent states
        assertEquals(View.VISIBLE, visibility(row(5), R.id.progress_bar));
        assertEquals(View.GONE, visibility(row(5), R.id.msg_status));
        assertEquals(View.GONE, visibility(row(6), R.id.progress_bar));
        assertEquals(View.VISIBLE, visibility(row(6), R.id.msg_status));
        // card
        assertEquals("Wang", ((TextView) row(1).findViewById(R.id.tv_chat_app_name)).getText().toString());
        row(1).findViewById(R.id.bubble).performClick();
        assertEquals("Wang", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // knowledge card: four items, see detail
        assertEquals(4, ((LinearLayout) ((ViewGroup) row(2).findViewById(R.id.center_container)).getChildAt(0)).getChildCount());
        row(2).findViewById(R.id.btn_see_detail).performClick();
        assertEquals("http://127.0.0.1/d", shadowOf(chat).getNextStartedActivity().getDataString());
        // image: viewer at it
        row(3).findViewById(R.id.bubble).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://127.0.0.1/none.png", browse.getStringArrayListExtra("images").get(0));
        // image from admin: from its URL, scaled to 120dp
        ChatActivity adminChat = chat("admin");
        final ImageView image = row(0).findViewById(R.id.image);
        TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Math.round(120 * adminChat.getResources().getDisplayMetrics().density), bitmap.getWidth());
        assertEquals(bitmap.getWidth() / 2, bitmap.getHeight());
        // voice: length, unread, play and stop
        list = chat.findViewById(R.id.list);
        assertEquals("30\"", ((TextView) row(4).findViewById(R.id.tv_length)).getText().toString());
        assertEquals(View.VISIBLE, visibility(row(4), R.id.iv_unread_voice));
        row(4).findViewById(R.id.bubble).performClick();
        idle();
        assertEquals("v", VoiceUtils.playingMsgId);
        assertTrue(EMClient.getInstance().chatManager().getMessage("v").isListened());
        assertTrue(((ImageView) row(4).findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
        row(4).findViewById(R.id.bubble).performClick();
        idle();
        assertNull(VoiceUtils.playingMsgId);
        assertFalse(((ImageView) row(4).findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void longPressMenuCopiesDeletesRepliesAndSwitchesSpeaker() throws Exception {
        seed("{'id':'t','from':'u2','to':'u1','time':1,'text':'@Li\u2005 hi'},{'id':'n','from':'u2','to':'u1','time':2,'text':'notice','attributes':{'msg_type':1}},"
                + "{'id':'v','from':'u2','to':'u1','time':3,'type':'VOICE','length':3},{'id':'g','from':'u2','to':'g1','text':'group'},"
                + "{'id':'o','from':'u3','to':'u1','text':'only'}");
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getStringExtra("data"));
            }
        };
        BroadcastHelper.registerReceiver("com.prirarix.whistle.chat_message_delete", receiver);
        BroadcastHelper.registerReceiver("com.prirarix.whistle.conversation_removed", receiver);
        ChatActivity chat = chat("u2");
        row(0).findViewById(R.id.bubble).performLongClick();
        View menu = row(0).popupWindow.getContentView();
        assertEquals(View.VISIBLE, visibility(menu, R.id.popup_copy));
        assertEquals(View.VISIBLE, visibility(menu, R.id.popup_delete));
        assertEquals(View.GONE, visibility(menu, R.id.popup_voice_model_change_tv));
        menu.findViewById(R.id.popup_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@Li hi", clipboard.getText().toString());

        row(1).findViewById(R.id.bubble).performLongClick();
        assertEquals(View.GONE, visibility(row(1).popupWindow.getContentView(), R.id.popup_copy));

        row(2).findViewById(R.id.bubble).performLongClick();
        menu = row(2).popupWindow.getContentView();
        assertEquals(View.GONE, visibility(menu, R.id.popup_item_reply));
        TextView speaker = menu.findViewById(R.id.popup_voice_model_change_tv);
        assertEquals(chat.getString(R.string.play_with_speaker_phone), speaker.getText().toString());
        speaker.performClick();
        assertFalse(WhistleApplication.getInstance().imSettingManager.isSpeakerOn());
        assertFalse(new IMSettingManager(chat).isSpeakerOn());

        row(0).findViewById(R.id.bubble).performLongClick();
        row(0).popupWindow.getContentView().findViewById(R.id.popup_item_reply).performClick();
        Intent reply = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(3, reply.getIntExtra("start_for", 0));
        assertTrue(reply.getBooleanExtra("is_for_reply", false));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, reply).setup().get();
        ListView conversations = findList(contacts.getWindow().getDecorView());
        int at = 0;
        while (!"Class 1".equals(conversations.getItemAtPosition(at))) {
            at++;
        }
        conversations.performItemClick(null, at, at);
        idle();
        List<EMMessage> group = EMClient.getInstance().chatManager().getConversation("g1").getAllMessages();
        EMMessage forwarded = group.get(group.size() - 1);
        assertEquals("@Li\u2005 hi", ((EMTextMessageBody) forwarded.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, forwarded.getChatType());
        assertEquals(EMMessage.Status.SUCCESS, forwarded.status());

        row(1).findViewById(R.id.bubble).performLongClick();
        row(1).popupWindow.getContentView().findViewById(R.id.popup_delete).performClick();
        idle();
        assertNull(EMClient.getInstance().chatManager().getMessage("n"));
        assertEquals(2, list.getAdapter().getCount());
        chat("u3");
        row(0).findViewById(R.id.bubble).performLongClick();
        row(0).popupWindow.getContentView().findViewById(R.id.popup_delete).performClick();
        idle();
        assertNull(EMClient.getInstance().chatManager().getConversation("u3"));
        assertEquals("[com.prirarix.whistle.chat_message_delete n, com.prirarix.whistle.conversation_removed null, "
                + "com.prirarix.whistle.chat_message_delete o]", heard.toString());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void adminMessagesOfferFeedbackAndNoDelete() throws Exception {
        SchoolService school = TestSupport.school();
        seed("{'id':'a1','from':'admin','to':'u1','time':1,'text':'answer','attributes':{'feedback':1,'es_id':'e1'}},"
                + "{'id':'a2','from':'admin','to':'u1','time':2,'text':'no feedback'},"
                + "{'id':'a3','from':'admin','to':'u1','time':3,'text':'disliked','attributes':{'feedback':1,'android_custom_liked':2}},"
                + "{'id':'a4','from':'admin','to':'u1','time':4,'text':'other','attributes':{'feedback':1,'android_custom_liked':3}},"
                + "{'id':'a5','from':'u1','to':'admin','time':5,'text':'question','attributes':{'feedback':1}}");
        chat("admin");
        assertEquals(View.VISIBLE, visibility(row(0), R.id.btn_like));
        assertEquals(View.VISIBLE, visibility(row(0), R.id.btn_dislike));
        assertEquals(View.GONE, ((View) row(1).findViewById(R.id.btn_like).getParent()).getVisibility());
        assertEquals(View.GONE, visibility(row(2), R.id.btn_like));
        assertEquals(View.VISIBLE, visibility(row(2), R.id.btn_dislike));
        assertEquals(View.GONE, visibility(row(3), R.id.btn_like));
        assertEquals(View.GONE, visibility(row(3), R.id.btn_dislike));
        assertEquals(View.GONE, ((View) row(4).findViewById(R.id.btn_like).getParent()).getVisibility());
        row(0).findViewById(R.id.bubble).performLongClick();
        assertEquals(View.GONE, visibility(row(0).popupWindow.getContentView(), R.id.popup_delete));

        row(0).findViewById(R.id.image_like).performClick();
        TestSupport.idleUntil(() -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(1, EMClient.getInstance().chatManager().getMessage("a1").getIntAttribute("android_custom_liked", 0));
        assertEquals("1", school.data.getAsJsonObject("feedback").get("e1").getAsString());
        assertEquals(View.GONE, visibility(row(0), R.id.btn_dislike));
        assertTrue(row(0).findViewById(R.id.image_like).isSelected());
    }
}
