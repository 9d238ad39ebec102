package dev.fulton.motherbase.client;

/** C1 on Forge: the same payloads through the Forge channel and ForgeClient. */
@org.junit.jupiter.api.Tag("forge")
class ClientWiringForgeTest extends ClientWiringTest {
    @Override
    String loader() {
        return "forge";
    }
}
