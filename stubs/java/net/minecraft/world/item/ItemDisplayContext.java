// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.item;

import java.util.Locale;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED;

    public String getSerializedName() {
        return switch (this) {
            case THIRD_PERSON_LEFT_HAND -> "thirdperson_lefthand";
            case THIRD_PERSON_RIGHT_HAND -> "thirdperson_righthand";
            case FIRST_PERSON_LEFT_HAND -> "firstperson_lefthand";
            case FIRST_PERSON_RIGHT_HAND -> "firstperson_righthand";
            default -> name().toLowerCase(Locale.ROOT);
        };
    }

    /** Left-hand contexts fall back to their right-hand ones. */
    public ItemDisplayContext fallback() {
        return this == THIRD_PERSON_LEFT_HAND ? THIRD_PERSON_RIGHT_HAND : this == FIRST_PERSON_LEFT_HAND ? FIRST_PERSON_RIGHT_HAND : null;
    }
}
