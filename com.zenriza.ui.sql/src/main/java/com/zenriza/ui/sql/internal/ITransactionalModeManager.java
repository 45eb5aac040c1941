/*
 * Declares how transactional mode is switched on or off for one SQL editor input and how its state
 * is read back as two flags: whether the mode is active and whether a transaction is current.
 * Listeners receive enablement changes as a boolean.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.ui.sql.ISQLEditorInput;

public interface ITransactionalModeManager {

	static interface ITransactionalModeListener {
		void handleEnablementExecution(boolean enabled);
	}

	void enableTransactionalModeState(ISQLEditorInput editorInput, boolean enabled);

	TransactionalModeStatus getTransactionalModeStatus(ISQLEditorInput editorInput);

	static class TransactionalModeStatus {
		private boolean transactionModeActive;
		private boolean isCurrentTransaction;

		public TransactionalModeStatus(boolean transactionModeActive, boolean isCurrentTransaction) {
			super();
			this.transactionModeActive = transactionModeActive;
			this.isCurrentTransaction = isCurrentTransaction;
		}

		public boolean isTransactionModeActive() {
			return this.transactionModeActive;
		}

		public boolean isCurrentTransaction() {
			return this.isCurrentTransaction;
		}

	}

}
