package com.fensalor.esb.config.helper;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.InterfaceInfo;
import com.fensalor.esb.base.control.IDataSourceControlManager;
import com.fensalor.esb.base.control.IProcessControlManager;
import com.fensalor.esb.base.resource.scheduler.ISchedulerControlManager;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.server.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the jobs of the configuration managers need beyond {@link ConfigTestEnv}: the ESB and EDA
 * tables of the shipped schema, the host's UserTransaction in JNDI, the MySQL driver jar in the
 * driver folder of built-in MYSQL as an installation holds it (none ships in home/), and the control
 * centre's managers (005_control builds after this module) recording each call.
 */
public final class JobTestEnv {

    /** The calls the managers made on the control centre, "method arg0 arg1 ...". */
    public static final List<String> CONTROL_CENTRE_CALLS = new CopyOnWriteArrayList<String>();

    private static boolean started;

    private JobTestEnv() {
    }

    public static synchronized void start() throws Exception {
        ConfigTestEnv.start();
        if (started) {
            return;
        }
        loadEsbTables();
        CNContextFactory.rebind("java:comp/UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
        File jar = new File(com.mysql.cj.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File installed = Config.getFile("driver/__ESB_default_MYSQL/" + jar.getName());
        if (!installed.exists()) {
            Files.copy(jar.toPath(), installed.toPath());
        }
        recordControlCentre(IDataSourceControlManager.class, ISchedulerControlManager.class, IProcessControlManager.class);
        started = true;
    }

    /** Every statement of the shipped drop and init scripts that names an ESB_ or EDA_ table or view. */
    private static void loadEsbTables() throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            Statement st = conn.createStatement();
            for (String script : new String[] {"drop.sql", "init.sql"}) {
                String text = new String(Files.readAllBytes(Paths.get(Config.getFensalorHome(), "dbscript", "init",
                        "mysql", script)), StandardCharsets.UTF_8);
                for (String piece : text.split(";")) {
                    if (piece.matches("(?s).*\\b(VIEW|TABLE|EXISTS) (ESB|EDA)_\\w+.*")) {
                        st.execute(piece);
                    }
                }
            }
        } finally {
            conn.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static void recordControlCentre(Class<?>... managers) throws Exception {
        Field field = CommInvoker.class.getDeclaredField("interfaces");
        field.setAccessible(true);
        Map<String, InterfaceInfo> interfaces = (Map<String, InterfaceInfo>) field.get(null);
        InvocationHandler recorder = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                StringBuilder call = new StringBuilder(method.getName());
                for (int i = 0; args != null && i < args.length; i++) {
                    call.append(' ').append(args[i]);
                }
                CONTROL_CENTRE_CALLS.add(call.toString());
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        };
        for (Class<?> manager : managers) {
            InterfaceInfo info = new InterfaceInfo();
            info.setInterfaceName(manager.getName());
            for (Method method : manager.getMethods()) {
                info.getMethods().put(method.getName(), method);
            }
            info.setImplementation(Proxy.newProxyInstance(manager.getClassLoader(), new Class<?>[] {manager}, recorder));
            interfaces.put(manager.getName(), info);
        }
    }
}
