// Stand-in server's start (org.bukkit.craftbukkit.Main): loads the plug-ins and reads console lines from standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Arguments: [run folder] [plug-in jars or class folders...]; by default "run" and SyuuCommon's and
 * SyuuWatcher's replacements and Popura, built. Reads lines until end of input or "stop"; when the
 * input is not a terminal each line is echoed as "> line" before its output.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // Arguments are taken by position here, unlike CraftBukkit's Main, which parses named
        // options.
        File runDir = new File(args.length > 0 ? args[0] : "run");
        List<String> plugins = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
                : Arrays.asList("stubs/syuucommon/target/syuucommon-1.0.jar", "stubs/syuuwatcher/target/syuuwatcher-1.0.jar",
                        "target/popura-1.0.jar");
        runDir.mkdirs();
        CraftServer server = new CraftServer(runDir, out::println);
        for (String plugin : plugins) {
            server.loadPlugin(new File(plugin));
        }
        server.enablePlugins();
        Console console = new Console(server);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            if (echo) {
                out.println("> " + line);
            }
            running = console.execute(line);
        }
        if (running) {
            console.execute("stop");
        }
        System.exit(0);
    }
}
