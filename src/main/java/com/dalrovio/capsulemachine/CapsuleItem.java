/*
 * Builds capsule item stacks for a machine and opens them on use. A capsule stores its machine id
 * in custom data and takes its name and lore from the definition's text lines. Opening happens
 * only on the server: the live definition is looked up by the stored id, one loot entry is rolled,
 * its rewards are checked for space, and only then is one capsule taken and each reward given or
 * run.
 */
package com.dalrovio.capsulemachine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

public final class CapsuleItem extends Item {
    public CapsuleItem(Properties properties) {
        super(properties);
    }

    /**
     * The capsule carries its machine id under "machine", the same key the machine item uses.
     */
    public static ItemStack create(MachineDefinition definition) {
        // The id is the only link back to the script; name and lore are a copy of the definition
        // at creation time.
        ItemStack stack = new ItemStack(ModContent.CAPSULE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("machine", definition.id());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, styled(definition.capsuleName()));
        // A blank lore line leaves the stack without a lore component rather than with an empty
        // line.
        if (!definition.capsuleLore().text().isBlank()) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(styled(definition.capsuleLore()))));
        }
        return stack;
    }

    public static String machineId(ItemStack stack) {
        return CapsuleMachineItems.machineId(stack);
    }

    /**
     * The colour is a named colour or #RRGGBB, as ScriptLoader accepts them.
     */
    private static Component styled(MachineDefinition.TextLine line) {
        Style style = Style.EMPTY.withBold(line.bold()).withItalic(line.italic())
                .withStrikethrough(line.strikethrough()).withObfuscated(line.obfuscated());
        // For "#3c8527" the digits after the hash parse in base 16 to 0x3C8527; any other value is
        // looked up as a formatting name such as "red".
        style = line.color().startsWith("#")
                ? style.withColor(TextColor.fromRgb(Integer.parseInt(line.color().substring(1), 16)))
                : style.withColor(ChatFormatting.getByName(line.color()));
        return Component.literal(line.text()).setStyle(style);
    }

    /**
     * Nothing changes until the rolled rewards are known to fit; then one capsule is used up.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success so the hand animates; all state changes happen on the
        // server.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(stack);
        }
        MachineDefinition definition = ScriptLoader.get(machineId(stack));
        if (definition == null) {
            serverPlayer.displayClientMessage(Component.literal("This capsule's machine script is not loaded."), true);
            return InteractionResultHolder.fail(stack);
        }
        // The entry is rolled once and the same entry is checked and then given, so the space
        // check matches the rewards handed out.
        MachineDefinition.LootEntry entry = definition.roll(serverPlayer.getRandom());
        // Both failure paths return before shrink, so a capsule that cannot open stays in the
        // hand.
        if (!InventoryPreflight.rewardsFit(serverPlayer, hand, entry)) {
            serverPlayer.displayClientMessage(Component.literal("Not enough inventory space to open this capsule."), true);
            return InteractionResultHolder.fail(stack);
        }
        // The capsule is removed before any reward is given, so a slot it frees can hold a reward.
        stack.shrink(1);
        for (MachineDefinition.Reward reward : entry.rewards()) {
            // A command reward runs count times; Count = 2 with "say opened" prints the line
            // twice.
            if (reward.type().equals("command")) {
                for (int i = 0; i < reward.count(); i++) {
                    CapsuleCommands.runAsPlayer(serverPlayer, reward.value());
                }
            } else {
                // Item rewards are split into stack-sized parts: 150 diamonds become 64, 64 and
                // 22, each given or dropped separately.
                InventoryPreflight.split(reward.template(), reward.count()).forEach(part -> Acquisition.giveOrDrop(serverPlayer, part));
            }
        }
        return InteractionResultHolder.consume(stack);
    }
}
