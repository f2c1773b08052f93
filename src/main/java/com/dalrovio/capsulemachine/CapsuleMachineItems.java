/*
 * Builds and reads machine item stacks whose identity and appearance live in a custom-data tag, so
 * a placed machine can be restored from its item. machine() writes the tag plus a visible custom
 * name, and machineId() and snapshot() read it back.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class CapsuleMachineItems {
    private CapsuleMachineItems() {
    }

    public static ItemStack machine(MachineDefinition definition) {
        return machine(definition.id(), definition.snapshot());
    }

    /**
     * Each snapshot field is stored under a lowercase key. The display name is also set as the
     * stack's custom name, so the item shows it as its name.
     */
    public static ItemStack machine(String machineId, MachineSnapshot snapshot) {
        ItemStack stack = new ItemStack(ModContent.MACHINE_ITEM.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("machine", machineId);
        tag.putString("display", snapshot.displayName());
        tag.putString("bodyColor", snapshot.machineBodyColor());
        tag.putString("capsuleColor1", snapshot.capsuleItemColor1());
        tag.putString("capsuleColor2", snapshot.capsuleItemColor2());
        tag.putBoolean("poster", snapshot.usePoster());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(snapshot.displayName()));
        return stack;
    }

    public static String machineId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data gives an empty id. A tag without a "machine" key also gives
        // "", because getString defaults to empty.
        return data == null ? "" : data.copyTag().getString("machine");
    }

    public static MachineSnapshot snapshot(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            // Without custom data this becomes empty(""), which has a blank id and name but
            // default colors.
            return MachineSnapshot.empty(machineId(stack));
        }
        CompoundTag tag = data.copyTag();
        // Missing keys read as "" or false. The record constructor then replaces a blank name with
        // the id and blank colors with defaults, so a tag holding only machine="x" gives the
        // display name "x".
        return new MachineSnapshot(tag.getString("machine"), tag.getString("display"),
                tag.getString("bodyColor"), tag.getString("capsuleColor1"),
                tag.getString("capsuleColor2"), tag.getBoolean("poster"));
    }
}
