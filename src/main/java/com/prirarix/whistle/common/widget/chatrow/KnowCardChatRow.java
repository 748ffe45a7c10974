/*
 * Renders a knowledge card. The text body becomes the title, and the "action_info" JSON array
 * attribute is parsed into KnowCardBean items. At most the first four items are turned into views
 * by type and stacked in a vertical LinearLayout inside the center container. Process items show
 * up to three steps and text items a formatted paragraph; link, location, app, attachment and
 * picture items come from KnowCardViews helpers. The detail button opens the message's "url"
 * attribute, while taps on the bubble itself do nothing.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.GsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.TextUtils2;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.helper.KnowCardViews;
import com.prirarix.whistle.module.chat.model.KnowCardBean;

import java.lang.reflect.Type;
import java.util.List;

// 知道卡片
public final class KnowCardChatRow extends WhistleChatRow {
    private TextView titleView;
    private ViewGroup container;

    public KnowCardChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected final void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_know_card : R.layout.ease_row_sent_know_card, this);
    }

    @Override
    protected final void onFindViewById() {
        titleView = (TextView) findViewById(R.id.tv_know_title);
        container = (ViewGroup) findViewById(R.id.center_container);

        // Reads the url when clicked, not when bound, so it uses the message the row holds at that
        // moment. A missing attribute passes an empty string to openUrl.
        findViewById(R.id.btn_see_detail).setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                WhistleUtils.openUrl(context, message.getStringAttribute("url",""));
            }
        });
    }

    @Override
    public final void onSetUpView() {
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        titleView.setText(body.getMessage());
        // Cleared first so a re-bound row does not keep the previous message's items.
        container.removeAllViews();
        // Any failure here, such as a missing attribute or bad JSON, is only logged. The container
        // then stays empty and updateStatus still runs.
        try {
            String value = message.getJSONArrayAttribute("action_info").toString();
            LogUtils.e("-------------WhistleChatRowKnowCard：  ", value);
            Type listType = new TypeToken<List<KnowCardBean>>() {
            }.getType();
            // Gson builds a List<KnowCardBean> from the array; the TypeToken keeps the generic
            // element type that a plain class literal would lose.
            List<KnowCardBean> datas = GsonUtils.fromJson(value, listType);

            if (!ListUtils.isEmpty(datas)) {
                WhistleApplication application = WhistleApplication.getInstance();
                // Built with the application context. Items below are inflated with a null parent,
                // so their XML root layout size is ignored and the LinearLayout's default params
                // apply.
                LinearLayout cardLayout = new LinearLayout(application);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                cardLayout.setOrientation(LinearLayout.VERTICAL);
                cardLayout.setLayoutParams(params);
                cardLayout.removeAllViews();
                // 最多显示前4项
                for (KnowCardBean bean : (datas.size() > 3 ? datas.subList(0, 4) : datas)) {
                    // With six items only the first four reach this switch. Unknown types fall to
                    // default and add nothing, so the card can show fewer than four items.
                    switch (bean.getType()) {
                        case "process": {
                            View itemView = LayoutInflater.from(WhistleApplication.getInstance()).inflate(R.layout.item_know_card_flow, null);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
                            TextView step1View = (TextView) itemView.findViewById(R.id.item_1_text);
                            TextView step2View = (TextView) itemView.findViewById(R.id.item_2_text);
                            TextView step3View = (TextView) itemView.findViewById(R.id.item_3_text);
                            View divider1 = itemView.findViewById(R.id.divider_ver_1);
                            View divider2 = itemView.findViewById(R.id.divider_ver_2);
                            View divider3 = itemView.findViewById(R.id.divider_ver_3);
                            itemTitle.setText(bean.getTitle());
                            // Steps are parsed as a String array, and missing entries become empty
                            // strings. A two-step list [A, B] binds (A, B), (B, "") and ("", "").
                            List<String> steps = KnowCardViews.parseContentList(bean, String[].class);
                            String step1 = !ListUtils.isEmpty(steps) ? steps.get(0) : "";
                            String step2 = !ListUtils.isEmpty(steps) && steps.size() > 1 ? steps.get(1) : "";
                            String step3 = !ListUtils.isEmpty(steps) && steps.size() > 2 ? steps.get(2) : "";
                            // Each step is bound together with the step after it; the last is
                            // paired with an empty string.
                            KnowCardViews.bindFlowStep(step1View, divider1, step1, step2);
                            KnowCardViews.bindFlowStep(step2View, divider2, step2, step3);
                            KnowCardViews.bindFlowStep(step3View, divider3, step3, "");
                            cardLayout.addView(itemView);
                            break;
                        }
                        case "text": {
                            View itemView = LayoutInflater.from(WhistleApplication.getInstance()).inflate(R.layout.item_know_card_txt, null);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
                            TextView itemText = (TextView) itemView.findViewById(R.id.item_text);
                            itemTitle.setText(bean.getTitle());
                            // Content is turned into text with toString. An empty result hides the
                            // body line.
                            String content = bean.getContent().toString();
                            if (TextUtils.isEmpty(content)) {
                                itemText.setVisibility(View.GONE);
                            } else {
                                itemText.setVisibility(View.VISIBLE);
                                itemText.setText(TextUtils2.formatContent(content));
                            }
                            cardLayout.addView(itemView);
                            break;
                        }
                        // Hyperlink and location share the link view; app, enclosure and pic share
                        // the attachment view.
                        case "hyperlink":
                        case "location":
                            cardLayout.addView(KnowCardViews.createLinkView(bean));
                            break;
                        case "app":
                        case "enclosure":
                        case "pic":
                            cardLayout.addView(KnowCardViews.createAttachmentView(bean));
                            break;
                        default:
                            break;
                    }
                }
                // Added only when the parsed list is non-empty; otherwise the container stays
                // cleared.
                container.addView(cardLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded.
        updateStatus();
    }

    /**
     * Empty: only the detail button reacts to taps.
     */
    @Override
    protected final void onBubbleClick() {

    }
}
