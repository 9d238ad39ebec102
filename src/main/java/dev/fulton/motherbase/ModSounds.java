/*
 * Creates nine variable-range sound events named under the mod id when the class loads. register()
 * then adds each of them to the built-in sound event registry under its own location. register()
 * is meant to run once during startup, while that registry still accepts new entries.
 */
package dev.fulton.motherbase;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * The iDroid's own sound events, registered under the mod namespace.
 */
public final class ModSounds {
    public static final SoundEvent IDROID_OPEN = event("idroid_open");
    public static final SoundEvent IDROID_CLOSE = event("idroid_close");
    public static final SoundEvent IDROID_SELECT = event("idroid_select");
    public static final SoundEvent WORMHOLE_OPEN = event("wormhole_open");
    public static final SoundEvent WORMHOLE_LOOP = event("wormhole_loop");
    public static final SoundEvent WORMHOLE_CLOSE = event("wormhole_close");
    public static final SoundEvent CODEC_CALL = event("codec_call");
    public static final SoundEvent CODEC_ANSWER = event("codec_answer");
    public static final SoundEvent GLUE_GUN = event("glue_gun");

    private ModSounds() {}

    public static void register() {
        for (SoundEvent sound : new SoundEvent[]{
                IDROID_OPEN, IDROID_CLOSE, IDROID_SELECT,
                WORMHOLE_OPEN, WORMHOLE_LOOP, WORMHOLE_CLOSE, CODEC_CALL, CODEC_ANSWER, GLUE_GUN}) {
            // The event's own location is used as the registry key, so the name given to event()
            // is also its registered id.
            Registry.register(BuiltInRegistries.SOUND_EVENT, sound.location(), sound);
        }
        FultonMod.LOG.info("registered iDroid sounds");
    }

    /**
     * With a variable-range event, how far the sound can be heard scales with the volume it is
     * played at, instead of using a fixed distance.
     */
    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(
                Identifier.fromNamespaceAndPath(FultonMod.ID, path));
    }
}
