package com.fensalor.esb.sr;

import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.net.Muxer;
import com.fensalor.server.Boot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Servers of their own for the tests: copies of the tests' home folder, and the boot of one in a
 * second JVM with its remote-call protocol opened behind the licence check, as a test may.
 */
public final class Homes {

    private Homes() {
    }

    /** The second JVM: the boot, then the remote-call protocol that the licence keeps closed. */
    public static void main(String[] args) throws Exception {
        final Boot boot = new Boot();
        boot.start(new File(System.getProperty("com.fensalor.home")));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                boot.stop();
            }
        });
        CommSocketServerManager.start();
        System.out.println("Server started: Muxer on 127.0.0.1:" + Muxer.getMuxer().getPort());
    }

    /** Boots the home folder in a second JVM on that Muxer port and MQ router, its output in log; returns once it runs. */
    public static Process start(File home, int port, String router, File log) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("-Dcom.fensalor.home=" + home);
        command.add("-Dcom.fensalor.esb.home=" + home);
        command.add("-Dcom.fensalor.mux.port=" + port);
        command.add("-Dcom.fensalor.mq.router=" + router);
        command.add("-Djava.naming.factory.initial=com.fensalor.naming.jndi.CNContextFactory");
        command.add(Homes.class.getName());
        Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        final PrintWriter writer = new PrintWriter(new FileWriter(log, true), true);
        String line;
        boolean started = false;
        while (!started && (line = out.readLine()) != null) {
            writer.println(line);
            started = line.startsWith("Server started");
        }
        if (!started) {
            throw new AssertionError("the server of " + home + " did not start, see " + log);
        }
        Thread drain = new Thread() {
            public void run() {
                try {
                    String rest;
                    while ((rest = out.readLine()) != null) {
                        writer.println(rest);
                    }
                } catch (Exception ignored) {
                    // the server stopped
                }
            }
        };
        drain.setDaemon(true);
        drain.start();
        return process;
    }

    public static int freePort() throws Exception {
        ServerSocket free = new ServerSocket(0);
        try {
            return free.getLocalPort();
        } finally {
            free.close();
        }
    }

    public static void copy(final Path from, final Path to) throws Exception {
        Stream<Path> paths = Files.walk(from);
        try {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            paths.close();
        }
    }
}
