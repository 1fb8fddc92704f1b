package com.ddtek.portal.api;

import java.io.IOException;

/**
 * What the configuration properties need from the program that holds them: its errors and its
 * settings.
 */
public interface FactoryAPI {

    /**
     * A new exception for the message of the given number.
     *
     * @param cause the exception that caused it, or null
     * @param code the message number
     * @param args the message arguments, or null
     */
    RuntimeException newException(Throwable cause, int code, Object[] args);

    /** A holder for a JSON value given as text that is not a JSON object. */
    Object newJsonHolder(String json) throws IOException;

    /** The names of the random generators the RandomGenerator property can choose, in order. */
    String[] getRandomGeneratorNames();

    /** Whether users may share one configuration, which keeps the user name out of it. */
    boolean allowUsersToShareConfig();
}
