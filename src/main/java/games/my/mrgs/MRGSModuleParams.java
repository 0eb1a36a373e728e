/*
 * Marks a module's params type, which must produce its own copy.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Params of one module, handed to {@link MRGService#start}. The service keeps a copy.
 */
public interface MRGSModuleParams {
    @NonNull
    MRGSModuleParams copy();
}
