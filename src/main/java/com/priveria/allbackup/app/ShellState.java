/*
 * Exit code and done flag shared between runSuCommand and its ProcessWaiter thread.
 */
package com.priveria.allbackup.app;

final class ShellState {

	boolean finished;
	int exitCode;
	
}
