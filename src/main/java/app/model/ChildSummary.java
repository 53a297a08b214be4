/*
 * One child entry of the dashboard's GET /sync reply: the active profile and today's usage
 * counters, which Gson writes out field by field.
 */
package app.model;

import model.ProfileEntry;

public final class ChildSummary {
    public final int index;
    public ProfileEntry profile;
    public long todayTotalMs;
    public long todayCreativeMs;
    public long todayReadingMs;
    public int todayAppsCount;
    public int creationAppsCount;

    public ChildSummary(int index) {
        this.index = index;
    }
}
