/*
 * Dispatches the /redlegendarys sub-commands and suggests completions for them. onCommand
 * lower-cases the first argument and passes give and bypass to their own methods, while gui and
 * reload are handled inline. Each branch checks permission or sender type first and answers a
 * refusal with a red message. give resolves the weapon through the plugin's weapon manager, then
 * takes the target from the third argument or else the sender. bypass writes through the plugin's
 * cooldown manager. onTabComplete offers choices by the same permission rules, then keeps only
 * those that start with the word being typed.
 */
package smp.redLegendarys.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import smp.redLegendarys.RedLegendarys;
import smp.redLegendarys.gui.LegendaryGui;
import smp.redLegendarys.weapon.LegendaryWeapon;

/**
 * /redlegendarys give &lt;weapon&gt; [player] | gui | bypass [on|off] | reload, with tab completion.
 */
public class LegendaryCommand implements CommandExecutor, TabCompleter {

    /**
     * Checked both by give and by the tab completer, so a sender without it is neither offered nor
     * allowed the give sub-command.
     */
    private static final String GIVE_PERMISSION = "redlegendarys.give";
    /**
     * Guards bypass and reload, and also hides both from tab completion for senders without it.
     */
    private static final String ADMIN_PERMISSION = "redlegendarys.admin";

    private final RedLegendarys plugin;

    public LegendaryCommand(RedLegendarys plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No or an unknown sub-command returns false, so the server shows the usage line.
        if (args.length == 0) return false;
        // Locale.ROOT keeps the match independent of the server's default locale, so GIVE and Give
        // both select give.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(sender, args);
            case "gui" -> {
                // The GUI is an inventory view, so a console or command block gets a message
                // instead; no permission is checked before opening.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(Component.text("Only players can open the GUI.", NamedTextColor.RED));
                } else {
                    // A new LegendaryGui is built on each open, so it lists the weapons registered
                    // at that moment.
                    player.openInventory(new LegendaryGui(plugin).getInventory());
                }
            }
            case "bypass" -> bypass(sender, args);
            case "reload" -> {
                if (!sender.hasPermission(ADMIN_PERMISSION)) {
                    sender.sendMessage(Component.text("No permission.", NamedTextColor.RED));
                } else {
                    // Rereads config.yml from disk; reloadAppliesAChangedCooldownAtOnce expects a
                    // changed cooldown to apply to the very next cast.
                    plugin.reloadConfig();
                    sender.sendMessage(Component.text("RedLegendarys config reloaded.", NamedTextColor.GREEN));
                }
            }
            default -> { return false; }
        }
        // Every known sub-command returns true even when refused, so the usage line is not shown
        // on top of the red message.
        return true;
    }

    /**
     * Checks permission, then a weapon name, then a known weapon, then a target, and stops at the
     * first failure with a red message; nothing is given unless all four pass.
     */
    private void give(CommandSender sender, String[] args) {
        if (!sender.hasPermission(GIVE_PERMISSION)) {
            sender.sendMessage(Component.text("No permission to give legendaries.", NamedTextColor.RED));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Component.text("Name a weapon: /redlegendarys give <weapon> [player]", NamedTextColor.RED));
            return;
        }
        // The lookup ignores case, as RulesTest checks with Crimson_FANG, so give VOID_REAVER
        // resolves void_reaver.
        LegendaryWeapon weapon = plugin.getWeaponManager().getWeapon(args[1]);
        if (weapon == null) {
            sender.sendMessage(Component.text("Unknown weapon: " + args[1], NamedTextColor.RED));
            return;
        }
        Player target;
        if (args.length >= 3) {
            // getPlayerExact matches only an online player's full name, ignoring case, so a
            // partial name is reported as not online.
            target = Bukkit.getPlayerExact(args[2]);
            if (target == null) {
                sender.sendMessage(Component.text("Player not online: " + args[2], NamedTextColor.RED));
                return;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(Component.text("Name a player to give the weapon to.", NamedTextColor.RED));
            return;
        }
        target.getInventory().addItem(weapon.createItem());
        target.sendMessage(Component.text("You received ", NamedTextColor.GRAY).append(weapon.getDisplayName()));
        // Compared by identity: a player who gives to themselves gets only the received message,
        // not a second confirmation.
        if (target != sender) {
            sender.sendMessage(Component.text("Gave ", NamedTextColor.GRAY).append(weapon.getDisplayName())
                    .append(Component.text(" to " + target.getName(), NamedTextColor.GRAY)));
        }
    }

    /**
     * Permission is checked before sender type, so a console without admin permission hears No
     * permission rather than the player-only message.
     */
    private void bypass(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED));
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can bypass cooldowns.", NamedTextColor.RED));
            return;
        }
        boolean enabled;
        // With no argument the bypass flips, and the manager returns the new state; if bypass was
        // off, it turns on and the message reads on.
        if (args.length < 2) {
            enabled = plugin.getCooldownManager().toggleBypass(player.getUniqueId());
        } else if (args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("off")) {
            enabled = args[1].equalsIgnoreCase("on");
            plugin.getCooldownManager().setBypass(player.getUniqueId(), enabled);
        } else {
            sender.sendMessage(Component.text("Use on or off.", NamedTextColor.RED));
            return;
        }
        // Green for on, yellow for off.
        sender.sendMessage(Component.text("Cooldown bypass " + (enabled ? "on" : "off") + ".",
                enabled ? NamedTextColor.GREEN : NamedTextColor.YELLOW));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // A fresh mutable list is needed because the filter below removes entries from it.
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            if (sender.hasPermission(GIVE_PERMISSION)) options.add("give");
            // gui is offered to every sender, matching onCommand, which checks no permission for
            // it.
            options.add("gui");
            if (sender.hasPermission(ADMIN_PERMISSION)) {
                options.add("bypass");
                options.add("reload");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give") && sender.hasPermission(GIVE_PERMISSION)) {
            // Weapon ids are offered in the manager's order; tabCompletesWhatFits expects
            // storm_pierce, soul_warden, soul_wand for the prefix s.
            for (LegendaryWeapon weapon : plugin.getWeaponManager().getWeapons()) options.add(weapon.getId());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("bypass") && sender.hasPermission(ADMIN_PERMISSION)) {
            options.add("on");
            options.add("off");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give") && sender.hasPermission(GIVE_PERMISSION)) {
            for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
        }
        // The last argument is the word being typed. An empty one, as after a trailing space,
        // matches every option. Both sides are lower-cased, so a matches Alex.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(option -> !option.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }
}
