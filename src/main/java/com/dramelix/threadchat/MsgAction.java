package com.dramelix.threadchat;

/**
 * What the user did on a thread, stored with its time in the threadaddon table under getCode().
 */
public enum MsgAction {
	SetTodo(1),
	SetMoveToTop(2),
	DragMerge(3),
	Split(4),
	Forward(5),
	Reply(6),
	OutGoingCall(7),
	SerialMerge(8);

	private final int code;

	private MsgAction(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
