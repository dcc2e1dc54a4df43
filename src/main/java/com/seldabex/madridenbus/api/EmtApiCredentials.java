package com.seldabex.madridenbus.api;

/**
 * Declare your API credentials in this static class
 */
public class EmtApiCredentials {

	/**
	 * Sent as the idClient and passKey form fields on every Emt request.
	 */
	public static final String ID_CLIENT = "WEB.SERV.user@mail.example";

	public static final String PASS_KEY = "YOUR_PASS_KEY";

}
