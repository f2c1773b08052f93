/*
 * Immutable view of a machine's display settings. Its constructor replaces null or blank name and
 * color inputs with fallbacks before the fields are set.
 */
package com.dalrovio.capsulemachine;

public record MachineSnapshot(
        String machineId,
        String displayName,
        String machineBodyColor,
        String capsuleItemColor1,
        String capsuleItemColor2,
        boolean usePoster
) {
    public MachineSnapshot {
        // A missing name becomes the id, so ("alpha", "", ...) gives the display name "alpha".
        // usePoster is a primitive and needs no fallback.
        displayName = displayName == null || displayName.isBlank() ? machineId : displayName;
        machineBodyColor = machineBodyColor == null || machineBodyColor.isBlank() ? ScriptLoader.DEFAULT_MACHINE_BODY_COLOR : machineBodyColor;
        capsuleItemColor1 = capsuleItemColor1 == null || capsuleItemColor1.isBlank() ? ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR : capsuleItemColor1;
        capsuleItemColor2 = capsuleItemColor2 == null || capsuleItemColor2.isBlank() ? ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR : capsuleItemColor2;
    }

    public static MachineSnapshot empty(String machineId) {
        // Gives the same result as passing blanks for the name and colors.
        return new MachineSnapshot(machineId, machineId, ScriptLoader.DEFAULT_MACHINE_BODY_COLOR,
                ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR, ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR, false);
    }
}
