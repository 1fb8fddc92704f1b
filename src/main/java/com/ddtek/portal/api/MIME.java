package com.ddtek.portal.api;

/**
 * The content types of the configuration page's responses; toString gives the type as written in
 * a Content-Type header.
 */
public enum MIME {
    JSON("application/json; charset=utf-8"),
    HTML("text/html; charset=utf-8"),
    TEXT("text/plain; charset=utf-8"),
    PNG("image/png");

    private final String type;

    MIME(String type) {
        this.type = type;
    }

    /**
     * The type of a file by its extension, ignoring case and a ".gz" suffix; an unknown extension
     * gives TEXT.
     */
    public static MIME fromFile(String file) {
        String name = file.toLowerCase();
        if (name.endsWith(".gz"))
            name = name.substring(0, name.length() - 3);
        if (name.endsWith(".html") || name.endsWith(".htm"))
            return HTML;
        if (name.endsWith(".json"))
            return JSON;
        if (name.endsWith(".png"))
            return PNG;
        return TEXT;
    }

    @Override
    public String toString() {
        return type;
    }
}
