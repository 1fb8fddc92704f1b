package com.ddtek.portal.api;

/**
 * A report about one connection property.
 */
public interface IssueAPI {

    /** The problem found with the property, or null if there is none. */
    String getProblem();
}
