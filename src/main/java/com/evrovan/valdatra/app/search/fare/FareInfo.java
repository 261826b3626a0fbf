package com.evrovan.valdatra.app.search.fare;

/**
 * How a carrier answers fare queries by SMS: the service number and the texts that ask for the
 * balance and for the data used.
 */
public class FareInfo {
	private String serviceNumber;
	private String balanceCommand;
	private String dataCommand;

	public FareInfo(String serviceNumber, String balanceCommand, String dataCommand) {
		this.serviceNumber = serviceNumber;
		this.balanceCommand = balanceCommand;
		this.dataCommand = dataCommand;
	}

	public String getServiceNumber() {
		return serviceNumber;
	}

	public String getBalanceCommand() {
		return balanceCommand;
	}

	public String getDataCommand() {
		return dataCommand;
	}
}
