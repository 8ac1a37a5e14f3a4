/*
 * Stand-in for UriManager of easycommons.uri (com.ebmwebsourcing.easycommons:easycommons.uri 1.1, a
 * library of the easywsdl authors that Maven Central does not serve): the one method easywsdl 2.3
 * calls, which turns the location of an imported or included schema or WSDL into a URI.
 */
package com.ebmwebsourcing.easycommons.uri;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class UriManager {

    private UriManager() {
    }

    /**
     * A location that is already a URI ("xml.xsd", "http://host/a.xsd") is taken as it is; an
     * absolute file path becomes a file: URI; any other path (backslashes, spaces) becomes a
     * relative URI with '/' separators and its illegal characters escaped.
     */
    public static URI filePathToUri(String filePath) {
        try {
            return new URI(filePath);
        } catch (URISyntaxException notAUri) {
            // a file path
        }
        File file = new File(filePath);
        if (file.isAbsolute()) {
            return file.toURI();
        }
        try {
            return new URI(null, null, filePath.replace('\\', '/'), null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("not a file path: " + filePath, e);
        }
    }
}
