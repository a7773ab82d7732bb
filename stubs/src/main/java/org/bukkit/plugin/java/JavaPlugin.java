// Stand-in for Paper's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server server;
    private Path configFile;
    private FileConfiguration config;

    public final void init(Server server, Path dataFolder) {
        this.server = server;
        this.configFile = dataFolder.resolve("config.yml");
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public Server getServer() {
        return server;
    }

    public Command getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void saveDefaultConfig() {
        try {
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * A missing file throws here; Paper then keeps an empty configuration with the jar's defaults.
     */
    public void reloadConfig() {
        try (InputStream in = Files.newInputStream(configFile)) {
            config = new FileConfiguration(new Yaml().load(in));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Null until reloadConfig has run, while Paper loads the file on the first call.
     */
    public FileConfiguration getConfig() {
        return config;
    }
}
