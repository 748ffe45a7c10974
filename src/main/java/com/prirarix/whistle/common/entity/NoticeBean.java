/*
 * One notice with its sender, title, content, three times and receipt settings, Serializable so it
 * can be written out or passed whole. msg_id, msg_type, send_uid, is_receipt and is_authoritative
 * have getters only, so only deserialization or reflection sets them. Title, content, the times,
 * the receipt options and isSendFlag can also be changed locally.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

public class NoticeBean implements Serializable {
    private String msg_id;
    private int msg_type;
    private String send_uid;
    private String title;
    private String msg_content;
    /**
     * Three separate long times; this class neither converts nor compares them.
     */
    private long send_time;
    private long create_time;
    private long recv_time;
    private int is_receipt;
    /**
     * Receipt options kept as raw JSON text and handed back unparsed.
     */
    private String receipt_opt_json;
    private int is_authoritative;
    private int isSendFlag;

    public String getMsg_id() { return msg_id; }
    public int getMsg_type() { return msg_type; }
    public String getSend_uid() { return send_uid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMsg_content() { return msg_content; }
    public void setMsg_content(String msg_content) { this.msg_content = msg_content; }
    public long getSend_time() { return send_time; }
    public void setSend_time(long send_time) { this.send_time = send_time; }
    public long getCreate_time() { return create_time; }
    public void setCreate_time(long create_time) { this.create_time = create_time; }
    public long getRecv_time() { return recv_time; }
    public void setRecv_time(long recv_time) { this.recv_time = recv_time; }
    public int getIs_receipt() { return is_receipt; }
    public String getReceipt_opt_json() { return receipt_opt_json; }
    public void setReceipt_opt_json(String receipt_opt_json) { this.receipt_opt_json = receipt_opt_json; }
    public int getIs_authoritative() { return is_authoritative; }
    public int getIsSendFlag() { return isSendFlag; }
    public void setIsSendFlag(int isSendFlag) { this.isSendFlag = isSendFlag; }
}
