// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: teams by name and the team of each entry.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    /** Moves the entry into the team, leaving its old team first. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        if (old == team) return false;
        if (old != null) old.getPlayers().remove(player);
        teamsByPlayer.put(player, team);
        team.getPlayers().add(player);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
