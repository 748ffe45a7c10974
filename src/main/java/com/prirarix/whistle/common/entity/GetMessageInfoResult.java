/*
 * Holds the message list msg_info, which starts empty, so its getter never gives null unless the
 * field is replaced.
 */
package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Created empty, so an answer without messages still reads as an empty list.
 */
public class GetMessageInfoResult {
    private List<NoticeBean> msg_info = new ArrayList<>();

    public List<NoticeBean> getMsg_info() { return msg_info; }
}
