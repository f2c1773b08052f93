// Stand-in host: plays the game's part. It loads the mod as NeoForge would, runs a one-world server
// with one player, "Dev", and reads console lines from standard input (see the README for the verbs).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInHost {
    private static IEventBus modBus;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
    private final Path world = FMLPaths.GAMEDIR.get().resolve("world");
    public final MinecraftServer server;
    public final ServerPlayer player;
    private Connection connection;

    public static void main(String[] args) throws Exception {
        StandInHost host = start();
        System.out.print(host.output());
        var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) {
            System.out.print(host.run(line));
        }
        host.stop();
        System.out.print(host.output());
    }

    /** Mods load once per process; each start is a fresh server over the saved world. */
    public static synchronized StandInHost start() throws IOException {
        try {
            if (modBus == null) loadMods();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the mod's classes", exception);
        }
        return new StandInHost();
    }

    private StandInHost() throws IOException {
        server = new MinecraftServer(world, out);
        loadWorld(server.overworld());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Only ServerStartedEvent is posted here; a real server start also posts
        // ServerAboutToStartEvent and ServerStartingEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = new ServerPlayer(server, server.overworld(), "Dev", 4);
        join();
    }

    private static void loadMods() throws IOException, ReflectiveOperationException {
        modBus = BusBuilder.builder().build();
        Map<String, String> lang = new HashMap<>();
        var tomls = StandInHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> modIds = new ArrayList<>();
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) if (!List.of("neoforge", "minecraft").contains(matcher.group(1))) modIds.add(matcher.group(1));
            for (String modId : modIds) {
                var file = StandInHost.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json");
                if (file != null) lang.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(file, StandardCharsets.UTF_8), Map.class));
            }
            scan(Path.of(toml.getPath()).getParent().getParent(), modIds);
        }
        // Only the scanned mods' en_us files fill the language, without the game's own
        // translations, so vanilla keys show untranslated.
        Language.inject(new Language(lang));
        // Only blocks, items and block entity types get a RegisterEvent, unlike the game, which
        // posts one for every registry. A DeferredRegister for any other registry is never bound,
        // and its holders throw on get.
        post(Registries.BLOCK, BuiltInRegistries.BLOCK);
        post(Registries.ITEM, BuiltInRegistries.ITEM);
        post(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        // No lifecycle events such as FMLCommonSetupEvent or FMLClientSetupEvent are posted, so
        // listeners for them never run.
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist.isClient()) ClientHost.load(modBus);
    }

    private static void post(net.minecraft.resources.ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        modBus.post(new RegisterEvent(key, registry));
    }

    /**
     * Reads each class file's annotations without loading it: @EventBusSubscriber classes for this
     * dist are registered on the bus they name, then the @Mod class is constructed with the mod bus.
     */
    private static void scan(Path root, List<String> modIds) throws IOException, ReflectiveOperationException {
        List<Class<?>> mods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                String[] found = new String[3];
                List<String> dists = new ArrayList<>();
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.matches("Lnet/neoforged/fml/common/(Mod|EventBusSubscriber);")) return null;
                        found[0] = descriptor;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String key, Object value) { found[1] = (String) value; }
                            @Override public void visitEnum(String key, String type, String value) {
                                if (key == null) dists.add(value);
                                else found[2] = value;
                            }
                            @Override public AnnotationVisitor visitArray(String key) { return this; }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (found[0] == null || !modIds.contains(found[1])) continue;
                String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                if (found[0].endsWith("Mod;")) mods.add(Class.forName(name));
                else if (dists.isEmpty() || dists.contains(FMLEnvironment.dist.name())) ("MOD".equals(found[2]) ? modBus : NeoForge.EVENT_BUS).register(Class.forName(name));
            }
        }
        // FML also accepts constructors that take ModContainer or Dist, but here a mod class needs
        // a public constructor that takes just IEventBus.
        for (Class<?> mod : mods) mod.getConstructor(IEventBus.class).newInstance(modBus);
    }

    /** Output since the last call: what the player and the console were told. */
    public String output() {
        if (FMLEnvironment.dist.isClient()) ClientHost.runTasks();
        for (var entity : server.overworld().freshEntities) {
            if (entity instanceof ItemEntity item) out.println("Dropped on the ground: " + describe(item.getItem()));
        }
        server.overworld().freshEntities.clear();
        String text = buffer.toString(StandardCharsets.UTF_8);
        buffer.reset();
        return text;
    }

    public String run(String line) {
        if (FMLEnvironment.dist.isClient()) ClientHost.runTasks();
        String[] words = line.trim().split("\\s+");
        ServerLevel level = server.overworld();
        try {
            if (line.trim().startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
                return output();
            }
            BlockPos pos = words.length > 3 ? new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])) : null;
            switch (words[0]) {
                case "" -> { }
                case "give" -> {
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
                    if (item == null) out.println("Unknown item " + words[1]);
                    else player.getInventory().add(new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                }
                case "slot" -> player.getInventory().selected = Math.clamp(Integer.parseInt(words[1]), 0, 8);
                case "inv" -> {
                    for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                        ItemStack stack = player.getInventory().getItem(slot);
                        if (!stack.isEmpty()) out.println("slot " + slot + ": " + describe(stack));
                    }
                }
                case "place" -> {
                    // The player stands at the origin and faces the target block.
                    player.setYRot((float) Math.toDegrees(Math.atan2(-pos.getX(), pos.getZ())));
                    ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                    // useOn is called directly. The game first posts
                    // PlayerInteractEvent.RightClickBlock and lets the block handle the item, and
                    // neither happens here.
                    out.println("place: " + (held.isEmpty() ? "nothing in hand" : held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(pos)))));
                }
                // No PlayerInteractEvent.RightClickBlock is posted first, unlike the game.
                case "use" -> out.println("use: " + level.getBlockState(pos).useWithoutItem(level, player, hit(pos)));
                case "useitem" -> {
                    InteractionHand hand = words.length > 1 && words[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                    ItemStack stack = player.getItemInHand(hand);
                    // No PlayerInteractEvent.RightClickItem is posted before use, unlike the game.
                    out.println("useitem: " + (stack.isEmpty() ? "nothing in that hand" : stack.getItem().use(level, player, hand).getResult()));
                }
                case "break" -> {
                    BlockState state = level.getBlockState(pos);
                    if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
                        out.println("break: cancelled");
                    } else {
                        // After this step the game also calls the block's destroy and, when the
                        // player may harvest it, playerDestroy, which drops the loot; neither runs
                        // here.
                        state.getBlock().playerWillDestroy(level, pos, state, player);
                        level.removeBlock(pos, false);
                        out.println("break: broke " + state);
                    }
                }
                case "block" -> {
                    BlockEntity entity = level.getBlockEntity(pos);
                    out.println(level.getBlockState(pos) + (entity == null ? "" : " " + entity.saveWithoutMetadata(server.registryAccess())));
                }
                case "crouch" -> player.setShiftKeyDown(words[1].equals("on"));
                case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
                case "time" -> level.setDayTime(Long.parseLong(words[1]));
                case "score" -> {
                    Objective objective = server.getScoreboard().addObjective(words[1]);
                    server.getScoreboard().getOrCreatePlayerScore(player, objective).set(Integer.parseInt(words[2]));
                }
                case "tick" -> {
                    // Only this event is posted, with no ServerTickEvent.Pre before it. Unlike the
                    // game, the level, its entities and its block entities are not ticked.
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, server));
                }
                case "leave" -> leave();
                case "join" -> join();
                case "textures" -> {
                    if (FMLEnvironment.dist.isClient()) ClientHost.textures().forEach(out::println);
                    else out.println("A dedicated server has no client textures.");
                }
                default -> out.println("Unknown verb " + words[0] + "; see the README for the console's verbs");
            }
        } catch (RuntimeException exception) {
            out.println("Could not run '" + line.trim() + "': " + exception);
        }
        return output();
    }

    private static BlockHitResult hit(BlockPos pos) {
        // Each hit lands on the top face at the block's centre, whereas the game takes the face
        // and the point from the player's aim.
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    private static String describe(ItemStack stack) {
        List<String> parts = new ArrayList<>(List.of(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount(), "name " + stack.getHoverName()));
        stack.getComponentsPatch().forEach((type, value) -> { if (!type.toString().endsWith("custom_name")) parts.add(type + " " + value); });
        return String.join(", ", parts);
    }

    public void join() {
        connection = new Connection();
        server.getPlayerList().placeNewPlayer(connection, player);
        if (FMLEnvironment.dist.isClient()) ClientHost.join(connection);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void leave() {
        if (FMLEnvironment.dist.isClient()) ClientHost.leave(connection);
        connection.disconnect(Component.literal("Disconnected"));
        server.getPlayerList().remove(player);
    }

    /** Saves the overworld's SavedData and each placed block with its facing and block entity. */
    public void stop() throws IOException {
        // The game writes region and player files; here only SavedData and blocks.dat are written,
        // with no player or entity data.
        server.overworld().getDataStorage().save();
        ListTag blocks = new ListTag();
        server.overworld().getBlockStates().forEach((pos, state) -> {
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            tag.putString("id", state.getBlock().toString());
            state.getValues().forEach((property, value) -> tag.putString(property.getName(), value.toString().toLowerCase()));
            BlockEntity entity = server.overworld().getBlockEntity(pos);
            if (entity != null) tag.put("entity", entity.saveWithoutMetadata(server.registryAccess()));
            blocks.add(tag);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", blocks);
        NbtIo.write(root, world.resolve("blocks.dat"));
        out.println("Saved the world to " + world);
    }

    private void loadWorld(ServerLevel level) throws IOException {
        CompoundTag root = NbtIo.read(world.resolve("blocks.dat"));
        if (root == null) return;
        for (Tag element : root.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("id"))).defaultBlockState();
            for (Property<?> property : state.getValues().keySet()) state = with(state, property, tag.getString(property.getName()));
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            level.setBlock(pos, state, 3);
            if (level.getBlockEntity(pos) != null) level.getBlockEntity(pos).loadWithComponents(tag.getCompound("entity"), server.registryAccess());
        }
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }
}
