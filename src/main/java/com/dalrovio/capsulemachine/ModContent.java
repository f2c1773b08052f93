/*
 * Declares the mod's block, its item form, a capsule item and the machine's block entity type
 * through three deferred registers, whose suppliers run only once register attaches them to an
 * event bus.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModContent {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(CapsuleMachine.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CapsuleMachine.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, CapsuleMachine.MODID);
    public static final DeferredBlock<MachineBlock> MACHINE = BLOCKS.register("machine",
            () -> new MachineBlock(BlockBehaviour.Properties.of().strength(2.5F).noOcclusion()));
    public static final DeferredItem<MachineBlockItem> MACHINE_ITEM = ITEMS.register("machine",
            () -> new MachineBlockItem(MACHINE.get(), new Item.Properties()));
    public static final DeferredItem<CapsuleItem> CAPSULE = ITEMS.register("capsule",
            () -> new CapsuleItem(new Item.Properties().stacksTo(64)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineBlockEntity>> MACHINE_ENTITY =
            BLOCK_ENTITIES.register("machine", () -> BlockEntityType.Builder.of(MachineBlockEntity::new, MACHINE.get()).build(null));
    /**
     * Must run during mod construction with the mod event bus, before registration events fire.
     */
    public static void register(IEventBus bus) { BLOCKS.register(bus); ITEMS.register(bus); BLOCK_ENTITIES.register(bus); }
}
