/*
 * Declares an empty type with no fields, methods or constructors of its own, so an instance
 * carries no data.
 */
package com.prirarix.whistle.module.my_card;

public class QRCodeBean {
}
