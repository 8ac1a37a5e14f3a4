/* Stand-in for the MQ server's linker manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net;

import com.fensalor.mq.config.linker.LinkerConfig;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.util.MBeans;

import java.util.List;

import javax.management.ObjectName;

/**
 * Manages the linkers that join this router to remote ones.
 */
public interface LinkerManagerMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=LinkerManager");

    /** The settings of every linker, in the order they were created. */
    List<LinkerConfig> getLinkerConfigs();

    /** The settings of the linkers of that kind. */
    List<LinkerConfig> getLinkerConfigs(LinkerType type);

    /** The settings of the linker of that name, or null. */
    LinkerConfig getLinkerConfig(String name);

    /** Creates the linker (an activator or an acceptor, after the kind of its settings), stopped. */
    void createLinker(LinkerConfig config) throws Exception;

    /** Stops and deletes the linker of that name. */
    void removeLinker(String name) throws Exception;

    boolean containsLinker(String name);

    void start(ObjectName name) throws Exception;

    void stop(ObjectName name) throws Exception;

    void restart(ObjectName name) throws Exception;
}
