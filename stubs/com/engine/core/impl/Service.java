package com.engine.core.impl;

import com.engine.core.interfaces.Command;
import com.engine.core.interfaces.CommandContext;

/**
 * Stand-in for the host platform's service base class: gives each service a command executor that
 * runs a command and returns its result.
 */
public abstract class Service {

    protected final CommandExecutor commandExecutor = new CommandExecutor();

    public static class CommandExecutor {

        public <T> T execute(Command<T> command) {
            return command.execute(new CommandContext());
        }
    }
}
