/*
 * Keeps a lazily created singleton registry of event persistences read from the configuration's
 * persistence list, and saves each event through the one chosen by name or, failing that, the
 * default. The chosen persistence's filter expression decides whether an event is stored at all; a
 * blank expression lets every event through. Saves through the file-transport class run directly,
 * while other persistences run inside a container transaction, joined if one is active and begun
 * otherwise.
 */
package com.fensalor.esb.base.eda.persistence;

import com.fensalor.esb.base.eda.EDASDOHelper;
import com.fensalor.esb.base.eda.el.CommonCompositeELResolver;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.exception.EDARuntimeException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.operamasks.el.eval.ELEngine;
import org.operamasks.el.parser.Parser;

public class EventPersistenceManager {

    private static final Logger logger = Logger.getLogger(EventPersistenceManager.class.getName());

    /**
     * Fully qualified class name compared with the persistence's runtime class to pick the save
     * path that skips the container transaction.
     */
    private static final String FS_LOCAL = "com.fensalor.esb.runtime.eda.persistence.FileTransportEventPersistence";

    private static EventPersistenceManager INSTANCE;

    /**
     * Keyed by persistence name; stays null when the configuration has no root or an empty
     * persistence list, and then lookups return null and persist does nothing.
     */
    private Map<String, IEventPersistence<? extends CommonEvent>> persistences;

    /**
     * Synchronized so concurrent first calls build one instance; if building throws, INSTANCE
     * stays null and the next call tries again.
     */
    public synchronized static EventPersistenceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventPersistenceManager();
        }
        return INSTANCE;
    }

    private EventPersistenceManager() {
        initialize();
    }

    /**
     * Entries with a blank name are skipped, and a later entry with the same name replaces an
     * earlier one in the map.
     */
    private void initialize() {
        DataObject rootDO = EDASDOHelper.getConfigRootObject();
        List<?> persistenceList = null;
        if (rootDO != null) {
            persistenceList = rootDO.getList("persistence");
            if (persistenceList != null && persistenceList.size() > 0) {
                persistences = new HashMap<String, IEventPersistence<? extends CommonEvent>>();
                for (Object o : persistenceList) {
                    IEventPersistence<? extends CommonEvent> persistence = getPersistenceFromDO((DataObject) o);
                    if (persistence != null) {
                        persistences.put(persistence.getName(), persistence);
                    }
                }
            }
        }
    }

    /**
     * Returns null only for a blank name; a class that cannot be built aborts the whole
     * initialization with EDARuntimeException.
     */
    private IEventPersistence<? extends CommonEvent> getPersistenceFromDO(DataObject persistenceDO) {
        IEventPersistence<? extends CommonEvent> persistence = null;
        String className = null;
        String name = null;
        String eliteScript = null;
        boolean isDefault = false;
        if (persistenceDO != null) {
            name = persistenceDO.getString("name");
            if (StringUtil.isNullOrEmpty(name)) {
                return null;
            }
            isDefault = persistenceDO.getBoolean("default");
            className = (String) persistenceDO.get("persistence-class");
            if (className != null) {
                className = className.trim();
            }
            eliteScript = (String) persistenceDO.get("persistence-expression");
        }
        try {
            persistence = EventPersistenceFactory.getEventPersistence(name, isDefault, eliteScript, className);
        } catch (EDAException e) {
            logger.error("Cant't get event persistence: ", e);
            throw new EDARuntimeException("Cant't get event persistence: ", e);
        }
        return persistence;
    }

    public void persist(String name, CommonEvent event) throws EDAException {
        IEventPersistence<? extends CommonEvent> persistence = getPersistence(name);
        if (persistence != null) {
            String eliteScript = persistence.getEliteScript();
            // The expression runs only when non-blank; a script that yields false drops the event
            // without any error.
            if (StringUtil.isNullOrEmpty(eliteScript) || executeElite(event, eliteScript) == true) {
                //处理文件系统和其他方式的事务区别
                if (persistence.getClass().getName().equals(FS_LOCAL)) {
                    try {
                        persistence.save(event);
                    } catch (Exception e) {
                        logger.error("EDA persist error", e);
                        throw new EDAException("EDA persist error", e);
                    }
                } else {
                    //需要手动开启事务    
                    UserTransaction userTx = null;
                    boolean isNewTransaction = false;
                    try {
                        InitialContext ctx = new InitialContext();
                        userTx = (UserTransaction) ctx.lookup("java:comp/UserTransaction");
                        // Begins a transaction only when none is active, so a caller's transaction
                        // is joined rather than nested.
                        if (javax.transaction.Status.STATUS_NO_TRANSACTION == userTx.getStatus()) {
                            userTx.begin();
                            isNewTransaction = true;
                        }
                        persistence.save(event);
                        // Commit, like the rollback below, happens only for a transaction begun
                        // here; a joined one is left for its owner to finish.
                        if (isNewTransaction) {
                            userTx.commit();
                        }
                    } catch (Exception e) {
                        if (isNewTransaction && userTx != null) {
                            try {
                                // A failed rollback is only logged, so the save error is still the
                                // one rethrown.
                                userTx.rollback();
                            } catch (Exception e1) {
                                logger.error("Failed to rollback", e1);
                            }
                        }
                        logger.error("EDA persist error", e);
                        throw new EDAException("EDA persist error", e);
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry flagged default in HashMap iteration order, which need not match
     * configuration order when several are flagged.
     */
    public IEventPersistence<? extends CommonEvent> getDefaultPersistence() {
        IEventPersistence<? extends CommonEvent> persistence = null;
        if (persistences != null) {
            for (Map.Entry<String, IEventPersistence<? extends CommonEvent>> entry : persistences.entrySet()) {
                persistence = entry.getValue();
                if (persistence != null && persistence.isDefault()) {
                    return persistence;
                }
            }
        }
        return null;
    }

    /**
     * Compares each persistence's own name, which is also its map key from initialize.
     */
    public IEventPersistence<? extends CommonEvent> getPersistenceByName(String name) {
        IEventPersistence<? extends CommonEvent> persistence = null;
        if (StringUtil.isNullOrEmpty(name)) {
            return null;
        }
        if (persistences != null) {
            for (Map.Entry<String, IEventPersistence<? extends CommonEvent>> entry : persistences.entrySet()) {
                persistence = entry.getValue();
                if (persistence != null && name.equals(persistence.getName())) {
                    return persistence;
                }
            }
        }
        return null;
    }

    /**
     * A blank or unknown name falls back to the default persistence; null results only when
     * neither exists.
     */
    public IEventPersistence<? extends CommonEvent> getPersistence(String name) {
        IEventPersistence<? extends CommonEvent> persistence = getPersistenceByName(name);
        if (persistence == null) {
            persistence = getDefaultPersistence();
        }
        return persistence;
    }

    /**
     * A fast path handles scripts of the form event.category.main==VALUE without the expression
     * engine. Example: for event.category.main=="ETL_LOG" the split yields the key and "ETL_LOG"
     * with its quotes; an event whose main is ETL_LOG matches the quoted form, so the method
     * returns true. The left side is not trimmed, so a space before == skips the fast path.
     */
    private boolean executeElite(CommonEvent event, String eliteScript) {
        if (eliteScript.contains("==")) {
            String[] array = eliteScript.split("==");
            if (array.length == 2 && "event.category.main".equals(array[0])) {
                if (event.getCategory() != null && event.getCategory().getMain() != null) {
                    if (array[1] != null) {
                        String main = event.getCategory().getMain();
                        String tempMain = "\"" + main + "\"";
                        if (main.equals(array[1].trim()) || tempMain.equals(array[1].trim())) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached whenever the fast path did not return true, including a value mismatch; the
        // event is bound read-only as the variable event.
        ELContext elContext = ELEngine.createELContext();
        CompositeELResolver elResolver = (CompositeELResolver) elContext.getELResolver();
        CommonCompositeELResolver<ELResolver> compositeResolver = new CommonCompositeELResolver<ELResolver>(
                ELResolver.class);
        compositeResolver.addReadOnlyVar("event", event);
        elResolver.add(compositeResolver);
        Parser parser = new Parser(eliteScript);
        Object value = parser.parse().execute(elContext);
        // Only a result whose string form is "true", in any letter case, counts as true; anything
        // else is false.
        return Boolean.parseBoolean(value.toString());
    }
}
