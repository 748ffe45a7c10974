/*
 * Holds the object a presenter drives; whoever creates the presenter assigns it.
 */
package com.prirarix.baselib.swipeback;

/**
 * A presenter that drives the view its screen hands it.
 */
public class BasePresenter<T> {

	public T view;
}
