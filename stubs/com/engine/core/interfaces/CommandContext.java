package com.engine.core.interfaces;

/**
 * Stand-in for the host platform's context in which a command runs; the module reads nothing from it.
 */
public class CommandContext {
}
