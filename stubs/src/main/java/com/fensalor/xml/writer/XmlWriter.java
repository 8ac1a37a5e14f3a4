/* Stand-in for the application server's indenting XML writer (host product, not rebuilt). */
package com.fensalor.xml.writer;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class XmlWriter implements Closeable {

    private final Writer out;
    private final int indentSize;
    private int indent;
    private boolean lineStart = true;

    public XmlWriter(Writer out, int indentSize) {
        this.out = out;
        this.indentSize = indentSize;
    }

    public void writeXmlDeclaration(String encoding) throws IOException {
        writeln("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    public void write(String text) throws IOException {
        if (lineStart) {
            for (int i = 0; i < indent * indentSize; i++) {
                out.write(' ');
            }
            lineStart = false;
        }
        out.write(text);
    }

    public void writeln(String text) throws IOException {
        write(text);
        writeln();
    }

    public void writeln() throws IOException {
        out.write(System.getProperty("line.separator"));
        lineStart = true;
    }

    /** Writes ` name="value"` with the value escaped for an attribute. */
    public void writeAttribute(String name, String value) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        write(" " + name + "=\"" + sb + "\"");
    }

    public void indentPlus() {
        indent++;
    }

    public void indentMinus() {
        if (indent > 0) {
            indent--;
        }
    }

    public void close() throws IOException {
        out.close();
    }
}
