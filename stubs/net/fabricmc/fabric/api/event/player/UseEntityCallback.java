package net.fabricmc.fabric.api.event.player;

public class UseEntityCallback {
}
