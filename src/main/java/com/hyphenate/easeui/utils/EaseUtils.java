/*
 * Static helpers that load a chat group and list or count its people, and that build a content URI
 * for a local file. The group helpers return an empty result for a null group instead of throwing.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EaseUtils {
    public static EMGroup getGroupFromServer( String groupid) {
        EMGroup group = null;
        try {
            // If the server fetch or the member fetch throws, the locally cached group is returned
            // instead, and that may be null. A failed member fetch also replaces a group that was
            // already fetched from the server.
            group = EMClient.getInstance().groupManager().getGroupFromServer(groupid);
            //默认只获取最近1000个群成员
            EMClient.getInstance().groupManager().fetchGroupMembers(groupid, "", 1000);

        } catch (HyphenateException e) {
            e.printStackTrace();
            group = EMClient.getInstance().groupManager().getGroup(groupid);
        }

        return group;
    }
    public static int getMemberCount(EMGroup group) {
        if (group == null)
            return 0;
        // The count is one owner plus the admins plus the members. For example, 2 admins and 5
        // members give 8. This is correct only if neither list already holds the owner.
        int totalCount = 1 + group.getAdminList().size() + group.getMembers().size();
        return totalCount;
    }
    /**
     * 获取群所有成员名单
     */
    public static List<String> getMemberList(EMGroup group) {
        List<String> persons = new ArrayList<>();

        if (group != null) {
            // The list runs owner first, then admins, then members.
            persons.add(group.getOwner());
            persons.addAll(group.getAdminList());
            persons.addAll(group.getMembers());
        }
        return persons;
    }
    public static Uri parseUri(Context context, String localTempImgFileName){
        return  parseUri( context, new File(localTempImgFileName));
    }
    public static Uri parseUri(Context context, File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){//如果在Android7.0以上,使用FileProvider获取Uri
            // On Android 7.0 and above the authority is the package name plus ".provider". A
            // FileProvider with that authority must be declared, or getUriForFile throws
            // IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);
        }else{
            imageUri = Uri.parse("file://" + file.getAbsolutePath());
        }
        return imageUri;
    }
}
