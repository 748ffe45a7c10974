/*
 * No members; an instance carries nothing.
 */
package com.prirarix.whistle.common.entity;

public class ReceiptOptInfoList {
}
