// Stand-in for Forge's RegisterEvent: posted on the mod bus once per registry while it accepts registrations.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public static EventBus<RegisterEvent> getBus(BusGroup group) {
        return group.bus(RegisterEvent.class);
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }
}
