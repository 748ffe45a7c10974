/*
 * Shared popup that shows a list of suggested questions just above an anchor view, with a keyword
 * highlighted in each item. A click on an item reports that entry's key and value to a listener.
 * All methods share one PopupWindow, so the order of calls matters. initPopup must run first, then
 * setList builds and measures the content, then show uses that measured height to place the popup.
 */
package com.hyphenate.easeui.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.MeasuredTextView;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.TextHighlighter;

import java.util.Map;

@SuppressLint("StaticFieldLeak")
public class QuestionTipPopup {

    //实例化一对象
    private static QuestionTipPopup instance = null;

    //提供一个全局的静态方法
    public static QuestionTipPopup getInstance() {
        // The instance is made on the first call; the lock and the second null check stop two
        // threads from each making one.
        if (instance == null) {
            synchronized (BaseApplication.class) {
                if (instance == null) {
                    instance = new QuestionTipPopup();
                }
            }
        }
        return instance;


    }

    private PopupWindow popupWindow;

    public void initPopup() {
        // The popup is full width and as tall as its content. It is not focusable, so the view
        // under it keeps input focus.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View view) {

        int[] location = new int[2];
        int x = 0;
        view.getLocationOnScreen(location);


        // x is 0, so the popup starts at the left edge. Its bottom lines up with the anchor's top:
        // an anchor at y 1500 with content 400 high gives y 1100.
        popupWindow.showAtLocation(view,
                Gravity.NO_GRAVITY,
                x, location[1] - popupWindow.getContentView().getMeasuredHeight());

    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    public void setList(Map<String, String> mapData, String keyWord, onItemClickListener onItemClickListener) {

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.container_robot_question_popup, null);


        // The items go into the first child of the inflated container, which must be a
        // LinearLayout or this cast fails.
        LinearLayout layout = (LinearLayout) viewGroup.getChildAt(0);
        layout.removeAllViews();
        for (Map.Entry<String, String> entry : mapData.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            String strValue=entry.getValue();
            String strKey=entry.getKey();
            View itemView = createItemView(strValue, keyWord);
            itemView.setOnClickListener(new ContinuousClickListener() {
                @Override
                public void onContinuousClick(View view) {
                    // The map key is passed as the id, together with the value text.
                    onItemClickListener.onItemClick(strKey,strValue);
                }
            });
            // Each item is inserted at index 0, so the screen shows the map's order reversed. Only
            // the first entry hides its divider, and it ends up at the bottom. For example,
            // entries A, B, C display as C, B, A, and A has no divider.
            if (layout.getChildCount() <= 0) {
                itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            layout.addView(itemView, 0);

        }
        // The content is measured here because show reads its measured height before the popup has
        // ever been laid out.
        viewGroup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(viewGroup);
    }

    private View createItemView(String str, String keyWord) {
        View itemView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.item_robot_question_popup, null);
        MeasuredTextView textView = (MeasuredTextView) itemView.findViewById(R.id.item_name);

        // The keyword is highlighted within the value text shown for the item.
        textView.setText(TextHighlighter.highlight(BaseApplication.getContext(),str,keyWord));
        return itemView;
    }


    public interface onItemClickListener {
        void onItemClick(String id,String strValue);
    }
}
