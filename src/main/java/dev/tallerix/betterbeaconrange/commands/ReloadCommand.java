/*
 * Handles the bbrReload command: it has the plug-in read its config file again, then sends the
 * sender a green confirmation, whatever the label or arguments.
 */
package dev.tallerix.betterbeaconrange.commands;

import dev.tallerix.betterbeaconrange.BetterBeaconRange;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ReloadCommand implements CommandExecutor {

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        BetterBeaconRange.getPlugin().reloadConfigFile();
        sender.sendMessage(Component.text("BetterBeaconRange config reloaded", NamedTextColor.GREEN));
        // True tells Bukkit the command was handled, so no usage message follows.
        return true;
    }
}
