/*
 * Run once per client tick, it forces the third-person back camera while the player rides a
 * Helicopter and restores the earlier camera after they dismount.
 */
package dev.fulton.motherbase.client;

import dev.fulton.motherbase.travel.Helicopter;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Forces the third-person back camera while riding a helicopter and restores
 * the previous perspective after leaving it.
 */
public final class HeliCamera {
    private static boolean riding;
    private static CameraType previous = CameraType.FIRST_PERSON;

    private HeliCamera() {
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }
        boolean aboard = minecraft.player.getVehicle() instanceof Helicopter;
        // The camera is saved only on the tick the player boards, so the forced view is never
        // recorded as the one to restore. Resetting it every tick while aboard overrides any
        // switch the player makes in flight.
        if (aboard && !riding) {
            previous = minecraft.options.getCameraType();
            riding = true;
        }
        if (aboard) {
            if (minecraft.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
                minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
        } else if (riding) {
            minecraft.options.setCameraType(previous);
            riding = false;
        }
    }

}
