package com.telrovik.android.bean;

/**
 * A bank card of the driver; default_pay 1 marks the default card.
 */
public class BankBean {
	public String user_name;
	public String card_num;
	public String bank_name;
	public int default_pay;
}
