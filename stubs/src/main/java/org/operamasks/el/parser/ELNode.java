/* Stand-in for the operamasks EL engine (not served by Maven Central): only the members this project calls, handed on to JUEL. */
package org.operamasks.el.parser;

import javax.el.ELContext;
import javax.el.ExpressionFactory;

import de.odysseus.el.ExpressionFactoryImpl;

/**
 * A parsed script, evaluated by JUEL against the given context.
 */
public class ELNode {

    private static final ExpressionFactory FACTORY = new ExpressionFactoryImpl();

    private final String expression;

    ELNode(String expression) {
        this.expression = expression;
    }

    public Object execute(ELContext context) {
        return FACTORY.createValueExpression(context, expression, Object.class).getValue(context);
    }
}
