/*
 * Defines the fixed catalogue of weapon stats as record constants, each registered into a shared
 * id-keyed map while the class initializes. Every constant is built through add, which puts it
 * into ALL under its id and hands the same object back. A weapon can therefore be reached either
 * by its constant or by id through get.
 */
package dev.fulton.motherbase.item;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Weapons {

    /**
     * Immutable stat block for one weapon. The constants below pass arguments by position, so
     * adding, removing or reordering a component means editing every constructor call in the same
     * order. Swapped neighbours of the same type, such as cooldown and aimTicks or damage and
     * speed, would still compile.
     */
    public record Weapon(String id, String title, boolean longarm, boolean automatic,
                         int cooldown, int aimTicks, float damage, float speed, float spread,
                         int pellets, int pierce, boolean sticky, float explode,
                         boolean water, boolean tranq, float knockback,
                         int magazine, int reloadTicks, float recoil, boolean crater, String ammo) {
    }

    /**
     * Must stay declared above the weapon constants because static fields initialize top to
     * bottom; moved below them, add would run while it is still null and class loading would fail.
     * As a LinkedHashMap it iterates in declaration order, WINDURGER first and TORNADO last.
     */
    public static final Map<String, Weapon> ALL = new LinkedHashMap<>();

    /**
     * Ammo ids named by the ammo component of the records below, and several weapons share one:
     * six of them use AMMO_9MM.
     */
    public static final String AMMO_9MM = "ammo_9mm";
    public static final String AMMO_44 = "ammo_44";
    public static final String AMMO_BALL = "ammo_ball";
    public static final String AMMO_556 = "ammo_556";
    public static final String AMMO_762 = "ammo_762";
    public static final String AMMO_40MM = "ammo_40mm";

    public static final Weapon WINDURGER = add(new Weapon("windurger_s333", "Windurger S333",
            false, false, 16, 7, 8.0f, 2.8f, 0.4f, 1, 0,
            true, 0.0f, false, false, 0.9f, 6, 28, 0.28f, false, AMMO_44));
    public static final Weapon ZORN = add(new Weapon("zorn_kp", "Zorn-KP",
            false, false, 22, 6, 10.0f, 1.6f, 0.8f, 1, 0,
            false, 2.1f, false, false, 1.6f, 1, 36, 0.42f, true, AMMO_40MM));
    public static final Weapon WATER = add(new Weapon("water_pistol", "Water Pistol",
            false, true, 2, 2, 0.0f, 1.8f, 1.5f, 1, 0,
            false, 0.0f, true, false, 0.05f, 24, 20, 0.0f, false, ""));
    public static final Weapon URAGAN = add(new Weapon("uragan_5", "Uragan-5",
            false, false, 18, 6, 3.2f, 2.2f, 7.5f, 8, 0,
            true, 0.0f, false, false, 1.2f, 5, 32, 0.32f, false, AMMO_BALL));

    public static final Weapon BURKOV = add(new Weapon("burkov", "Burkov",
            false, false, 6, 5, 3.0f, 3.2f, 0.8f, 1, 0,
            true, 0.0f, false, false, 0.25f, 12, 22, 0.10f, false, AMMO_9MM));
    public static final Weapon AM_D114 = add(new Weapon("am_d114", "AM D114",
            false, false, 8, 6, 4.0f, 3.1f, 0.6f, 1, 0,
            true, 0.0f, false, false, 0.3f, 15, 24, 0.14f, false, AMMO_9MM));
    public static final Weapon RIOT = add(new Weapon("riot_smg", "Riot SMG",
            true, true, 3, 4, 1.5f, 2.4f, 1.2f, 1, 0,
            false, 0.0f, false, true, 0.45f, 30, 30, 0.06f, false, AMMO_9MM));
    public static final Weapon MACHT = add(new Weapon("macht_37", "MACHT-37",
            true, true, 2, 5, 3.2f, 3.0f, 1.4f, 1, 0,
            true, 0.0f, false, false, 0.22f, 32, 28, 0.08f, false, AMMO_9MM));
    public static final Weapon ZEEV = add(new Weapon("zeev", "Ze'ev",
            false, true, 1, 4, 2.6f, 2.9f, 2.0f, 1, 0,
            true, 0.0f, false, false, 0.2f, 20, 24, 0.12f, false, AMMO_9MM));
    public static final Weapon SZ336 = add(new Weapon("sz_336", "Sz.-336",
            true, true, 2, 5, 3.4f, 3.0f, 1.1f, 1, 0,
            true, 0.0f, false, false, 0.22f, 25, 26, 0.10f, false, AMMO_9MM));
    public static final Weapon G44 = add(new Weapon("g44", "G44",
            true, true, 2, 6, 6.0f, 4.2f, 0.5f, 1, 2,
            false, 0.0f, false, false, 0.35f, 30, 30, 0.06f, false, AMMO_556));
    public static final Weapon SVG = add(new Weapon("svg_76", "SVG-76",
            true, true, 3, 6, 8.0f, 3.6f, 0.9f, 1, 1,
            false, 0.0f, false, false, 0.7f, 30, 34, 0.18f, false, AMMO_762));
    public static final Weapon MRS4 = add(new Weapon("am_mrs4", "AM MRS-4",
            true, true, 2, 6, 5.5f, 3.8f, 0.6f, 1, 1,
            true, 0.0f, false, false, 0.32f, 30, 28, 0.08f, false, AMMO_556));
    public static final Weapon TORNADO = add(new Weapon("tornado_6", "Tornado-6",
            false, false, 14, 6, 6.0f, 1.7f, 1.0f, 1, 0,
            false, 1.7f, false, false, 1.1f, 6, 34, 0.30f, true, AMMO_40MM));

    private Weapons() {
    }

    /**
     * Registers by id and returns its argument, so each constant can be declared in one
     * expression. A repeated id would overwrite the earlier map entry while the earlier constant
     * kept its own object.
     */
    private static Weapon add(Weapon weapon) {
        ALL.put(weapon.id, weapon);
        return weapon;
    }

    /**
     * Looks up by exact id, so "g44" gives G44. An id that was never registered gives null, and
     * callers must handle a missing weapon.
     */
    public static Weapon get(String id) {
        return ALL.get(id);
    }
}
