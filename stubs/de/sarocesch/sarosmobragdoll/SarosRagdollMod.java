package de.sarocesch.sarosmobragdoll;

public class SarosRagdollMod {
}
