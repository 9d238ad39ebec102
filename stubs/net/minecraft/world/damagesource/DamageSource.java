// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: kind of damage plus direct and causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this(msgId, directEntity, causingEntity, null);
    }

    public DamageSource(String msgId) {
        this(msgId, null, null, null);
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    /**
     * Here these kinds come from a fixed list of message ids, whereas Minecraft's damage sources
     * carry a damage type and test its tags.
     */
    public boolean isFire() { return msgId.equals("inFire") || msgId.equals("onFire") || msgId.equals("lava"); }
    public boolean isExplosion() { return msgId.equals("explosion") || msgId.equals("explosion.player"); }
    public boolean bypassesInvulnerability() { return msgId.equals("outOfWorld") || msgId.equals("genericKill"); }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
