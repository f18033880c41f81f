// Stand-in for the Paper server (Minecraft 1.21): loads a built plugin from its plugin.yml and turns typed
// player input into the events a server gives; not the real Paper.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;

/**
 * One flat world and one op player, Steve, joined at the origin. Each input line is one player input or
 * scene setting (see README); it runs on the tick thread, 20 ticks a second.
 */
public class StandInServer {
    private final Server server;
    private final World world;
    private final boolean realTime;
    private Player actor;
    private int zombies;
    private long waitUntil;
    private boolean stopped;

    public StandInServer(Server server, boolean realTime) {
        this.server = server;
        this.realTime = realTime;
        this.world = server.getWorlds().get(0);
        this.actor = server.join("Steve", new Location(world, 0.5, 0, 0.5), true);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java standin.StandInServer <plugin jar>");
            System.exit(2);
        }
        Server server = new Server(System.out);
        StandInServer standIn = new StandInServer(server, true);
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader, new File("plugins"));
        server.enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (!standIn.stopped) {
            while (!standIn.stopped && server.getScheduler().getCurrentTick() >= standIn.waitUntil) {
                String line = lines.poll();
                if (line == null) break;
                standIn.run(line);
            }
            if (standIn.stopped) break;
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        server.disablePlugin(plugin);
    }

    public Player actor() { return actor; }

    /** Runs one input line as the acting player. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.dispatchCommand(actor, line.substring(1));
                return;
            }
            switch (a[0]) {
                case "" -> { }
                case "tab" -> server.log("[" + actor.getName() + " tab] "
                        + String.join(", ", server.tabComplete(actor, line.substring(line.indexOf('/') + 1))));
                case "swap" -> swap();
                case "sneak" -> {
                    actor.setSneaking(!actor.isSneaking());
                    server.log("[" + actor.getName() + "] sneaking: " + actor.isSneaking());
                }
                // Always fires LEFT_CLICK_AIR, even with a block in reach, where the game would
                // report LEFT_CLICK_BLOCK.
                case "left" -> server.getPluginManager().callEvent(new PlayerInteractEvent(actor, Action.LEFT_CLICK_AIR));
                case "slot" -> slot(Integer.parseInt(a[1]));
                case "attack" -> hit(a.length > 1 ? Double.parseDouble(a[1]) : 1.0, false);
                case "shoot" -> hit(a.length > 1 ? Double.parseDouble(a[1]) : 6.0, true);
                case "click" -> click(a);
                case "drag" -> drag(Integer.parseInt(a[1]));
                case "fall" -> {
                    // Damage is the fall distance less three safe blocks, unrounded, where the
                    // game rounds up: a 4.5-block fall deals 1.5 here and 2 there.
                    double damage = Double.parseDouble(a[1]) - 3;
                    if (damage > 0) actor.hurt(new EntityDamageEvent(actor, EntityDamageEvent.DamageCause.FALL, damage));
                }
                case "move" -> {
                    Location to = actor.getLocation().add(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                            Double.parseDouble(a[3]));
                    if (!server.move(actor, to)) server.log("[" + actor.getName() + "] cannot move");
                }
                case "quit" -> server.quit(actor);
                case "look" -> {
                    Location l = actor.getLocation();
                    actor.teleport(new Location(world, l.getX(), l.getY(), l.getZ(), Float.parseFloat(a[1]),
                            Float.parseFloat(a[2])));
                }
                case "tp" -> {
                    Location l = actor.getLocation();
                    actor.teleport(new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                            Double.parseDouble(a[3]), l.getYaw(), l.getPitch()));
                }
                case "spawn" -> spawn(a);
                case "as" -> {
                    Player player = server.getPlayerExact(a[1]);
                    if (player == null) server.log("No player " + a[1]);
                    else actor = player;
                }
                case "block" -> world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))
                        .setType(Material.valueOf(a[4].toUpperCase(Locale.ROOT)));
                case "wait" -> waitTicks(Integer.parseInt(a[1]));
                case "status" -> status();
                case "stop" -> stopped = true;
                default -> server.log("Unknown input: " + line);
            }
        } catch (RuntimeException e) {
            server.log("Bad input: " + line + " (" + e + ")");
        }
    }

    /** Real time: later lines wait for the ticks; otherwise the ticks run now. */
    private void waitTicks(int ticks) {
        if (realTime) {
            waitUntil = server.getScheduler().getCurrentTick() + ticks;
        } else {
            for (int i = 0; i < ticks; i++) server.tick();
        }
    }

    /**
     * The event gets only the player, and if it is not cancelled the hands trade items directly;
     * on Paper the event carries both items and handlers may replace them.
     */
    private void swap() {
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(actor);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        PlayerInventory inventory = actor.getInventory();
        ItemStack main = inventory.getItemInMainHand();
        inventory.setItemInMainHand(inventory.getItemInOffHand());
        inventory.setItemInOffHand(main);
    }

    private void slot(int slot) {
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(actor, actor.getInventory().getHeldItemSlot());
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) actor.getInventory().setHeldItemSlot(slot);
    }

    /** A melee hit (reach 4.5) or an arrow the player shot (range 64) on the living entity looked at. */
    private void hit(double damage, boolean arrow) {
        Location eye = actor.getEyeLocation();
        // Melee reach is 4.5 blocks, though survival players in 1.21 reach entities only 3. An
        // arrow hits at once along the sight line with the given damage, where a real one flies
        // and its damage follows its speed.
        RayTraceResult result = world.rayTraceEntities(eye, eye.getDirection(), arrow ? 64 : 4.5, 0,
                e -> e instanceof LivingEntity && e != actor);
        if (result == null) {
            server.log("[" + actor.getName() + "] nothing in sight");
            return;
        }
        LivingEntity target = (LivingEntity) result.getHitEntity();
        target.damage(damage, arrow ? new Projectile("Arrow", target.getLocation(), actor) : actor);
    }

    private void click(String[] a) {
        int slot = Integer.parseInt(a[1]);
        Inventory top = actor.getOpenInventory();
        PlayerInventory own = actor.getInventory();
        Inventory clicked = top != null && slot < top.getSize() ? top : own;
        int index = clicked == own && top != null ? slot - top.getSize() : slot;
        ClickType type = ClickType.LEFT;
        int button = -1;
        if (a.length > 2) {
            switch (a[2]) {
                case "shift" -> type = ClickType.SHIFT_LEFT;
                case "swap" -> type = ClickType.SWAP_OFFHAND;
                case "key" -> {
                    type = ClickType.NUMBER_KEY;
                    button = Integer.parseInt(a[3]);
                }
                default -> throw new IllegalArgumentException("click <slot> [shift|swap|key <n>]");
            }
        }
        ItemStack current = clicked.getItem(index);
        InventoryClickEvent event = new InventoryClickEvent(actor, top != null ? top : own, clicked, index, type,
                button, actor.getItemOnCursor(), current);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.log("[" + actor.getName() + "] click cancelled");
            return;
        }
        switch (type) {
            case LEFT -> {
                // Cursor and slot always trade places, even where the game would merge a matching
                // stack.
                clicked.setItem(index, actor.getItemOnCursor());
                actor.setItemOnCursor(current);
            }
            case SHIFT_LEFT -> {
                if (current == null) return;
                // Moves the whole stack into one empty slot. Unlike the game, it tops up no
                // matching stack and equips no armour, and a slot 36 or above goes to the first
                // empty storage slot.
                int dest = clicked != own ? firstEmpty(own, 0, 35) : index < 9 ? firstEmpty(own, 9, 35)
                        : index < 36 ? firstEmpty(own, 0, 8) : firstEmpty(own, 0, 35);
                if (dest < 0) return;
                own.setItem(dest, current);
                clicked.setItem(index, null);
            }
            case SWAP_OFFHAND -> {
                clicked.setItem(index, own.getItemInOffHand());
                own.setItemInOffHand(current);
            }
            case NUMBER_KEY -> {
                clicked.setItem(index, own.getItem(button));
                own.setItem(button, current);
            }
        }
    }

    private static int firstEmpty(Inventory inventory, int from, int to) {
        for (int i = from; i <= to; i++) if (inventory.getItem(i) == null) return i;
        return -1;
    }

    /** Drags the cursor item over one slot; the player's own slots have the raw numbers of its own view. */
    private void drag(int slot) {
        Inventory top = actor.getOpenInventory();
        Inventory target = top != null && slot < top.getSize() ? top : actor.getInventory();
        int index = target != top && top != null ? slot - top.getSize() : slot;
        int raw = top != null ? slot : slot < 9 ? slot + 36 : slot == 40 ? 45 : slot >= 36 ? 44 - slot : slot;
        ItemStack cursor = actor.getItemOnCursor();
        InventoryDragEvent event = new InventoryDragEvent(actor, Set.of(raw), Set.of(index), cursor, null);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.log("[" + actor.getName() + "] drag cancelled");
            return;
        }
        // The whole cursor stack lands in the one slot, where a real drag may cover several slots
        // and split the stack among them.
        target.setItem(index, cursor);
        actor.setItemOnCursor(null);
    }

    private void spawn(String[] a) {
        boolean player = a[1].equals("player");
        int at = player ? 3 : 2;
        Location location = new Location(world, Double.parseDouble(a[at]), Double.parseDouble(a[at + 1]),
                Double.parseDouble(a[at + 2]));
        if (player) {
            server.join(a[2], location, false);
        } else if (a[1].equals("zombie")) {
            world.addEntity(new Mob("Zombie" + ++zombies, location, 0.6, 1.95, 1.74));
        } else {
            throw new IllegalArgumentException("spawn zombie <x> <y> <z> | spawn player <name> <x> <y> <z>");
        }
    }

    private void status() {
        for (Entity e : world.getEntities()) {
            StringBuilder s = new StringBuilder(e.getName() + " at " + e.getLocation());
            if (e instanceof LivingEntity living) {
                s.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.getHealth(),
                        living.getAttribute(Attribute.MAX_HEALTH).getValue()));
                s.append(" velocity ").append(living.getVelocity());
                if (!living.getActivePotionEffects().isEmpty()) s.append(" effects ").append(living.getActivePotionEffects());
                if (living.getFireTicks() > 0) s.append(" burning");
            }
            if (e instanceof Mob mob) s.append(" AI ").append(mob.hasAI() ? "on" : "off");
            if (e instanceof Player p && p.isSneaking()) s.append(" sneaking");
            server.log(s.toString());
        }
        PlayerInventory inventory = actor.getInventory();
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) slots.add(i + " " + itemName(inventory.getItem(i)));
        }
        server.log(actor.getName() + " holds slot " + inventory.getHeldItemSlot() + ": "
                + itemName(inventory.getItemInMainHand()) + "; slots: "
                + (slots.isEmpty() ? "empty" : slots.stream().collect(Collectors.joining(", "))));
    }

    private static String itemName(ItemStack item) {
        if (item == null) return "nothing";
        if (item.hasItemMeta() && item.getItemMeta().displayName() != null) {
            return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        }
        return item.getType().name();
    }
}
