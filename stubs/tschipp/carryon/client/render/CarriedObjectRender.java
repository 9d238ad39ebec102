package tschipp.carryon.client.render;

public class CarriedObjectRender {
}
