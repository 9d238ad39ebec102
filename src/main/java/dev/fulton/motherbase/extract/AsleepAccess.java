package dev.fulton.motherbase.extract;

/**
 * Sleep and lift state stored on an entity, read and written by the extract/tranq subsystem.
 */
public interface AsleepAccess {
   /** Asleep from a tranquilizer. */
   void fulton$setTranqAsleep(boolean tranqAsleep);
   /**
    * Getter for the tranquilizer flag; the lifted flag below is stored separately.
    */
   boolean fulton$isTranqAsleep();

   /** Lifted beneath a balloon. */
   void fulton$setLifted(boolean lifted);
   boolean fulton$isLifted();
}
