package tschipp.carryon;

public class CarryOnCommon {
}
