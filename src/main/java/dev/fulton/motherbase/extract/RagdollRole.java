/*
 * Role tag for ragdoll nodes, sent as its ordinal byte; from reads the byte unsigned and maps
 * unknown values to LIMB.
 */
package dev.fulton.motherbase.extract;

public enum RagdollRole {
    TORSO, HEAD, LIMB;

    public static RagdollRole from(byte id) {
        RagdollRole[] all = RagdollRole.values();
        int i = id & 0xFF;
        return i < 0 || i >= all.length ? LIMB : all[i];
    }

    public byte id() {
        return (byte) this.ordinal();
    }
}
