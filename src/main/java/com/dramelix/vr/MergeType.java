/*
 * Chooses which recognition pass MergeTask runs and what it posts back.
 */
package com.dramelix.vr;

public enum MergeType {
	TrainTicket,
	BankTransaction,
}
