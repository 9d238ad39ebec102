// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a named team with members and settings.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private Optional<TeamColor> color = Optional.empty();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    /**
     * These setters only store the value; Minecraft's PlayerTeam setters also call the
     * scoreboard's onTeamChanged so listeners see the change.
     */
    public void setDisplayName(Component displayName) { this.displayName = displayName; }
    public Collection<String> getPlayers() { return players; }
    @Override public boolean isAllowFriendlyFire() { return allowFriendlyFire; }
    public void setAllowFriendlyFire(boolean allow) { this.allowFriendlyFire = allow; }
    public void setSeeFriendlyInvisibles(boolean see) { this.seeFriendlyInvisibles = see; }
    public void setCollisionRule(CollisionRule rule) { this.collisionRule = rule; }
    public void setColor(Optional<TeamColor> color) { this.color = color; }
}
