// Stand-in for Minecraft's net.minecraft.util.ProblemReporter: collects problems met while reading or writing saved data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    void report(String problem);

    class Collector implements ProblemReporter, AutoCloseable {
        private final List<String> problems = new ArrayList<>();

        public Collector() {
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        @Override
        public void close() {
        }
    }
}
