/*
 * Builds and fills the item views of a knowledge card from KnowCardBean entries. parseContentList
 * turns an item's content into a typed list through Gson, and bindFlowStep shows or hides one step
 * together with the arrow after it. createLinkView and createAttachmentView inflate a titled row
 * whose tap opens the URL that contentValue reads from the content. createAttachmentView builds on
 * createLinkView and only overwrites the item_text label, so both rely on the same layout ids.
 * Views are inflated from the application context with no parent, so the caller must attach them
 * itself.
 */
package com.prirarix.whistle.module.chat.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.model.KnowCardBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The item views of a knowledge card.
 */
public class KnowCardViews {
    /** The item's content read as a list (from a JSON array or its text); empty when it has none. */
    public static <T> List<T> parseContentList(KnowCardBean bean, Class<T[]> type) {
        Object content = bean.getContent();
        if (content == null) {
            return new ArrayList<>();
        }
        // A String is parsed as JSON text. Any other object is first serialized to a JSON tree and
        // then re-read as the requested array type.
        T[] items = content instanceof String ? WhistleUtils.gson.fromJson((String) content, type) : WhistleUtils.gson.fromJson(WhistleUtils.gson.toJsonTree(content), type);
        // Arrays.asList returns a fixed-size list backed by the array, so callers must not add or
        // remove items. The empty fallback is an ordinary ArrayList.
        return items == null ? new ArrayList<T>() : Arrays.asList(items);
    }

    /** A process step: hidden when empty; the arrow after it shows when a next step follows. */
    public static void bindFlowStep(TextView stepView, View divider, String step, String next) {
        stepView.setText(step);
        stepView.setVisibility(TextUtils.isEmpty(step) ? View.GONE : View.VISIBLE);
        // The arrow depends on next rather than on step, so the last step, whose next is empty,
        // ends without an arrow.
        divider.setVisibility(TextUtils.isEmpty(next) ? View.GONE : View.VISIBLE);
    }

    /** A link or a location: its title; a tap opens its URL. */
    public static View createLinkView(KnowCardBean bean) {
        View itemView = inflate(R.layout.item_know_card_link, bean);
        // The URL is read once when the view is built, and the click handler uses this captured
        // value.
        final String url = contentValue(bean, "url");
        itemView.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                WhistleUtils.openUrl(v.getContext(), url);
            }
        });
        return itemView;
    }

    /** An app, an enclosure or a picture: its kind and title; a tap opens its URL. */
    public static View createAttachmentView(KnowCardBean bean) {
        View itemView = createLinkView(bean);
        // Any type other than "app" or "pic", including null, gets the enclosure label.
        int kind = "app".equals(bean.getType()) ? R.string.know_card_app
                : "pic".equals(bean.getType()) ? R.string.know_card_pic : R.string.know_card_enclosure;
        ((TextView) itemView.findViewById(R.id.item_text)).setText(kind);
        return itemView;
    }

    private static View inflate(int layout, KnowCardBean bean) {
        Context context = WhistleApplication.getInstance();
        // No parent is passed, so the root's layout params from the XML are dropped and the view
        // is not attached.
        View itemView = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) itemView.findViewById(R.id.item_title)).setText(bean.getTitle());
        return itemView;
    }

    /** The content's text, or the named field of its object. */
    private static String contentValue(KnowCardBean bean, String key) {
        Object content = bean.getContent();
        // For an object content only the named key is read. A missing key or a null value gives an
        // empty string.
        if (content instanceof Map) {
            Object value = ((Map<?, ?>) content).get(key);
            return value == null ? "" : value.toString();
        }
        // Otherwise the whole content, such as a plain URL string, is the value, and null content
        // gives an empty string.
        return content == null ? "" : content.toString();
    }
}
