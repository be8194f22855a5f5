package androidx.core.app;

/**
 * Overrides only dequeueWork; the rest of JobIntentService behavior is inherited.
 */
public abstract class CustomJobIntentService extends JobIntentService {

    @Override
    JobIntentService.GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e){
            // Treat a SecurityException while dequeuing as no pending work.
        }
        // Reached only when the dequeue threw, so callers receive null.
        return null;
    }
}
