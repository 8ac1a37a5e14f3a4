/* Stand-in for the operamasks EL engine (not served by Maven Central): only the members this project calls, handed on to JUEL. */
package org.operamasks.el.eval;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

public class ELEngine {

    private ELEngine() {
    }

    /**
     * A fresh context whose resolver is a CompositeELResolver holding the standard resolvers
     * (arrays, lists, maps, resource bundles, bean properties); callers add their own resolvers to
     * it, which then resolve the top-level names.
     */
    public static ELContext createELContext() {
        CompositeELResolver resolver = new CompositeELResolver();
        resolver.add(new ArrayELResolver(true));
        resolver.add(new ListELResolver(true));
        resolver.add(new MapELResolver(true));
        resolver.add(new ResourceBundleELResolver());
        resolver.add(new BeanELResolver(true));
        return new Context(resolver);
    }

    private static class Context extends ELContext {
        private final ELResolver resolver;
        private final Functions functions = new Functions();
        private final Variables variables = new Variables();

        Context(ELResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public ELResolver getELResolver() {
            return resolver;
        }

        @Override
        public FunctionMapper getFunctionMapper() {
            return functions;
        }

        @Override
        public VariableMapper getVariableMapper() {
            return variables;
        }
    }

    private static class Functions extends FunctionMapper {
        @Override
        public Method resolveFunction(String prefix, String localName) {
            return null;
        }
    }

    private static class Variables extends VariableMapper {
        private final Map<String, ValueExpression> map = new HashMap<String, ValueExpression>();

        @Override
        public ValueExpression resolveVariable(String variable) {
            return map.get(variable);
        }

        @Override
        public ValueExpression setVariable(String variable, ValueExpression expression) {
            return expression == null ? map.remove(variable) : map.put(variable, expression);
        }
    }
}
