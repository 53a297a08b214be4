/*
 * Models one authorized app as an immutable record of name, package, category and download URL,
 * which AppRegistry turns into JSON for storage. Identity rests on the package name alone: equals
 * and hashCode ignore name, URL and category, so two entries for the same package count as equal
 * in sets and list lookups.
 */
package app.kiosk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représente une application autorisée dans le système KidsShield.
 */
public final class AuthorizedApp {
    /** Le nom convivial de l'application. */
    public final String name;
    /** Le package système identifiant l'application. */
    public final String packageName;
    /** La catégorie pédagogique de l'application (creation, reading, education, ...). */
    public final String category;
    /** Le lien de téléchargement direct de l'application (F-Droid ou APK direct). */
    public final String url;

    /**
     * Construit une nouvelle application autorisée.
     *
     * @param name        Le nom de l'application.
     * @param url         Le lien de téléchargement.
     * @param packageName Le package de l'application.
     * @param category    La catégorie pédagogique (null = "education" par défaut).
     */
    public AuthorizedApp(String name, String url, String packageName, String category) {
        this.name = name;
        this.url = url;
        this.packageName = packageName;
        this.category = (category == null) ? "education" : category;
    }

    /**
     * Convertit cette application en objet JSON.
     *
     * @return L'objet JSONObject contenant les propriétés.
     * @throws JSONException Si une erreur de formatage survient.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // These keys must match the ones loadApps reads; renaming one breaks the loading of lists
        // already stored.
        json.put("name", this.name);
        json.put("url", this.url);
        json.put("packageName", this.packageName);
        json.put("category", this.category);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AuthorizedApp)) return false;
        
        // La comparaison se fait sur le nom de package
        AuthorizedApp other = (AuthorizedApp) obj;
        return this.packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        // Hashing only the package keeps hashCode consistent with equals; for example, two entries
        // for one package with different names hash alike and compare equal.
        return this.packageName.hashCode();
    }
}
