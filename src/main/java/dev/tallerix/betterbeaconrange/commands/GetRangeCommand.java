/*
 * Replies to a player with the effect range of the beacon they are looking at, or with a red error
 * when the sender is not a player or no beacon is in sight.
 */
package dev.tallerix.betterbeaconrange.commands;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Material;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GetRangeCommand implements CommandExecutor {

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        if (!(sender instanceof Player)) {

            sender.sendMessage(Component.text("Only Players can use this command!", NamedTextColor.RED));
            return true;

        }

        Player player = (Player) sender;

        // Ray-traces up to six blocks along the player's view; null means no block was hit within
        // that distance.
        Block targetBlock = player.getTargetBlockExact(6);

        if (targetBlock == null || !targetBlock.getType().equals(Material.BEACON)) {

            sender.sendMessage(Component.text("Please look at a Beacon and try again", NamedTextColor.RED));
            return true;
        }

        // The cast to Beacon follows the type check above, so the block state is a beacon here.
        player.sendMessage(Component.text("Range: " + ((Beacon) targetBlock.getState()).getEffectRange(), TextColor.color(0x3AA8A1)));

        // Every path returns true, so Bukkit never shows the command's usage text.
        return true;
    }
}
