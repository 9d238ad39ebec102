// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use/interact call.
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    Success SUCCESS_SERVER = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() {
        return false;
    }

    record Success(boolean swing) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }
}
