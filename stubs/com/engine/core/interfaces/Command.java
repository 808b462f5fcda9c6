package com.engine.core.interfaces;

/**
 * Stand-in for the host platform's command type: one unit of work that the command executor runs.
 */
public interface Command<T> {

    T execute(CommandContext commandContext);
}
