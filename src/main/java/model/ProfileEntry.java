/*
 * One child profile as the profile store keeps it: its id, the child's name, the avatar, the
 * packages the kiosk may show for it and whether it is the active profile.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public final class ProfileEntry {
    public String id;
    public String name;
    public String avatar;
    public List<String> allowedPackages = new ArrayList<>();
    public boolean active;
}
