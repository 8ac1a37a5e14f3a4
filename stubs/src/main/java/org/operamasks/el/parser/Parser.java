/* Stand-in for the operamasks EL engine (not served by Maven Central): only the members this project calls, handed on to JUEL. */
package org.operamasks.el.parser;

public class Parser {

    private final String script;

    public Parser(String script) {
        this.script = script;
    }

    /**
     * A script without "${" or "#{" is a bare expression (e.g. {@code event.category.main=="X"})
     * and is evaluated as if written inside "${...}".
     */
    public ELNode parse() {
        String expression = script.trim();
        if (expression.indexOf("${") < 0 && expression.indexOf("#{") < 0) {
            expression = "${" + expression + "}";
        }
        return new ELNode(expression);
    }
}
