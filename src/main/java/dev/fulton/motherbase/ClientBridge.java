package dev.fulton.motherbase;

import net.minecraft.core.BlockPos;

/**
 * Hook the client side fills in at startup.
 *
 * <p>{@link #hooks} starts as a no-op, so calls through it do nothing until
 * a client assigns a real object.</p>
 */
public final class ClientBridge {
    /** Methods the client object must supply. */
    public interface Hooks {
        /** Start the camera flight for a home deploy. */
        void requestDeploy(BlockPos table);
    }

    /** No-op until replaced by the client. */
    public static Hooks hooks = pos -> {};

    /**
     * Holds only static state; the client plugs in by assigning hooks, never by creating an
     * instance.
     */
    private ClientBridge() {}
}
