/*
 * Provides a removeIf test whose meaning depends on mode. Mode 0 matches AuthorizedApp items by a
 * package-name string, mode 1 matches ProfileEntry items by an id string, and any other mode
 * matches items that share the package name of a target AuthorizedApp. Callers must pair the mode
 * with the right target and list types, or the casts fail.
 */
package app.kiosk;

import java.util.function.Predicate;

import model.ProfileEntry;

/**
 * Prédicat utilisé avec removeIf.
 * mode 0 = match packageName (apps liste), mode 1 = match id de profil,
 * autre = même packageName que l'application cible.
 */
public final class AppMatchPredicate implements Predicate {
    public final int mode;
    public final Object target;

    public AppMatchPredicate(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean test(Object item) {
        switch (mode) {
            case 0:
                String packageName = (String) target;
                return ((AuthorizedApp) item).packageName.equals(packageName);

            case 1:
                String profileId = (String) target;
                return ((ProfileEntry) item).id.equals(profileId);

            default:
                AuthorizedApp app = (AuthorizedApp) target;
                return ((AuthorizedApp) item).packageName.equals(app.packageName);
        }
    }
}
