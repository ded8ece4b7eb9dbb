/*
 * Two callback shapes for lambdas that may throw checked exceptions; CommandWithResult also
 * returns a value.
 */
package com.norravio.cs.executer.misc;

public interface Commands {

    interface Command {
        void execute() throws Exception;
    }

    interface CommandWithResult<T> {
        T execute() throws Exception;
    }

}
