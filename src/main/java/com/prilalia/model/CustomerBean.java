/*
 * Carries an account's balance, end date, month flag and monthly validity days. Only the balance
 * and end date have getters; the other two fields can only be set.
 */
package com.prilalia.model;

public class CustomerBean {
	private double balance;
	private long enddate;
	private boolean month;
	private int monthlyValidityDays;

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}

	public void setMonth(boolean month) {
		this.month = month;
	}

	public void setMonthlyValidityDays(int monthlyValidityDays) {
		this.monthlyValidityDays = monthlyValidityDays;
	}
}
