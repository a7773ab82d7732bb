// Stand-in for Paper's server.
package org.bukkit;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.block.Beacon;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final Path folder;
    private final List<World> worlds = List.of(new World(this, "overworld"), new World(this, "the_nether"));
    private final List<Listener> listeners = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Server(Path folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, folder.resolve("plugins/" + description.get("name")));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new Command());
        }
        plugin.onEnable();
        return plugin;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // An execute in line is not run as a command: the world, beacon coordinates and tier are
        // read from fixed word positions and the tier is stored.
        if (commandLine.startsWith("execute in ")) {
            World world = worlds.stream().filter(each -> each.key().asString().equals(words[2])).findFirst().get();
            Beacon beacon = (Beacon) world.getBlockAt(Integer.parseInt(words[7]), Integer.parseInt(words[8]), Integer.parseInt(words[9])).getState();
            beacon.setTier(Integer.parseInt(words[13]));
            beacon.update();
            return true;
        }
        Command command = getPluginCommand(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public CommandSender createCommandSender(Consumer<? super Component> feedback) {
        return feedback::accept;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginManager getPluginManager() {
        return (listener, plugin) -> listeners.add(listener);
    }

    /**
     * Calls matching public handlers in registration order, ignoring priority, and lets a
     * handler's exception reach the caller, while Paper logs it and goes on.
     */
    void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
