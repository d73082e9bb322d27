/*
 * A static-only entry point for running shell commands. The private constructor blocks outside
 * instances, and run only delegates.
 */
package com.priveria.allbackup.app;

/**
 * Runs a command in a plain (non-root) sh. The work is done by PackageUtils.runShellCommands.
 */
public final class ShellRunner {
	private ShellRunner() {
	}

	/** Returns the exit code of sh (255 or -1 on error). */
	public static int run(String... commands) {
		return PackageUtils.runShellCommands(commands);
	}
}
