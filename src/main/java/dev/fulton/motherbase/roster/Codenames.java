/*
 * Holds the two fixed word lists for adjective-plus-animal codenames: 56 adjectives and 71
 * animals, each in alphabetical order, in a class that is never instantiated.
 */
package dev.fulton.motherbase.roster;

/**
 * Word lists for adjective-animal codenames.
 */
public final class Codenames {
    /**
     * Each entry is a single capitalized word with no spaces, hyphens or digits.
     */
    public static final String[] ADJECTIVES = {
            "Angry", "Ashen", "Biting", "Bitter", "Black", "Bleeding", "Blue", "Brass",
            "Brave", "Bright", "Brown", "Burning", "Copper", "Crimson", "Crying", "Dark",
            "Dire", "Drowning", "Eager", "Emerald", "Fast", "Fearless", "Fierce", "Flaming",
            "Flying", "Giant", "Golden", "Gray", "Green", "Grizzly", "Howling", "Hungry",
            "Iron", "Killer", "Laughing", "Mad", "Night", "Prowling", "Quick", "Raging",
            "Razor", "Red", "Roaring", "Running", "Screaming", "Silent", "Silver", "Spitting",
            "Stalking", "Steel", "Stone", "Swift", "Vicious", "Wandering", "Wild", "Yellow"
    };

    /**
     * Taking one word from each list gives 56 × 71 = 3976 distinct pairs.
     */
    public static final String[] ANIMALS = {
            "Alligator", "Ant", "Badger", "Barracuda", "Basilisk", "Bat", "Bear", "Beetle",
            "Bison", "Buffalo", "Butterfly", "Camel", "Cat", "Chameleon", "Cobra", "Crocodile",
            "Deer", "Doberman", "Eagle", "Eel", "Elephant", "Falcon", "Falconet", "Flea",
            "Fox", "Gecko", "Gorilla", "Gull", "Hawk", "Hedgehog", "Hog", "Hornet",
            "Hound", "Hyena", "Jackal", "Kangaroo", "Leopard", "Lion", "Mamba", "Mantis",
            "Mastiff", "Mongoose", "Octopus", "Osprey", "Ostrich", "Owl", "Panda", "Panther",
            "Pelican", "Pig", "Piranha", "Puma", "Python", "Raven", "Salamander", "Scorpion",
            "Shark", "Sheep", "Sloth", "Snake", "Spider", "Swallow", "Tarantula", "Tiger",
            "Tortoise", "Viper", "Vulture", "Wallaby", "Whale", "Wolf", "Zebra"
    };

    /**
     * The private constructor blocks instantiation; the class only serves its static arrays.
     */
    private Codenames() {
    }
}
