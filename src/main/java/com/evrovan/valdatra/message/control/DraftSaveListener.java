package com.evrovan.valdatra.message.control;

/**
 * Told when WorkingMessage.saveDraft has stored the draft.
 */
public interface DraftSaveListener {
	void saveDraftFinished();
}
