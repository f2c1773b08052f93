/*
 * Block entity that holds a placed machine's id, display name, colors and poster flag, filled
 * either from a MachineDefinition or from a machine item. Every change goes through applySnapshot,
 * which marks the entity for saving and pushes a block update to clients. The NBT written for
 * world saves is also used as the client sync tag and packet, so server and client copies share
 * one format.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineBlockEntity extends BlockEntity implements Nameable {
    /**
     * Empty until setMachine or applyItem runs. The colors start at the script defaults.
     */
    private String machineId = "";
    private String renderedName = "";
    private String machineBodyColor = ScriptLoader.DEFAULT_MACHINE_BODY_COLOR;
    private String capsuleColor1 = ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR;
    private String capsuleColor2 = ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR;
    private boolean poster;

    public MachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.MACHINE_ENTITY.get(), pos, state);
    }

    public String machineId() {
        return machineId;
    }

    public String renderedName() {
        return renderedName;
    }

    public MachineSnapshot snapshot() {
        return new MachineSnapshot(machineId, renderedName, machineBodyColor, capsuleColor1, capsuleColor2, poster);
    }

    @Override
    public Component getName() {
        // A blank name falls back to a fixed label here, while getCustomName reports no custom
        // name at all.
        return Component.literal(renderedName.isBlank() ? "Capsule Machine" : renderedName);
    }

    @Override
    public Component getCustomName() {
        return renderedName.isBlank() ? null : Component.literal(renderedName);
    }

    public void setMachine(MachineDefinition definition) {
        machineId = definition.id();
        applySnapshot(definition.snapshot());
    }

    public void applyItem(ItemStack stack) {
        // An item without custom data gives an empty id and a snapshot with default colors.
        machineId = CapsuleMachineItems.machineId(stack);
        applySnapshot(CapsuleMachineItems.snapshot(stack));
    }

    private void applySnapshot(MachineSnapshot snapshot) {
        renderedName = snapshot.displayName();
        machineBodyColor = snapshot.machineBodyColor();
        capsuleColor1 = snapshot.capsuleItemColor1();
        capsuleColor2 = snapshot.capsuleItemColor2();
        poster = snapshot.usePoster();
        // setChanged makes the chunk save the new values, and sendBlockUpdated has this entity's
        // data resent to watching clients. The level is null before the entity is placed, so the
        // update is skipped then.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // These keys are capitalized and differ from the item tag's lowercase keys.
        tag.putString("Machine", machineId);
        tag.putString("RenderedName", renderedName);
        tag.putString("MachineBodyColor", machineBodyColor);
        tag.putString("CapsuleColor1", capsuleColor1);
        tag.putString("CapsuleColor2", capsuleColor2);
        tag.putBoolean("Poster", poster);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Absent keys read as "" or false, and colors are not defaulted here. snapshot() restores
        // defaults for blank colors when it builds the record.
        machineId = tag.getString("Machine");
        renderedName = tag.getString("RenderedName");
        machineBodyColor = tag.getString("MachineBodyColor");
        capsuleColor1 = tag.getString("CapsuleColor1");
        capsuleColor2 = tag.getString("CapsuleColor2");
        poster = tag.getBoolean("Poster");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The full saved state is copied into the initial chunk-sync tag.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // The client applies the sync tag through the same loader used for world data.
        loadAdditional(tag, registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's data comes from getUpdateTag, so block updates carry every field.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
