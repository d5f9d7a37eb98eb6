package com.dranenor.framework;

/**
 * Represents a task's state as it runs.
 */
public enum RunState {

	/** The task has not started yet */
	Idle(false),
	/** The task is running */
	Active(false),
	/** The task finished successfully */
	Done_Ok(true),
	/** The task ended with an error */
	Done_Error(true),
	;

	/**
	 * Done_Ok and Done_Error are terminal; Idle and Active are not.
	 */
	private boolean terminal;

	private RunState(boolean terminal)
	{
		this.terminal = terminal;
	}

}
