package com.ddtek.portal.errors;

import java.io.FileNotFoundException;

/**
 * A resource of the configuration page that is on neither of the paths searched for it.
 */
public class ResourceNotFoundException extends FileNotFoundException {

    private static final long serialVersionUID = 1L;

    /** @param resource the name of the resource */
    public ResourceNotFoundException(String resource) {
        super("Resource not found: " + resource);
    }
}
