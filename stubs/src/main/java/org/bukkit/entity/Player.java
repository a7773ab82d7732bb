// Stand-in for Paper's Player.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements HumanEntity, CommandSender {

    public final List<String> messages = new ArrayList<>();
    private Location target;

    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void lookAt(Location target) {
        this.target = target;
    }

    /**
     * Steps 0.05 along the line from eye height 1.62 to the lookAt point and takes the first
     * non-air block, instead of Paper's ray trace against block shapes.
     */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getLocation().add(0, 1.62, 0);
        double x = target.getX() - eye.getX();
        double y = target.y() - eye.y();
        double z = target.getZ() - eye.getZ();
        double length = Math.sqrt(x * x + y * y + z * z);
        for (double distance = 0; distance <= maxDistance; distance += 0.05) {
            Block block = eye.clone().add(x * distance / length, y * distance / length, z * distance / length).getBlock();
            if (block.getType() != Material.AIR) {
                return block;
            }
        }
        return null;
    }
}
