package tschipp.carryon.common.carry;

public class PlacementHandler {
}
