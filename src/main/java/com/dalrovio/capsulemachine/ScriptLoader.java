/*
 * Loads vending-machine scripts from the capsule-config folder in the config directory and turns
 * each .txt file into a MachineDefinition, kept in a static map keyed by a normalized id. The last
 * error message for each id is kept in a second map. reload clears both maps, installs the bundled
 * starter files when the folder has no .txt file, then loads every .txt file in file-name order;
 * compose reloads one id and keeps the earlier definition if the new text fails. Parsing runs text
 * through Parser into a Node tree, then parse reads the top-level keys, the Dispense_Conditions
 * block and the Capsule_Loot_Table block of EntryN blocks. Each bad value throws an
 * IllegalArgumentException whose message becomes the stored error; reload and compose are
 * synchronized, the readers are not.
 */
package com.dalrovio.capsulemachine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

public final class ScriptLoader {

    /**
     * Returned by parseHexColor for a blank Machine_Body_Color, since its only caller passes
     * allowBlank false.
     */
    public static final String DEFAULT_MACHINE_BODY_COLOR = "#ffffff";
    /**
     * Fallback for both Capsule_Item_Color1 and Capsule_Item_Color2 when either is blank.
     */
    public static final String DEFAULT_CAPSULE_ITEM_COLOR = "#1d87b5";

    /**
     * Parsed definitions by normalized id; insertion order is load order, which all() exposes.
     */
    private static final Map<String, MachineDefinition> SCRIPTS = new LinkedHashMap<>();
    /**
     * After a failed compose an id can have an entry here and still keep its earlier definition in
     * SCRIPTS; folder-level failures are stored under the key "capsule-config".
     */
    private static final Map<String, String> ERRORS = new LinkedHashMap<>();

    private ScriptLoader() {
    }

    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("capsule-config");
    }

    /**
     * Returns a snapshot, so a later reload does not change a collection already handed out.
     */
    public static Collection<MachineDefinition> all() {
        return List.copyOf(SCRIPTS.values());
    }

    /**
     * Normalizes first, so callers may pass raw text such as "My Machine" and still find
     * my_machine.
     */
    public static MachineDefinition get(String id) {
        return SCRIPTS.get(normalizeId(id));
    }

    /**
     * Merges loaded ids with ids that only have an error, so a script that never parsed is still
     * listed; the result is sorted alphabetically.
     */
    public static List<String> allIds() {
        List<String> ids = new ArrayList<>(SCRIPTS.keySet());
        for (String id : ERRORS.keySet()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        ids.sort(String::compareTo);
        return ids;
    }

    /**
     * Uses the same normalization as get, so a raw name finds its error.
     */
    public static String error(String id) {
        return ERRORS.get(normalizeId(id));
    }

    public static List<String> errors() {
        return List.copyOf(ERRORS.values());
    }

    /**
     * Lowercases with the root locale and turns every character outside a-z, 0-9, '_', '.' and '-'
     * into '_'; for example "My Machine!" becomes "my_machine_". Null becomes the empty string,
     * which loadFile's id pattern rejects.
     */
    public static String normalizeId(String raw) {
        return raw == null ? "" : raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
    }

    /**
     * The canonical path for an id; compose falls back to it only when no existing file name
     * normalizes to that id.
     */
    public static Path fileFor(String id) {
        return directory().resolve(normalizeId(id) + ".txt");
    }

    /**
     * Clearing first makes scripts deleted from disk disappear. Each file is loaded with
     * preserveOnFailure false, so a broken file leaves only an error and no definition.
     */
    public static synchronized void reload(MinecraftServer server) {
        SCRIPTS.clear();
        ERRORS.clear();
        // The registry-backed context is built once per reload and passed to every item template
        // parse.
        CommandBuildContext buildContext = Commands.createValidationContext(server.registryAccess());
        try {
            Files.createDirectories(directory());
            installDefaultsIfEmpty();
            // Files.list gives no fixed order, so sorting by name makes the result repeatable:
            // when two files normalize to one id, the later name decides whether the id ends up
            // loaded or failed.
            try (Stream<Path> files = Files.list(directory())) {
                files.filter(path -> path.getFileName().toString().endsWith(".txt"))
                        .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                        .forEach(path -> loadFile(path, false, buildContext));
            }
        } catch (IOException exception) {
            // Scripts loaded before the failure stay in SCRIPTS; the error is stored under the
            // folder name, not a script id.
            ERRORS.put("capsule-config", "cannot read capsule-config: " + exception.getMessage());
        }
    }

    /**
     * Runs only when the folder holds no .txt file at all, and never overwrites a file that
     * already exists. A resource missing from the jar throws, which reload records as a folder
     * error.
     */
    private static void installDefaultsIfEmpty() throws IOException {
        try (Stream<Path> files = Files.list(directory())) {
            if (files.anyMatch(path -> path.getFileName().toString().endsWith(".txt"))) {
                return;
            }
        }
        // The .png is copied with the scripts but is never loaded, because loading only takes .txt
        // files.
        for (String name : List.of("example.txt", "playerheads.txt", "playerheads.png")) {
            Path target = directory().resolve(name);
            if (Files.exists(target)) {
                continue;
            }
            String resource = "/defaults/capsule-config/" + name;
            try (InputStream input = ScriptLoader.class.getResourceAsStream(resource)) {
                if (input == null) {
                    throw new IOException("missing bundled default " + name);
                }
                Files.copy(input, target);
            }
        }
        CapsuleMachine.LOG.info("Installed starter Capsule Machine scripts in {}", directory());
    }

    /**
     * Finds the file whose name normalizes to the id and parses only that file. A parse failure
     * keeps the earlier definition in SCRIPTS and returns it in the LoadResult with the error.
     */
    public static synchronized LoadResult compose(String id, MinecraftServer server) {
        String normalized = normalizeId(id);
        Path file = fileFor(normalized);
        // The file name may differ from its id ("My Machine.txt" loads as my_machine); as in
        // reload, the last file in name order wins.
        try (Stream<Path> files = Files.list(directory())) {
            file = files.filter(path -> path.getFileName().toString().endsWith(".txt")
                    && normalizeId(path.getFileName().toString().replaceFirst("\\.txt$", "")).equals(normalized))
                    .max(Comparator.comparing(path -> path.getFileName().toString())).orElse(file);
        } catch (IOException ignored) {
            // An unreadable folder leaves the normalized name, which is reported as not found.
        }
        // A missing file records an error but leaves any earlier definition in place.
        if (!Files.isRegularFile(file)) {
            ERRORS.put(normalized, "script file not found: " + file.getFileName());
            return new LoadResult(normalized, null, ERRORS.get(normalized));
        }
        return loadFile(file, true, Commands.createValidationContext(server.registryAccess()));
    }

    /**
     * The id comes from the file name minus ".txt", normalized. previous is captured before
     * anything is parsed, so a failure can restore it. Read errors and parse errors alike become
     * the stored message.
     */
    private static LoadResult loadFile(Path file, boolean preserveOnFailure, CommandBuildContext buildContext) {
        String id = normalizeId(file.getFileName().toString().replaceFirst("\\.txt$", ""));
        MachineDefinition previous = SCRIPTS.get(id);
        try {
            // Normalization already limits the characters, so in practice this rejects only an
            // empty name such as ".txt" or one longer than 64 characters.
            if (!id.matches("[a-z0-9_.-]{1,64}")) {
                throw new IllegalArgumentException(
                        "machine ID must contain 1 to 64 lowercase letters, digits, '.', '_' or '-'");
            }
            MachineDefinition definition = parse(id, Files.readString(file), buildContext);
            SCRIPTS.put(id, definition);
            // A success clears any earlier error for the id, so error() reports only the latest
            // attempt.
            ERRORS.remove(id);
            return new LoadResult(id, definition, null);
        } catch (Exception exception) {
            ERRORS.put(id, exception.getMessage());
            // reload passes false, so a failed file removes its id; compose passes true and keeps
            // a working definition when one exists.
            if (!preserveOnFailure || previous == null) {
                SCRIPTS.remove(id);
            }
            return new LoadResult(id, preserveOnFailure ? previous : null, exception.getMessage());
        }
    }

    /**
     * Missing optional keys take defaults; Machine_Name and Capsule_Loot_Table are required. Each
     * helper puts the key name in its message, and the first bad value stops the whole script.
     */
    private static MachineDefinition parse(String id, String text, CommandBuildContext buildContext) {
        Node root = new Parser(text).parse();
        String machineName = requiredText(root, "Machine_Name");
        String machineBodyColor = parseHexColor(optionalText(root, "Machine_Body_Color"),
                "Machine_Body_Color", false);
        boolean machineEnabled = parseBoolean(optionalText(root, "Machine_Enabled"), true, "Machine_Enabled");
        // A blank Capsule_Name becomes "Capsule"; the color defaults to white and every style flag
        // defaults to false.
        MachineDefinition.TextLine capsuleName = new MachineDefinition.TextLine(
                defaultIfBlank(optionalText(root, "Capsule_Name"), "Capsule"),
                parseNamedOrHexColor(optionalText(root, "Capsule_Name_Color"), "Capsule_Name_Color", "white"),
                parseBoolean(optionalText(root, "Capsule_Name_Bold"), false, "Capsule_Name_Bold"),
                parseBoolean(optionalText(root, "Capsule_Name_Italic"), false, "Capsule_Name_Italic"),
                parseBoolean(optionalText(root, "Capsule_Name_StrikeThrough"), false,
                        "Capsule_Name_StrikeThrough"),
                parseBoolean(optionalText(root, "Capsule_Name_Obfuscated"), false, "Capsule_Name_Obfuscated"));
        // Unlike the name, blank lore text stays empty and is not replaced.
        MachineDefinition.TextLine capsuleLore = new MachineDefinition.TextLine(
                optionalText(root, "Capsule_Lore"),
                parseNamedOrHexColor(optionalText(root, "Capsule_Lore_Color"), "Capsule_Lore_Color", "white"),
                parseBoolean(optionalText(root, "Capsule_Lore_Bold"), false, "Capsule_Lore_Bold"),
                parseBoolean(optionalText(root, "Capsule_Lore_Italic"), false, "Capsule_Lore_Italic"),
                parseBoolean(optionalText(root, "Capsule_Lore_StrikeThrough"), false,
                        "Capsule_Lore_StrikeThrough"),
                parseBoolean(optionalText(root, "Capsule_Lore_Obfuscated"), false, "Capsule_Lore_Obfuscated"));
        String capsuleColor1 = parseDefaultHexColor(optionalText(root, "Capsule_Item_Color1"),
                "Capsule_Item_Color1", DEFAULT_CAPSULE_ITEM_COLOR);
        String capsuleColor2 = parseDefaultHexColor(optionalText(root, "Capsule_Item_Color2"),
                "Capsule_Item_Color2", DEFAULT_CAPSULE_ITEM_COLOR);
        boolean usePoster = parseBoolean(optionalText(root, "Use_Poster"), false, "Use_Poster");
        MachineDefinition.Cost cost = parseCost(optionalText(root, "Cost"), buildContext);
        String costFailure = optionalText(root, "CostFailure");
        String conditionFailure = optionalText(root, "Condition_Failure");
        List<String> actions = new ArrayList<>();
        // Only Dispense_Action1 to Dispense_Action5 are read. Blank slots are skipped, so actions
        // 1 and 3 become a two-element list in their original order.
        for (int index = 1; index <= 5; index++) {
            String action = optionalText(root, "Dispense_Action" + index);
            if (!action.isBlank()) {
                actions.add(action);
            }
        }
        // A missing block is passed on as null, which parseConditions turns into all checks off.
        MachineDefinition.Conditions conditions = parseConditions(root.blocks.get("Dispense_Conditions"));
        List<MachineDefinition.LootEntry> lootEntries =
                parseLootTable(root.blocks.get("Capsule_Loot_Table"), buildContext);
        return new MachineDefinition(id, machineName, machineBodyColor, machineEnabled, capsuleName, capsuleLore,
                capsuleColor1, capsuleColor2, usePoster, cost, costFailure, conditionFailure,
                List.copyOf(actions), conditions, List.copyOf(lootEntries));
    }

    /**
     * Without the block every flag is false, both ranges are 0 to 0, inventory is 0, and the
     * comparator is null, which means no score check.
     */
    private static MachineDefinition.Conditions parseConditions(Node conditions) {
        if (conditions == null) {
            return new MachineDefinition.Conditions(false, false, false, false,
                    new MachineDefinition.IntRange(0, 0), false,
                    new MachineDefinition.TimeRange(0, 0), 0, "", null);
        }
        boolean onceReal = parseBoolean(optionalText(conditions, "Once_Per_Real_Day"), false,
                "Once_Per_Real_Day");
        boolean onceGame = parseBoolean(optionalText(conditions, "Once_Per_Game_Day"), false,
                "Once_Per_Game_Day");
        boolean onceEver = parseBoolean(optionalText(conditions, "Once_Ever"), false, "Once_Ever");
        boolean gameTime = parseBoolean(optionalText(conditions, "Game_Time"), false, "Game_Time");
        MachineDefinition.IntRange gameRange =
                parseGameRange(optionalText(conditions, "Game_Time_Range"));
        boolean realTime = parseBoolean(optionalText(conditions, "Real_Time"), false, "Real_Time");
        MachineDefinition.TimeRange realRange =
                parseRealRange(optionalText(conditions, "Real_Time_Range"));
        // Blank means 0; negative values are rejected by the range.
        int inventory = parseInteger(optionalText(conditions, "Available_Inventory"), 0, 0,
                Integer.MAX_VALUE, "Available_Inventory");
        String scoreboardName = optionalText(conditions, "Scoreboard_Name");
        MachineDefinition.ScoreComparator comparator =
                parseScoreComparator(optionalText(conditions, "Scoreboard_Value"));
        // Scoreboard_Name and Scoreboard_Value must be given together or not at all.
        if (!scoreboardName.isBlank() && comparator == null) {
            throw new IllegalArgumentException("Scoreboard_Value is required when Scoreboard_Name is set");
        }
        if (scoreboardName.isBlank() && comparator != null) {
            throw new IllegalArgumentException("Scoreboard_Name is required when Scoreboard_Value is set");
        }
        return new MachineDefinition.Conditions(onceReal, onceGame, onceEver, gameTime, gameRange, realTime,
                realRange, inventory, scoreboardName, comparator);
    }

    /**
     * Only child blocks are read here; plain key/value lines directly inside Capsule_Loot_Table
     * are ignored. Entries are sorted by numeric suffix, so Entry10 comes after Entry2 and not
     * before it as a text sort would put it.
     */
    private static List<MachineDefinition.LootEntry> parseLootTable(Node lootTable,
            CommandBuildContext buildContext) {
        if (lootTable == null) {
            throw new IllegalArgumentException("Capsule_Loot_Table is required");
        }
        List<String> names = new ArrayList<>(lootTable.blocks.keySet());
        names.sort(Comparator.comparingInt(ScriptLoader::entryIndex));
        // The count is checked before the names, so any block inside the table counts toward the
        // 256 limit.
        if (names.isEmpty() || names.size() > 256) {
            throw new IllegalArgumentException("Capsule_Loot_Table must contain 1 to 256 entries");
        }
        List<MachineDefinition.LootEntry> entries = new ArrayList<>();
        for (String name : names) {
            if (!name.matches("Entry\\d+")) {
                throw new IllegalArgumentException("Invalid loot entry block: " + name);
            }
            Node entry = lootTable.blocks.get(name);
            // Weight is required and must be 1 to 256; the fallback of 1 is never reached because
            // requiredText rejects blanks first.
            int weight = parseInteger(requiredText(entry, "Weight"), 1, 1, 256,
                    name + ".Weight");
            List<MachineDefinition.Reward> rewards = new ArrayList<>();
            // Each entry has three reward slots. A fully blank slot is skipped, but a lone Count
            // with no Type or Value is an error.
            for (int slot = 1; slot <= 3; slot++) {
                String type = optionalText(entry, "Type" + slot);
                String value = optionalText(entry, "Value" + slot);
                String countText = optionalText(entry, "Count" + slot);
                if (type.isBlank() && value.isBlank() && countText.isBlank()) {
                    continue;
                }
                if (type.isBlank() || value.isBlank()) {
                    throw new IllegalArgumentException(name + " reward " + slot
                            + " must define both Type and Value");
                }
                // A blank count means 1; a count that is given must be 1 to 9999.
                int count = countText.isBlank() ? 1 : parseInteger(countText, 1, 1, 9999,
                        name + ".Count" + slot);
                String normalizedType = type.trim().toLowerCase(Locale.ROOT);
                if (!normalizedType.equals("item") && !normalizedType.equals("command")) {
                    throw new IllegalArgumentException(name + " reward " + slot
                            + " Type must be item or command");
                }
                // Item values are parsed into a template stack now, so a bad item expression fails
                // the script at load time. Command values keep their trimmed text and an empty
                // stack.
                rewards.add(new MachineDefinition.Reward(normalizedType, value.trim(), count,
                        normalizedType.equals("item")
                                ? ItemExpressionParser.parseTemplate(value, name + ".Value" + slot, buildContext)
                                : ItemStack.EMPTY));
            }
            // An entry whose three slots are all blank fails here.
            if (rewards.isEmpty() || rewards.size() > 3) {
                throw new IllegalArgumentException(name + " must define 1 to 3 rewards");
            }
            entries.add(new MachineDefinition.LootEntry(weight, List.copyOf(rewards)));
        }
        return entries;
    }

    /**
     * Splits at the first 'x': "12x minecraft:emerald" gives separator 2, count 12 and item
     * "minecraft:emerald". A blank cost means no cost: empty text, an empty stack and count 0.
     */
    private static MachineDefinition.Cost parseCost(String value, CommandBuildContext buildContext) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isBlank()) {
            return new MachineDefinition.Cost("", ItemStack.EMPTY, 0);
        }
        int separator = trimmed.indexOf('x');
        // Rejects a leading 'x' (no count) and a trailing 'x' (no item); a count with letters such
        // as "3ax..." fails later as a non-integer.
        if (separator <= 0 || separator == trimmed.length() - 1) {
            throw new IllegalArgumentException("Cost must use <count>x<item> syntax");
        }
        int count = parseInteger(trimmed.substring(0, separator), 1, 1, 9999, "Cost");
        String item = trimmed.substring(separator + 1).trim();
        return new MachineDefinition.Cost(trimmed,
                ItemExpressionParser.parseTemplate(item, "Cost", buildContext), count);
    }

    /**
     * Tick values run from 0 to 23999. The limit of -1 keeps a trailing empty part, so "100,"
     * gives two parts and the blank end falls back to 0. A start greater than the end is not
     * rejected here.
     */
    private static MachineDefinition.IntRange parseGameRange(String value) {
        if (value == null || value.isBlank()) {
            return new MachineDefinition.IntRange(0, 0);
        }
        String[] parts = value.split(",", -1);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Game_Time_Range must contain two comma-separated tick values");
        }
        return new MachineDefinition.IntRange(
                parseInteger(parts[0].trim(), 0, 0, 23999, "Game_Time_Range start"),
                parseInteger(parts[1].trim(), 0, 0, 23999, "Game_Time_Range end"));
    }

    /**
     * Each end must be four digits. "0930,1700" becomes 570 and 1020 minutes; unlike the game
     * range, a blank end such as "0930," is rejected.
     */
    private static MachineDefinition.TimeRange parseRealRange(String value) {
        if (value == null || value.isBlank()) {
            return new MachineDefinition.TimeRange(0, 0);
        }
        String[] parts = value.split(",", -1);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Real_Time_Range must contain two comma-separated HHMM values");
        }
        return new MachineDefinition.TimeRange(parseClock(parts[0].trim(), "Real_Time_Range start"),
                parseClock(parts[1].trim(), "Real_Time_Range end"));
    }

    /**
     * LocalTime.of checks that the hour is 0-23 and the minute is 0-59, so "2400" and "1260" fail.
     * The result is minutes since midnight: "1745" gives 17*60+45 = 1065.
     */
    private static int parseClock(String text, String key) {
        if (!text.matches("\\d{4}")) {
            throw new IllegalArgumentException(key + " must use HHMM format");
        }
        int hour = Integer.parseInt(text.substring(0, 2));
        int minute = Integer.parseInt(text.substring(2, 4));
        try {
            LocalTime.of(hour, minute);
        } catch (DateTimeException exception) {
            throw new IllegalArgumentException(key + " must be a valid local time");
        }
        return hour * 60 + minute;
    }

    /**
     * ">10" means greater than, "<10" means less than, anything else is an exact match. Blank
     * returns null. A bare ">" leaves a blank number, which falls back to 0 and so means greater
     * than 0.
     */
    private static MachineDefinition.ScoreComparator parseScoreComparator(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isBlank()) {
            return null;
        }
        if (trimmed.startsWith(">")) {
            return new MachineDefinition.ScoreComparator(
                    MachineDefinition.ScoreComparatorMode.GREATER_THAN,
                    parseInteger(trimmed.substring(1).trim(), 0, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, "Scoreboard_Value"));
        }
        if (trimmed.startsWith("<")) {
            return new MachineDefinition.ScoreComparator(
                    MachineDefinition.ScoreComparatorMode.LESS_THAN,
                    parseInteger(trimmed.substring(1).trim(), 0, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, "Scoreboard_Value"));
        }
        return new MachineDefinition.ScoreComparator(MachineDefinition.ScoreComparatorMode.EXACT,
                parseInteger(trimmed, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, "Scoreboard_Value"));
    }

    /**
     * A blank value returns the fallback without a range check. The range exception is not a
     * NumberFormatException, so it passes through the catch unchanged. Overflowing text such as
     * "99999999999" fails parseInt and is reported as "must be an integer".
     */
    private static int parseInteger(String text, int fallback, int min, int max, String key) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        try {
            int value = Integer.parseInt(text.trim());
            if (value < min || value > max) {
                throw new IllegalArgumentException(key + " must be between " + min + " and " + max);
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(key + " must be an integer");
        }
    }

    /**
     * Only true or false are accepted, in any case; "yes" or "1" throws.
     */
    private static boolean parseBoolean(String text, boolean fallback, String key) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        String trimmed = text.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return true;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return false;
        }
        throw new IllegalArgumentException(key + " must be True or False");
    }

    /**
     * Keeps the hex digits in the case they were written; the blank default is the white machine
     * body color.
     */
    private static String parseHexColor(String text, String key, boolean allowBlank) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isBlank()) {
            return allowBlank ? "" : DEFAULT_MACHINE_BODY_COLOR;
        }
        if (!trimmed.matches("#[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException(key + " must be a #RRGGBB color");
        }
        return trimmed;
    }

    /**
     * Same check as parseHexColor, but the caller chooses the fallback.
     */
    private static String parseDefaultHexColor(String text, String key, String fallback) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isBlank()) {
            return fallback;
        }
        if (!trimmed.matches("#[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException(key + " must be a #RRGGBB color");
        }
        return trimmed;
    }

    /**
     * Hex values keep their written case; named colors are returned lowercased, so "Gold" is
     * stored as "gold".
     */
    private static String parseNamedOrHexColor(String text, String key, String fallback) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isBlank()) {
            return fallback;
        }
        if (trimmed.matches("#[0-9a-fA-F]{6}")) {
            return trimmed;
        }
        if (NAMED_TEXT_COLORS.contains(trimmed.toLowerCase(Locale.ROOT))) {
            return trimmed.toLowerCase(Locale.ROOT);
        }
        throw new IllegalArgumentException(key + " must be a supported named color or #RRGGBB");
    }

    private static String requiredText(Node node, String key) {
        String value = optionalText(node, key);
        if (value.isBlank()) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value;
    }

    /**
     * A null node or a missing key reads as the empty string, so callers only need isBlank checks.
     */
    private static String optionalText(Node node, String key) {
        return node == null ? "" : node.values.getOrDefault(key, "").trim();
    }

    private static String defaultIfBlank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    /**
     * Strips the prefix and parses the rest, so "Entry007" sorts as 7.
     */
    private static int entryIndex(String name) {
        return Integer.parseInt(name.replaceFirst("^Entry", ""));
    }

    /**
     * definition is null when loading failed and there was nothing to keep; error is null on
     * success.
     */
    public record LoadResult(String id, MachineDefinition definition, String error) {
    }

    /**
     * values holds plain key/value pairs and blocks holds named child blocks. A key repeated in
     * one node overwrites its earlier value.
     */
    private static final class Node {
        private final Map<String, String> values = new LinkedHashMap<>();
        private final Map<String, Node> blocks = new LinkedHashMap<>();
    }

    /**
     * One forward-only cursor over the text; every helper reads and advances the same index.
     */
    private static final class Parser {
        private final String text;
        private int index;

        private Parser(String text) {
            this.text = text;
        }

        private Node parse() {
            Node root = new Node();
            parseInto(root, false);
            return root;
        }

        /**
         * Reads a key, an optional '=', then one of three forms. A block is made only for a
         * recognized block name with no '='; "Capsule_Loot_Table = {...}" or any other braced key
         * is stored as raw text instead. "Machine_Name Foo" works too, since '=' is optional.
         */
        private void parseInto(Node node, boolean expectClosingBrace) {
            while (true) {
                skipIgnorable();
                if (index >= text.length()) {
                    // Inside a block, reaching the end of the text without its '}' is an error.
                    if (expectClosingBrace) {
                        throw new IllegalArgumentException("Unclosed block");
                    }
                    return;
                }
                if (expectClosingBrace && text.charAt(index) == '}') {
                    index++;
                    return;
                }
                String key = parseKey();
                // Reached when the cursor sits on a character no key may start with, such as a
                // stray '}' at top level or a '=' with no key.
                if (key.isBlank()) {
                    throw new IllegalArgumentException("Expected key near index " + index);
                }
                skipWhitespace();
                boolean assigned = match('=');
                skipWhitespace();
                if (peek() == '{') {
                    if (!assigned && isNamedBlockKey(key)) {
                        index++;
                        Node child = new Node();
                        parseInto(child, true);
                        node.blocks.put(key, child);
                    } else {
                        // Braced text keeps commas, newlines and nested braces, so
                        // "Dispense_Action1 = { say a, b }" stores "say a, b".
                        node.values.put(key, readBracedValue().trim());
                    }
                } else {
                    // A plain value ends at a line break, comma, '}' or comment, so values that
                    // contain commas must be braced.
                    node.values.put(key, readLiteral().trim());
                }
            }
        }

        private boolean isNamedBlockKey(String key) {
            return key.equals("Dispense_Conditions") || key.equals("Capsule_Loot_Table")
                    || key.matches("Entry\\d+");
        }

        /**
         * A key ends at whitespace, '=', a brace, a comma or a comment start; the final trim has
         * no further effect because whitespace already ends the key.
         */
        private String parseKey() {
            skipIgnorable();
            int start = index;
            while (index < text.length()) {
                char character = text.charAt(index);
                if (Character.isWhitespace(character) || character == '=' || character == '{'
                        || character == '}' || character == ',' || startsComment()) {
                    break;
                }
                index++;
            }
            return text.substring(start, index).trim();
        }

        /**
         * Stops before the delimiter without consuming it, so a following '}' is still there for
         * parseInto to close the block.
         */
        private String readLiteral() {
            int start = index;
            while (index < text.length()) {
                char character = text.charAt(index);
                if (character == '\n' || character == '\r' || character == ','
                        || character == '}' || startsComment()) {
                    break;
                }
                index++;
            }
            return text.substring(start, index);
        }

        /**
         * Counts nested braces so inner pairs stay in the value; comment markers inside braces are
         * kept as text. Returns the text between the outer braces.
         */
        private String readBracedValue() {
            if (peek() != '{') {
                throw new IllegalArgumentException("Expected braced value near index " + index);
            }
            index++;
            int depth = 1;
            int start = index;
            while (index < text.length()) {
                char character = text.charAt(index++);
                if (character == '{') {
                    depth++;
                } else if (character == '}' && --depth == 0) {
                    return text.substring(start, index - 1);
                }
            }
            throw new IllegalArgumentException("Unclosed braced value");
        }

        /**
         * Commas act as separators here. A comment is skipped up to its line end, and the next
         * pass consumes the newline.
         */
        private void skipIgnorable() {
            while (index < text.length()) {
                if (Character.isWhitespace(text.charAt(index)) || text.charAt(index) == ',') {
                    index++;
                    continue;
                }
                if (!startsComment()) {
                    break;
                }
                index += 2;
                while (index < text.length() && text.charAt(index) != '\n' && text.charAt(index) != '\r') {
                    index++;
                }
            }
        }

        /**
         * Skips whitespace only, so a comment between a key and its '=' or value is not skipped.
         */
        private void skipWhitespace() {
            while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                index++;
            }
        }

        // Both "//" and "::" start a comment that runs to the end of the line.
        private boolean startsComment() {
            // Needs two characters left, so a lone trailing '/' or ':' is not a comment. A plain
            // value containing "::" is cut off there, while single-colon ids such as
            // minecraft:stone are unaffected.
            return index + 1 < text.length()
                    && (text.charAt(index) == '/' && text.charAt(index + 1) == '/'
                    || text.charAt(index) == ':' && text.charAt(index + 1) == ':');
        }

        /**
         * Moves the cursor only on a match, so a key without '=' leaves the value in place.
         */
        private boolean match(char expected) {
            if (peek() == expected) {
                index++;
                return true;
            }
            return false;
        }

        /**
         * Returns '\0' past the end, so callers can compare characters without a bounds check.
         */
        private char peek() {
            return index >= text.length() ? '\0' : text.charAt(index);
        }
    }

    /**
     * The sixteen names accepted by parseNamedOrHexColor, compared after lowercasing.
     */
    private static final List<String> NAMED_TEXT_COLORS = List.of(
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white");
}
