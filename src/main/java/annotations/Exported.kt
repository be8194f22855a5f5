package annotations

/** Marks an event field that is written out with the event (KPEvent). */
@Retention(AnnotationRetention.RUNTIME)
annotation class Exported
