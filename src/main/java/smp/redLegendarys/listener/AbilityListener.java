package smp.redLegendarys.listener;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.weapon.AbilityType;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * Routes activation events to the AbilityManager, with inventory protection
 * so legendary weapons cannot be moved into the offhand slot.
 */
public class AbilityListener implements Listener {

    private final RedLegendarys plugin;

    public AbilityListener(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    /**
     * Left-click melee thrust for the Storm Pierce trident: hits the first
     * living entity within reach for the configured minimum damage.
     */
    @EventHandler
    public void onLeftClick(PlayerInteractEvent event) {
        if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        LegendaryWeapon weapon = plugin.getWeaponManager().getWeaponFromItem(item);
        if (weapon == null) return;

        // Storm Pierce trident only supports a fixed forward thrust on left-click.
        if (weapon.getMaterial() == Material.TRIDENT && "storm_pierce".equals(weapon.getId())) {
            // Reach is 3.5 blocks with a 0.2 ray margin, and the filter skips the player so the
            // thrust never hits its own user.
            RayTraceResult hit = player.getWorld().rayTraceEntities(
                    player.getEyeLocation(), player.getEyeLocation().getDirection(), 3.5, 0.2, e -> e instanceof LivingEntity && !e.equals(player));
            if (hit != null && hit.getHitEntity() instanceof LivingEntity living) {
                double min = plugin.getConfig().getDouble("global.sharp5-netherite-damage", 11.0);
                // Damage is applied with the player as source, so the resulting damage event
                // reaches CombatListener.onHit as well.
                living.damage(min, player);
                living.getWorld().spawnParticle(Particle.CRIT, living.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.1);
                living.getWorld().playSound(living.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
            }
        }
    }

    /**
     * F (swap hands) key handler. Cancels the native swap and
     * dispatches to the AbilityManager.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        ItemStack main = player.getInventory().getItemInMainHand();

        // Swaps with a non-legendary main-hand item go through unchanged.
        if (!plugin.getWeaponManager().isLegendary(main)) return;

        // Cancelling keeps the legendary out of the offhand; sneaking chooses the secondary
        // ability instead of the primary.
        event.setCancelled(true);
        AbilityType type = player.isSneaking() ? AbilityType.SECONDARY : AbilityType.PRIMARY;
        plugin.getAbilityManager().activate(player, type);
    }

    /**
     * Prevent legendary weapons from ending up in / being swapped into the offhand.
     * Blocks placing or shift-clicking a legendary via the offhand slot, and
     * offhand swaps inside the inventory that involve a legendary.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Offhand slot protection (slot 40 in a player inventory view)
        if (event.getSlot() == 40 && event.getClickedInventory() instanceof PlayerInventory) {
            ItemStack cursor = event.getCursor();
            ItemStack current = event.getCurrentItem();
            if (plugin.getWeaponManager().isLegendary(cursor) || (event.isShiftClick() && plugin.getWeaponManager().isLegendary(current))) {
                event.setCancelled(true);
                return;
            }
        }

        // Offhand swap inside the inventory: cancel it if the held item, the hovered item
        // or the hotbar item involved is a legendary.
        if (event.getClick() == ClickType.SWAP_OFFHAND) {
            // A negative hotbar button means no number key was used, so the held slot stands in as
            // the item taking part in the swap.
            ItemStack hotbar = player.getInventory().getItem(event.getHotbarButton() >= 0 ? event.getHotbarButton() : player.getInventory().getHeldItemSlot());
            ItemStack current = event.getCurrentItem();
            ItemStack main = player.getInventory().getItemInMainHand();
            if (plugin.getWeaponManager().isLegendary(main)
                    || plugin.getWeaponManager().isLegendary(current)
                    || plugin.getWeaponManager().isLegendary(hotbar)) {
                event.setCancelled(true);
                // Holding a legendary: treat the swap key as an activation.
                if (plugin.getWeaponManager().isLegendary(main)) {
                    AbilityType type = player.isSneaking() ? AbilityType.SECONDARY : AbilityType.PRIMARY;
                    plugin.getAbilityManager().activate(player, type);
                }
            }
        }
    }

    /**
     * Catch drag-drop into the offhand slot.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // raw slot 45 / inventory slot 40 = offhand
        if (!event.getRawSlots().contains(45) && !event.getInventorySlots().contains(40)) return;
        // Both the cursor before and after the drag are checked, so a legendary being spread by
        // the drag is caught either way.
        if (plugin.getWeaponManager().isLegendary(event.getOldCursor())
                || plugin.getWeaponManager().isLegendary(event.getCursor())) {
            event.setCancelled(true);
        }
    }
}
