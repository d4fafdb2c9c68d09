/*
 * Bundles an order, a route list and a notification message into one object.
 */
package com.telrovik.android.bean;

import java.util.List;

public class MainBean {
	public OrderBean group;
	public List<RouteBean> routes;
	public MessageBean notify;
	
}
