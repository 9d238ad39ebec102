// Stand-in for Minecraft's net.minecraft.world.scores.Team: the team interface and its collision rule.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public enum CollisionRule {
        ALWAYS,
        NEVER,
        PUSH_OTHER_TEAMS,
        PUSH_OWN_TEAM
    }
}
