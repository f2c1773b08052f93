// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final int TICKS_PER_DAY = 24000;
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Entities added since the host last looked (dropped items). */
    public final List<Entity> freshEntities = new ArrayList<>();
    private long dayTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public abstract MinecraftServer getServer();

    public abstract Scoreboard getScoreboard();

    public abstract RegistryAccess registryAccess();

    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    public Map<BlockPos, BlockState> getBlockStates() { return blocks; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** A new block replaces the old one's block entity; the same block with a new state keeps it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: no neighbour updates, block update packets or light changes happen
        // here.
        BlockState old = getBlockState(pos);
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity entity = blockEntities.get(pos);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock block && (entity = block.newBlockEntity(pos, state)) != null) {
                entity.setLevel(this);
                blockEntities.put(pos, entity);
            }
        } else if (entity != null) {
            entity.setBlockState(state);
        }
        // Always reports success, where Minecraft returns false when the position is outside the
        // world or the state is unchanged.
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // A waterlogged block leaves air here, where Minecraft leaves its water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean addFreshEntity(Entity entity) {
        return freshEntities.add(entity);
    }
}
